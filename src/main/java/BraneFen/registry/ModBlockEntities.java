/*
 * Registers every block entity type of the `electrical_power` namespace through one deferred
 * register, and keeps each resulting holder in a static field. The static initializer first adds
 * two ID aliases and then registers each type. Each registration pairs a block entity constructor
 * with the set of blocks that may carry that entity. Each block set is read from `ModBlocks`
 * inside a supplier, so the blocks are looked up only when the registry event creates the type,
 * which comes after the blocks exist. Other code reaches a type through its holder's `get()`,
 * which works only after registration has run.
 */
package BraneFen.registry;

import BraneFen.world.blockentity.AlternatorBlockEntity;
import BraneFen.world.blockentity.BasicFluidTankBlockEntity;
import BraneFen.world.blockentity.BatteryBlockEntity;
import BraneFen.world.blockentity.CableExtruderBlockEntity;
import BraneFen.world.blockentity.ChemicalTreatmentChamberBlockEntity;
import BraneFen.world.blockentity.CoalSteamGeneratorBlockEntity;
import BraneFen.world.blockentity.CoalSteamGeneratorExtensionBlockEntity;
import BraneFen.world.blockentity.CreativeEnergyGeneratorBlockEntity;
import BraneFen.world.blockentity.CreativeFluidTankBlockEntity;
import BraneFen.world.blockentity.CrusherBlockEntity;
import BraneFen.world.blockentity.ElectricFurnaceBlockEntity;
import BraneFen.world.blockentity.EnergyMonitorBlockEntity;
import BraneFen.world.blockentity.EnergyRelayCableBlockEntity;
import BraneFen.world.blockentity.FluidPipeBlockEntity;
import BraneFen.world.blockentity.HydraulicPressBlockEntity;
import BraneFen.world.blockentity.ItemPipeBlockEntity;
import BraneFen.world.blockentity.LaserDrillControllerBlockEntity;
import BraneFen.world.blockentity.LithographyMachineBlockEntity;
import BraneFen.world.blockentity.RollingMachineBlockEntity;
import BraneFen.world.blockentity.SolarCableBlockEntity;
import BraneFen.world.blockentity.SolarPanelBlockEntity;
import BraneFen.world.blockentity.SolarTransformerBlockEntity;
import BraneFen.world.blockentity.TreeExtractorBlockEntity;
import BraneFen.world.blockentity.V2EnergyCableBlockEntity;
import BraneFen.world.blockentity.WindTurbineControllerBlockEntity;
import BraneFen.world.blockentity.WindTurbineMastExtensionBlockEntity;
import BraneFen.world.blockentity.WindTurbineNacelleExtensionBlockEntity;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    /**
     * Every path registered below becomes `electrical_power:<path>`. These paths are the IDs that
     * saved block entity data refers to, so renaming one without an alias leaves existing saved
     * entities unresolved.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister
            .create(Registries.BLOCK_ENTITY_TYPE, "electrical_power");

    /**
     * The holders are blank finals, each assigned exactly once in the static block. Adding a type
     * means declaring it here and assigning it below, or the class will not compile. Calling
     * `get()` on a holder before the registry event has bound it fails.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ElectricFurnaceBlockEntity>> ELECTRIC_FURNACE;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CrusherBlockEntity>> CRUSHER;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RollingMachineBlockEntity>> ROLLING_MACHINE;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CableExtruderBlockEntity>> CABLE_EXTRUDER;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TreeExtractorBlockEntity>> TREE_EXTRACTOR;
    /**
     * The field name and the ID differ here: this holder is registered as `cable`, not
     * `energy_cable`.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<V2EnergyCableBlockEntity>> ENERGY_CABLE;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BatteryBlockEntity>> BATTERY;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnergyMonitorBlockEntity>> ENERGY_MONITOR;
    /**
     * The field is named for the meter and registered as `energy_meter`, but its entity class is
     * `EnergyRelayCableBlockEntity`. The alias below ties the relay cable ID to this entry.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnergyRelayCableBlockEntity>> ENERGY_METER;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CreativeEnergyGeneratorBlockEntity>> CREATIVE_ENERGY_GENERATOR;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CreativeFluidTankBlockEntity>> CREATIVE_FLUID_TANK;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BasicFluidTankBlockEntity>> BASIC_FLUID_TANK;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ItemPipeBlockEntity>> ITEM_PIPE;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidPipeBlockEntity>> FLUID_PIPE;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CoalSteamGeneratorBlockEntity>> COAL_STEAM_GENERATOR;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AlternatorBlockEntity>> ALTERNATOR;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LithographyMachineBlockEntity>> LITHOGRAPHY_MACHINE;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HydraulicPressBlockEntity>> HYDRAULIC_PRESS;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChemicalTreatmentChamberBlockEntity>> CHEMICAL_TREATMENT_CHAMBER;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CoalSteamGeneratorExtensionBlockEntity>> COAL_STEAM_GENERATOR_EXTENSION;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SolarPanelBlockEntity>> SOLAR_PANEL;
    /**
     * A single type serves both the bare and the insulated solar cable blocks, as the block set at
     * its registration shows.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SolarCableBlockEntity>> INSULATED_SOLAR_CABLE;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LaserDrillControllerBlockEntity>> LASER_DRILL_CONTROLLER;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SolarTransformerBlockEntity>> SOLAR_TRANSFORMER;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WindTurbineControllerBlockEntity>> WIND_TURBINE_CONTROLLER;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WindTurbineMastExtensionBlockEntity>> WIND_TURBINE_MAST_EXTENSION;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WindTurbineNacelleExtensionBlockEntity>> WIND_TURBINE_NACELLE_EXTENSION;

    static {
        // Lookups of `electrical_power:energy_relay_cable` resolve to `energy_meter`. Block
        // entities stored under the first ID therefore load as the meter type instead of being
        // dropped as unknown.
        BLOCK_ENTITY_TYPES.addAlias(
                Identifier.fromNamespaceAndPath("electrical_power", "energy_relay_cable"),
                Identifier.fromNamespaceAndPath("electrical_power", "energy_meter"));
        // The same redirect applies here, so `steam_alternator` entries resolve to the
        // `alternator` type registered further down.
        BLOCK_ENTITY_TYPES.addAlias(
                Identifier.fromNamespaceAndPath("electrical_power", "steam_alternator"),
                Identifier.fromNamespaceAndPath("electrical_power", "alternator"));

        // The supplier runs during block entity type registration.
        // `ModBlocks.ELECTRIC_FURNACE.get()` succeeds there because block registration has already
        // finished by then. An entity of this type is valid only on the blocks passed here, and
        // the registry ID is `furnace`.
        ELECTRIC_FURNACE = BLOCK_ENTITY_TYPES.register("furnace",
                () -> new BlockEntityType<>(
                ElectricFurnaceBlockEntity::new, ModBlocks.ELECTRIC_FURNACE.get()));

        CRUSHER = BLOCK_ENTITY_TYPES.register("crusher", () -> new BlockEntityType<>(
                CrusherBlockEntity::new, ModBlocks.CRUSHER.get()));

        ROLLING_MACHINE = BLOCK_ENTITY_TYPES.register("rolling_machine", () -> new BlockEntityType<>(
                RollingMachineBlockEntity::new, ModBlocks.ROLLING_MACHINE.get()));

        CABLE_EXTRUDER = BLOCK_ENTITY_TYPES.register("cable_extruder", () -> new BlockEntityType<>(
                CableExtruderBlockEntity::new, ModBlocks.CABLE_EXTRUDER.get()));

        TREE_EXTRACTOR = BLOCK_ENTITY_TYPES.register("tree_extractor", () -> new BlockEntityType<>(
                TreeExtractorBlockEntity::new, ModBlocks.TREE_EXTRACTOR.get()));

        // Every cable block held in `ALL_ENERGY_CABLES` shares this one type. For example, five
        // holders in that list give one type with five valid blocks. A cable block added to the
        // list gets this entity without a new registration. `Set.copyOf` drops repeated blocks.
        ENERGY_CABLE = BLOCK_ENTITY_TYPES.register("cable", () -> new BlockEntityType<>(
                V2EnergyCableBlockEntity::new, Set.copyOf(ModBlocks.ALL_ENERGY_CABLES.stream()
                .map(DeferredHolder::get).toList())));

        // Battery tiers share one type in the same way. The block set comes from
        // `ModBlocks.BATTERIES`, not from the individual tier fields.
        BATTERY = BLOCK_ENTITY_TYPES.register("battery", () -> new BlockEntityType<>(
                BatteryBlockEntity::new, Set.copyOf(ModBlocks.BATTERIES.stream()
                .map(DeferredHolder::get).toList())));

        ENERGY_MONITOR = BLOCK_ENTITY_TYPES.register("energy_monitor", () -> new BlockEntityType<>(
                EnergyMonitorBlockEntity::new, ModBlocks.ENERGY_MONITOR.get()));

        ENERGY_METER = BLOCK_ENTITY_TYPES.register("energy_meter", () -> new BlockEntityType<>(
                EnergyRelayCableBlockEntity::new, ModBlocks.ENERGY_METER.get()));

        // The ID `creative_generator` differs from the field name.
        CREATIVE_ENERGY_GENERATOR = BLOCK_ENTITY_TYPES.register("creative_generator", () -> new BlockEntityType<>(
                CreativeEnergyGeneratorBlockEntity::new, ModBlocks.CREATIVE_ENERGY_GENERATOR.get()));

        CREATIVE_FLUID_TANK = BLOCK_ENTITY_TYPES.register("creative_fluid_tank", () -> new BlockEntityType<>(
                CreativeFluidTankBlockEntity::new, ModBlocks.CREATIVE_FLUID_TANK.get()));

        BASIC_FLUID_TANK = BLOCK_ENTITY_TYPES.register("basic_fluid_tank", () -> new BlockEntityType<>(
                BasicFluidTankBlockEntity::new, Set.copyOf(ModBlocks.FLUID_TANKS.stream().map(DeferredHolder::get).toList())));

        ITEM_PIPE = BLOCK_ENTITY_TYPES.register("item_pipe", () -> new BlockEntityType<>(
                ItemPipeBlockEntity::new, Set.copyOf(ModBlocks.ITEM_PIPES.stream().map(DeferredHolder::get).toList())));

        FLUID_PIPE = BLOCK_ENTITY_TYPES.register("fluid_pipe", () -> new BlockEntityType<>(
                FluidPipeBlockEntity::new, Set.copyOf(ModBlocks.FLUID_PIPES.stream().map(DeferredHolder::get).toList())));

        // This type is registered as `coal_generator`, and its extension below as
        // `coal_generator_extension`.
        COAL_STEAM_GENERATOR = BLOCK_ENTITY_TYPES.register("coal_generator", () -> new BlockEntityType<>(
                CoalSteamGeneratorBlockEntity::new, ModBlocks.COAL_STEAM_GENERATOR.get()));

        ALTERNATOR = BLOCK_ENTITY_TYPES.register("alternator", () -> new BlockEntityType<>(
                AlternatorBlockEntity::new, ModBlocks.ALTERNATOR.get()));

        // A one-element `Set.of` gives the same single valid block as the single-block form used
        // by the other types.
        LITHOGRAPHY_MACHINE = BLOCK_ENTITY_TYPES.register("lithography_machine", () -> new BlockEntityType<>(
                LithographyMachineBlockEntity::new,
                Set.of(ModBlocks.LITHOGRAPHY_MACHINE.get())));

        HYDRAULIC_PRESS = BLOCK_ENTITY_TYPES.register("hydraulic_press", () -> new BlockEntityType<>(
                HydraulicPressBlockEntity::new, ModBlocks.HYDRAULIC_PRESS.get()));

        CHEMICAL_TREATMENT_CHAMBER = BLOCK_ENTITY_TYPES.register("chemical_treatment_chamber", () -> new BlockEntityType<>(
                ChemicalTreatmentChamberBlockEntity::new, ModBlocks.CHEMICAL_TREATMENT_CHAMBER.get()));

        COAL_STEAM_GENERATOR_EXTENSION = BLOCK_ENTITY_TYPES.register("coal_generator_extension", () -> new BlockEntityType<>(
                CoalSteamGeneratorExtensionBlockEntity::new, ModBlocks.COAL_STEAM_GENERATOR_EXTENSION.get()));

        SOLAR_PANEL = BLOCK_ENTITY_TYPES.register("solar_panel", () -> new BlockEntityType<>(
                SolarPanelBlockEntity::new, Set.copyOf(ModBlocks.SOLAR_PANELS.stream().map(DeferredHolder::get).toList())));

        // `Set.of` throws `IllegalArgumentException` on duplicate elements, so these two holders
        // must resolve to distinct blocks, or this registration fails.
        INSULATED_SOLAR_CABLE = BLOCK_ENTITY_TYPES.register("insulated_solar_cable", () -> new BlockEntityType<>(
                SolarCableBlockEntity::new, Set.of(ModBlocks.BARE_SOLAR_CABLE.get(), ModBlocks.INSULATED_SOLAR_CABLE.get())));

        LASER_DRILL_CONTROLLER = BLOCK_ENTITY_TYPES.register("laser_drill_controller", () -> new BlockEntityType<>(
                LaserDrillControllerBlockEntity::new, ModBlocks.LASER_DRILL_CONTROLLER.get()));

        SOLAR_TRANSFORMER = BLOCK_ENTITY_TYPES.register("solar_transformer", () -> new BlockEntityType<>(
                SolarTransformerBlockEntity::new, Set.copyOf(ModBlocks.SOLAR_TRANSFORMERS.stream().map(DeferredHolder::get).toList())));

        // The controller entity is attached to the `WIND_TURBINE_MAST` block. No block named after
        // the controller is involved.
        WIND_TURBINE_CONTROLLER = BLOCK_ENTITY_TYPES.register("wind_turbine_controller", () -> new BlockEntityType<>(
                WindTurbineControllerBlockEntity::new, ModBlocks.WIND_TURBINE_MAST.get()));

        WIND_TURBINE_MAST_EXTENSION = BLOCK_ENTITY_TYPES.register("wind_turbine_mast_extension", () -> new BlockEntityType<>(
                WindTurbineMastExtensionBlockEntity::new, ModBlocks.WIND_TURBINE_MAST_EXTENSION.get()));

        WIND_TURBINE_NACELLE_EXTENSION = BLOCK_ENTITY_TYPES.register("wind_turbine_nacelle_extension", () -> new BlockEntityType<>(
                WindTurbineNacelleExtensionBlockEntity::new, ModBlocks.WIND_TURBINE_NACELLE_EXTENSION.get()));
    }

    /**
     * The private constructor prevents instances; the class exists only for its static holders and
     * their registration.
     */
    private ModBlockEntities() {
    }
}
