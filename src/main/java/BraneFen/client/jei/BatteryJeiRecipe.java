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

    public static List<BatteryJeiRecipe> all() {
        return List.of(
                of(BatteryTier.T1, ModBlocks.BATTERY_T1.get()),
                of(BatteryTier.T2, ModBlocks.BATTERY_T2.get()),
                of(BatteryTier.T3, ModBlocks.BATTERY_T3.get())
        );
    }

    /**
     * The tier values are cast to int for display; a value outside int range does not survive the
     * cast.
     */
    public int capacityPerBlock() {
        return (int) tier.capacityPerBlock();
    }

    public int ioPerBlock() {
        return (int) tier.ioPerBlock();
    }

    /**
     * Totals come from the tier for the given block count and are narrowed to int the same way.
     */
    public int capacityFor(int blocks) {
        return (int) tier.totalCapacity(blocks);
    }

    public int ioFor(int blocks) {
        return (int) tier.totalIo(blocks);
    }
}
