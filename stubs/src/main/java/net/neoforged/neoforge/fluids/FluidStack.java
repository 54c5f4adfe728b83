// Stand-in for net.neoforged.neoforge.fluids.FluidStack (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.fluids;

import java.util.Objects;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** A fluid with an amount in mB. The empty stack holds Fluids.EMPTY. */
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);
    private static final String EMPTY_ID = "minecraft:empty";

    /** Saves {"id": fluid id, "amount": mB}; the empty stack is written with id minecraft:empty and reads back as EMPTY. */
    public static final Codec<FluidStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("id").forGetter(FluidStack::idString),
            Codec.INT.fieldOf("amount").forGetter(FluidStack::getAmount)
    ).apply(instance, FluidStack::fromId));

    /**
     * Unlike NeoForge's STREAM_CODEC, which rejects an empty stack and also sends the stack's data
     * components, this one accepts the empty stack and carries only the fluid id and the amount.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, FluidStack::idString,
            ByteBufCodecs.VAR_INT, FluidStack::getAmount,
            FluidStack::fromId);

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    /**
     * Both codecs decode through this method, so anything that cannot be read becomes EMPTY
     * instead of failing. For example, ("minecraft:water", 0) gives EMPTY here, where NeoForge's
     * CODEC would report an error for a zero amount or an unknown id.
     */
    private static FluidStack fromId(String id, int amount) {
        if (EMPTY_ID.equals(id) || amount <= 0) {
            return EMPTY;
        }
        Fluid fluid = BuiltInRegistries.FLUID.getValue(Identifier.parse(id));
        return fluid == null || fluid == Fluids.EMPTY ? EMPTY : new FluidStack(fluid, amount);
    }

    private String idString() {
        if (isEmpty()) {
            return EMPTY_ID;
        }
        Identifier key = BuiltInRegistries.FLUID.getKey(fluid);
        return key == null ? EMPTY_ID : key.toString();
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY || amount <= 0;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        if (this == EMPTY) {
            throw new IllegalStateException("Cannot change the empty FluidStack");
        }
        this.amount = amount;
    }

    public boolean is(Fluid other) {
        return !isEmpty() && fluid == other;
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    public FluidStack copyWithAmount(int amount) {
        return isEmpty() || amount <= 0 ? EMPTY : new FluidStack(fluid, amount);
    }

    public Component getHoverName() {
        if (isEmpty()) {
            return Component.translatable("block.minecraft.air");
        }
        if (fluid instanceof BaseFlowingFluid flowing) {
            return Component.translatable(flowing.getFluidType().getDescriptionId());
        }
        Identifier key = BuiltInRegistries.FLUID.getKey(fluid);
        return Component.translatable("block." + key.getNamespace() + "." + key.getPath());
    }

    public static boolean isSameFluid(FluidStack first, FluidStack second) {
        return first.getFluid() == second.getFluid();
    }

    /** Fluid stacks here carry no data components, so this is the same as isSameFluid. */
    public static boolean isSameFluidSameComponents(FluidStack first, FluidStack second) {
        return isSameFluid(first, second);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidStack other && isSameFluid(this, other) && getAmount() == other.getAmount();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getFluid(), getAmount());
    }

    @Override
    public String toString() {
        return isEmpty() ? "FluidStack[empty]" : "FluidStack[" + idString() + " x " + amount + "]";
    }
}
