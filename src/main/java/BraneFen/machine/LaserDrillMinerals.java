/*
 * Maps a laser-drill focus block to the mineral the drill yields. ModBlocks first turns the block
 * into a dye colour, and that colour then picks one vanilla item stack.
 */
package BraneFen.machine;

import BraneFen.registry.ModBlocks;

import java.util.Optional;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/** Mineral outputs produced by the laser drill, keyed by mining focus block. */
public final class LaserDrillMinerals {
    private LaserDrillMinerals() {
    }

    /**
     * Returns a new single-item stack for the focus. When ModBlocks reports no colour for the
     * block, it returns the shared ItemStack.EMPTY instead, so only a non-empty result belongs to
     * the caller.
     */
    public static net.minecraft.world.item.ItemStack mineralForFocus(Block focusBlock) {
        Optional<DyeColor> color = ModBlocks.dyeColorForLaserFocus(focusBlock);
        if (color.isEmpty()) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        // The switch names all sixteen dye colours, so it needs no default. Several colours share
        // an output: WHITE and LIGHT_GRAY both give raw iron, and PINK and RED both give redstone.
        // The output alone therefore does not identify the focus colour.
        return switch (color.get()) {
            case WHITE -> new net.minecraft.world.item.ItemStack(Items.RAW_IRON);
            case ORANGE -> new net.minecraft.world.item.ItemStack(Items.RAW_COPPER);
            case MAGENTA -> new net.minecraft.world.item.ItemStack(Items.QUARTZ);
            case LIGHT_BLUE -> new net.minecraft.world.item.ItemStack(Items.DIAMOND);
            case YELLOW -> new net.minecraft.world.item.ItemStack(Items.RAW_GOLD);
            case LIME -> new net.minecraft.world.item.ItemStack(Items.EMERALD);
            case PINK -> new net.minecraft.world.item.ItemStack(Items.REDSTONE);
            case GRAY -> new net.minecraft.world.item.ItemStack(Items.COAL);
            case LIGHT_GRAY -> new net.minecraft.world.item.ItemStack(Items.RAW_IRON);
            case CYAN -> new net.minecraft.world.item.ItemStack(Items.LAPIS_LAZULI);
            case PURPLE -> new net.minecraft.world.item.ItemStack(Items.AMETHYST_SHARD);
            case BLUE -> new net.minecraft.world.item.ItemStack(Items.LAPIS_LAZULI);
            case BROWN -> new net.minecraft.world.item.ItemStack(Items.RAW_COPPER);
            case GREEN -> new net.minecraft.world.item.ItemStack(Items.EMERALD);
            case RED -> new net.minecraft.world.item.ItemStack(Items.REDSTONE);
            case BLACK -> new net.minecraft.world.item.ItemStack(Items.COAL);
        };
    }
}
