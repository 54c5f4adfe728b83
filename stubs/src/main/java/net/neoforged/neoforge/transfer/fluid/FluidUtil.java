// Stand-in for net.neoforged.neoforge.transfer.fluid.FluidUtil (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class FluidUtil {
    private FluidUtil() {
    }

    /** A filled bucket contains 1000 mB of the (source) fluid whose bucket item it is; anything else contains nothing. */
    public static FluidStack getFirstStackContained(ItemStack stack) {
        if (stack.isEmpty() || stack.getItem() == Items.BUCKET) {
            return FluidStack.EMPTY;
        }
        for (Fluid fluid : BuiltInRegistries.FLUID) {
            if (!(fluid instanceof BaseFlowingFluid.Flowing) && fluid.getBucket() == stack.getItem()) {
                return new FluidStack(fluid, 1000);
            }
        }
        return FluidStack.EMPTY;
    }
}
