package BraneFen.client.jei;

import BraneFen.registry.ModItems;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * JEI ingredient pair <strong>Paper + Resin</strong> &rarr; <strong>Resin-Impregnated Paper</strong>
 * in the cauldron soak process.
 *
 * <p>Plain {@link net.minecraft.world.item.Item} ingredients: resin is the resin bucket,
 * paper is vanilla paper. Not an {@code implements Recipe} —
 * this pair is only described here for JEI display.
 */
public final class ResinCauldronJeiRecipe {

    /**
     * There is a single shared instance, and all of its values are fixed.
     */
    public static final ResinCauldronJeiRecipe INSTANCE = new ResinCauldronJeiRecipe();

    private ResinCauldronJeiRecipe() {
    }

    /** Paper catalyst in the cauldron. */
    public ItemStack paperInput() {
        // Each call returns a new stack, so a caller changing it does not affect later calls.
        return new ItemStack(Items.PAPER);
    }

    /** Resin bucket. */
    public ItemStack resinInput() {
        return new ItemStack(ModItems.RESIN_BUCKET.get());
    }

    /** Ingame processed result item. */
    public ItemStack output() {
        return new ItemStack(ModItems.RESIN_IMPREGNATED_PAPER.get());
    }

    /** Soak duration in world ticks (60 seconds at 20 TPS). */
    public int soakTicks() {
        return 1200;
    }

    /** Resin mB consumed per paper. */
    public int resinMbPerPaper() {
        // With a 1000 mB bucket, one resin bucket covers 10 papers.
        return 100;
    }
}
