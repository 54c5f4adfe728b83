// Stand-in for net.neoforged.neoforge.transfer.fluid.FluidResource (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer.fluid;

import java.util.Objects;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

/** A fluid without an amount (immutable); the empty one holds Fluids.EMPTY. */
public final class FluidResource {
    public static final FluidResource EMPTY = new FluidResource(Fluids.EMPTY);

    /**
     * Only the fluid is kept, so equals, matches and toStack ignore data components, unlike
     * NeoForge's FluidResource, which also carries and compares them.
     */
    private final Fluid fluid;

    private FluidResource(Fluid fluid) {
        this.fluid = fluid;
    }

    public static FluidResource of(Fluid fluid) {
        return fluid == Fluids.EMPTY ? EMPTY : new FluidResource(fluid);
    }

    public static FluidResource of(FluidStack stack) {
        return stack.isEmpty() ? EMPTY : new FluidResource(stack.getFluid());
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public Fluid getFluid() {
        return fluid;
    }

    public boolean matches(FluidStack stack) {
        return isEmpty() ? stack.isEmpty() : !stack.isEmpty() && stack.getFluid() == fluid;
    }

    public FluidStack toStack(int amount) {
        return isEmpty() || amount <= 0 ? FluidStack.EMPTY : new FluidStack(fluid, amount);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidResource other && other.fluid == fluid;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(fluid);
    }

    @Override
    public String toString() {
        return "FluidResource[" + fluid + "]";
    }
}
