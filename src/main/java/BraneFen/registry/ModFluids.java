/*
 * Registers two liquids, rubber and resin, each as a fluid type plus a still source fluid and a
 * flowing fluid. Both share one Properties object per liquid. That object has to point back at all
 * three holders, so it is built in the static block after the holders exist and is read lazily by
 * the fluid suppliers. The static helpers test whether a fluid is one of these liquids. The Compat
 * variants also accept any fluid carrying the matching tag in a given registry lookup.
 */
package BraneFen.registry;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModFluids {
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "electrical_power");
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "electrical_power");

    // Filled in the static block, once the holders they refer to exist
    private static final BaseFlowingFluid.Properties[] RUBBER_FLUID_PROPERTIES = new BaseFlowingFluid.Properties[1];
    private static final BaseFlowingFluid.Properties[] RESIN_FLUID_PROPERTIES = new BaseFlowingFluid.Properties[1];

    // Rubber fluid type and fluids
    public static final DeferredHolder<FluidType, FluidType> RUBBER_FLUID_TYPE = FLUID_TYPES.register("rubber",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid_type.electrical_power.rubber")
                    .motionScale(0.0023)
                    .canPushEntity(false)
                    .canSwim(false)
                    .canDrown(false)
                    .pathType(PathType.BLOCKED)
                    .adjacentPathType(PathType.BLOCKED)
                    .density(1200)
                    .viscosity(2000)
                    .temperature(300)));

    /**
     * The array slot is read when the registry calls this supplier, not at class init, so the
     * static block has already filled it by then.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> RUBBER_FLOWING = FLUIDS.register("rubber_flowing",
            () -> new BaseFlowingFluid.Flowing(RUBBER_FLUID_PROPERTIES[0]));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> RUBBER_STILL = FLUIDS.register("rubber",
            () -> new BaseFlowingFluid.Source(RUBBER_FLUID_PROPERTIES[0]));

    // Resin fluid type and fluids
    public static final DeferredHolder<FluidType, FluidType> RESIN_FLUID_TYPE = FLUID_TYPES.register("resin",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid_type.electrical_power.resin")
                    .motionScale(0.0023)
                    .canPushEntity(false)
                    .canSwim(false)
                    .canDrown(false)
                    .pathType(PathType.BLOCKED)
                    .adjacentPathType(PathType.BLOCKED)
                    .density(1100)
                    .viscosity(1800)
                    .temperature(300)));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> RESIN_FLOWING = FLUIDS.register("resin_flowing",
            () -> new BaseFlowingFluid.Flowing(RESIN_FLUID_PROPERTIES[0]));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> RESIN_STILL = FLUIDS.register("resin",
            () -> new BaseFlowingFluid.Source(RESIN_FLUID_PROPERTIES[0]));

    static {
        // Properties holds the holders, which are not yet resolved fluids, so referring to them
        // here is fine before registration. A levelDecreasePerBlock of 2 drops the flowing level
        // by two per block, 8 to 6 to 4 to 2, so the flow ends about three blocks from the source.
        // A slopeFindDistance of 1 limits the search for a downhill edge to one block.
        RUBBER_FLUID_PROPERTIES[0] =
                new BaseFlowingFluid.Properties(RUBBER_FLUID_TYPE, RUBBER_STILL, RUBBER_FLOWING)
                        .tickRate(25)
                        .slopeFindDistance(1)
                        .levelDecreasePerBlock(2);

        RESIN_FLUID_PROPERTIES[0] =
                new BaseFlowingFluid.Properties(RESIN_FLUID_TYPE, RESIN_STILL, RESIN_FLOWING)
                        .tickRate(25)
                        .slopeFindDistance(1)
                        .levelDecreasePerBlock(2);
    }

    private ModFluids() {
    }

    /**
     * Identity comparison works because each registered fluid exists once. It needs the holders to
     * be bound, so call it only after registration.
     */
    public static boolean isLiquidRubber(Fluid fluid) {
        return fluid == RUBBER_STILL.get() || fluid == RUBBER_FLOWING.get();
    }

    public static boolean isLiquidResin(Fluid fluid) {
        return fluid == RESIN_STILL.get() || fluid == RESIN_FLOWING.get();
    }

    /**
     * Own resin returns true without a lookup. Otherwise the fluid's built-in key is resolved in
     * the given provider and tested against the resin fluids tag. A null provider, an unregistered
     * fluid or an absent entry all give false.
     */
    public static boolean isCompatLiquidResin(Fluid fluid, HolderLookup.Provider provider) {
        if (isLiquidResin(fluid)) return true;
        if (provider == null) return false;
        Optional<ResourceKey<Fluid>> optionalKey = BuiltInRegistries.FLUID.getResourceKey(fluid);
        if (optionalKey.isEmpty()) return false;

        // lookupOrThrow throws if the provider has no fluid registry at all, unlike a missing
        // entry, which yields an empty Optional.
        Optional<Holder.Reference<Fluid>> reference = provider.lookupOrThrow(Registries.FLUID).get(optionalKey.get());

        return reference.map(fluidReference -> fluidReference.is(ModTags.RESIN_FLUIDS)).orElse(false);
    }

    /**
     * Same steps as the resin check, but matched against the rubber fluids tag.
     */
    public static boolean isCompatLiquidRubber(Fluid fluid, HolderLookup.Provider provider) {
        if (isLiquidRubber(fluid)) return true;
        if (provider == null) return false;
        Optional<ResourceKey<Fluid>> optionalKey = BuiltInRegistries.FLUID.getResourceKey(fluid);
        if (optionalKey.isEmpty()) return false;
        Optional<Holder.Reference<Fluid>> reference = provider.lookupOrThrow(Registries.FLUID).get(optionalKey.get());

        return reference.map(fluidReference -> fluidReference.is(ModTags.RUBBER_FLUIDS)).orElse(false);
    }
}
