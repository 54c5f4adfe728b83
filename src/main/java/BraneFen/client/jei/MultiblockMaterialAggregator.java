/*
 * Turns a multiblock's placements into JEI input slots by counting placements per item. Each
 * distinct item gets one slot, in first-seen order, with the count as its stack size. Blocks whose
 * item is AIR are left out. Laser focus blocks are pooled instead, into one final slot that lists
 * every focus variant, each at the pooled count.
 */
package BraneFen.client.jei;

import BraneFen.registry.ModBlocks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Maps multiblock layer placements to per-material input slot option lists.
 */
final class MultiblockMaterialAggregator {
    private MultiblockMaterialAggregator() {
    }

    static List<List<ItemStack>> summarizeSlots(List<MultiblockJeiRecipe.BlockPlacement> blocks) {
        Map<Item, Integer> counts = new LinkedHashMap<>();
        int laserFocusCount = 0;
        for (MultiblockJeiRecipe.BlockPlacement block : blocks) {
            BlockState state = block.state();
            // The focus check comes before the item lookup, so focus blocks never get their own
            // per-item slot.
            if (ModBlocks.isLaserFocusBlock(state.getBlock())) {
                laserFocusCount++;
                continue;
            }

            Item item = state.getBlock().asItem();
            if (item == Items.AIR) {
                continue;
            }
            // Example: three placements of the same block give one entry with count 3.
            counts.merge(item, 1, Integer::sum);
        }

        // The extra capacity leaves room for the optional focus slot.
        List<List<ItemStack>> slots = new ArrayList<>(counts.size() + 1);
        for (Map.Entry<Item, Integer> entry : counts.entrySet()) {
            slots.add(List.of(new ItemStack(entry.getKey(), entry.getValue())));
        }
        // Example: two focus placements add a last slot holding every entry of ALL_LASER_FOCUSES
        // at count 2, one alternative per variant.
        if (laserFocusCount > 0) {
            List<ItemStack> laserFocusVariants = new ArrayList<>(ModBlocks.ALL_LASER_FOCUSES.size());
            for (DeferredBlock<Block> focus : ModBlocks.ALL_LASER_FOCUSES) {
                laserFocusVariants.add(new ItemStack(focus.get(), laserFocusCount));
            }
            slots.add(List.copyOf(laserFocusVariants));
        }
        return List.copyOf(slots);
    }
}
