// Stand-in for net.neoforged.neoforge.transfer.fluid.FluidUtil (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class FluidUtil {
    private FluidUtil() {
    }

    /**
     * A filled bucket contains 1000 mB of its fluid: a BucketItem's content, as the bucket's fluid handler reads it,
     * else the (source) fluid whose bucket item it is; anything else contains nothing.
     */
    public static FluidStack getFirstStackContained(ItemStack stack) {
        if (stack.isEmpty() || stack.getItem() == Items.BUCKET) {
            return FluidStack.EMPTY;
        }
        if (stack.getItem() instanceof BucketItem bucket) {
            return bucket.getContent() == Fluids.EMPTY ? FluidStack.EMPTY : new FluidStack(bucket.getContent(), 1000);
        }
        for (Fluid fluid : BuiltInRegistries.FLUID) {
            if (!(fluid instanceof BaseFlowingFluid.Flowing) && fluid.getBucket() == stack.getItem()) {
                return new FluidStack(fluid, 1000);
            }
        }
        return FluidStack.EMPTY;
    }
}
