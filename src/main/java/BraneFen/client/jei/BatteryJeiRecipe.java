/*
 * Describes one battery tier as a JEI entry by pairing a BatteryTier with an icon stack built from
 * its block; all per-block and total figures are read from the tier, so the entry holds no numbers
 * of its own.
 */
package BraneFen.client.jei;

import BraneFen.registry.ModBlocks;
import BraneFen.world.battery.BatteryTier;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public record BatteryJeiRecipe(BatteryTier tier, ItemStack icon) {
    public static BatteryJeiRecipe of(BatteryTier tier, Block block) {
        return new BatteryJeiRecipe(tier, new ItemStack(block));
    }

    /**
     * Returns T1, T2 and T3 in that order. List.of is unmodifiable, so a caller must copy the list
     * before sorting it.
     */
    public static List<BatteryJeiRecipe> all() {
        return List.of(
                of(BatteryTier.T1, ModBlocks.BATTERY_T1.get()),
                of(BatteryTier.T2, ModBlocks.BATTERY_T2.get()),
                of(BatteryTier.T3, ModBlocks.BATTERY_T3.get())
        );
    }

    public long capacityPerBlock() {
        return tier.capacityPerBlock();
    }

    public long ioPerBlock() {
        return tier.ioPerBlock();
    }

    /**
     * Totals come from the tier for the given block count.
     */
    public long capacityFor(int blocks) {
        return tier.totalCapacity(blocks);
    }

    public long ioFor(int blocks) {
        return tier.totalIo(blocks);
    }
}
