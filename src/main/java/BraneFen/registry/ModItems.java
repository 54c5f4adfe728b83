/*
 * Declares the items of the electrical_power namespace on one deferred register. These are
 * standalone items plus block items for the machine, cable, pipe, tank, solar and wind blocks held
 * by ModBlocks. Java runs static members top to bottom, so the register is created first, then the
 * id aliases are added, then each item field is registered, and the last static block registers
 * block items that keep no field. The item factories run only later, when the register fires
 * during registry setup, which is why block and fluid lookups sit inside them. Several basic
 * materials are not registered here but looked up from BaseContent through suppliers, and aliases
 * redirect their old ids.
 */
package BraneFen.registry;

import BraneFen.item.ConfiguratorItem;
import BraneFen.item.EnergyCableBlockItem;
import BraneFen.item.EnergyConduitBlockItem;
import BraneFen.item.EnergyLinkerItem;
import BraneFen.item.EnergyRelayCableBlockItem;
import BraneFen.item.FilterMemoryCardItem;
import BraneFen.item.HowToCreateEnergyBookItem;
import BraneFen.item.NetworkConduitBlockItem;
import BraneFen.item.WindMapItem;
import BraneFen.machine.MachineProcessorItem;
import BraneFen.machine.ProcessorTier;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All state is static and final, and the holder fields are the handles other classes use to reach
 * registered items once registration has run.
 */
public final class ModItems {
    /**
     * Nothing is built at class load: each registration below only records a name and a factory,
     * and the items exist once this register is attached to the mod event bus and the item
     * registry event runs. It must be declared before the static block that follows, because
     * static initializers run in textual order.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("electrical_power");
    static {
        // Aliases so old item ids resolve to their renamed items.
        ITEMS.addAlias(Identifier.fromNamespaceAndPath("electrical_power", "energy_linker"),
                Identifier.fromNamespaceAndPath("electrical_power", "energy_memory_card"));
        // The old relay-cable id now points at the energy meter, which is registered in the static
        // block further down with an EnergyRelayCableBlockItem.
        ITEMS.addAlias(Identifier.fromNamespaceAndPath("electrical_power", "energy_relay_cable"),
                Identifier.fromNamespaceAndPath("electrical_power", "energy_meter"));
        // The alias target is a plain block item registered near the end of this class, next to
        // the steam boiler and turbine.
        ITEMS.addAlias(Identifier.fromNamespaceAndPath("electrical_power", "steam_alternator"),
                Identifier.fromNamespaceAndPath("electrical_power", "alternator"));
        // Ids now provided by BaseContent.
        for (String path : new String[]{"silicon", "silicon_bar", "silicon_plate", "purified_quartz_plate",
                "raw_clay_plate", "clay_plate", "diamond_iron_gear", "lithium_dust", "lithium_ingot",
                "graphite_dust", "graphite_ingot", "spodumene_ore", "deepslate_spodumene_ore",
                "rubber_log", "rubber_log_drip", "rubber_leaves", "rubber_sapling"}) {
            // Each path keeps its name and changes only its namespace target:
            // electrical_power:silicon maps to whatever id BaseContent.id returns for silicon.
            // None of these paths is registered on ITEMS, so the old ids resolve to the
            // BaseContent items instead.
            ITEMS.addAlias(Identifier.fromNamespaceAndPath("electrical_power", path),
                    BaseContent.id(path));
        }
    }
    /**
     * The five processors share one class and differ only in the ProcessorTier passed in; the
     * holder is typed to MachineProcessorItem so callers get the subclass from get() without a
     * cast.
     */
    public static final DeferredHolder<Item, MachineProcessorItem> PROCESSOR_MICRO =
            ITEMS.registerItem("processor_micro", props -> new MachineProcessorItem(props, ProcessorTier.MICRO));
    public static final DeferredHolder<Item, MachineProcessorItem> PROCESSOR_MINI =
            ITEMS.registerItem("processor_mini", props -> new MachineProcessorItem(props, ProcessorTier.MINI));
    public static final DeferredHolder<Item, MachineProcessorItem> PROCESSOR_STANDARD =
            ITEMS.registerItem("processor_standard", props -> new MachineProcessorItem(props, ProcessorTier.STANDARD));
    public static final DeferredHolder<Item, MachineProcessorItem> PROCESSOR_ULTRA =
            ITEMS.registerItem("processor_ultra", props -> new MachineProcessorItem(props, ProcessorTier.ULTRA));
    public static final DeferredHolder<Item, MachineProcessorItem> PROCESSOR_EXTREME =
            ITEMS.registerItem("processor_extreme", props -> new MachineProcessorItem(props, ProcessorTier.EXTREME));
    /**
     * stacksTo(1) is applied to the properties the register hands to the factory, before the
     * subclass constructor sees them, so each of these tools and cards sits alone in its stack.
     */
    public static final DeferredHolder<Item, Item> CONFIGURATOR =
            ITEMS.registerItem("configurator", props -> new ConfiguratorItem(props.stacksTo(1)));
    /**
     * Registered under the energy_memory_card id but built as EnergyLinkerItem; the energy_linker
     * alias at the top sends the old id here.
     */
    public static final DeferredHolder<Item, Item> ENERGY_MEMORY_CARD =
            ITEMS.registerItem("energy_memory_card", props -> new EnergyLinkerItem(props.stacksTo(1)));
    public static final DeferredHolder<Item, Item> FILTER_MEMORY_CARD =
            ITEMS.registerItem("filter_memory_card", props -> new FilterMemoryCardItem(props.stacksTo(1)));
    /**
     * durability(20) gives the hammer 20 points of damage before it breaks, and vanilla properties
     * already cap a damageable item at one per stack, so stacksTo(1) agrees with it.
     */
    public static final DeferredHolder<Item, Item> HAMMER =
            ITEMS.registerItem("hammer", props -> new Item(props.stacksTo(1).durability(20)));
    public static final DeferredHolder<Item, Item> HOW_TO_CREATE_ENERGY =
            ITEMS.registerItem("how_to_create_energy", props -> new HowToCreateEnergyBookItem(props.stacksTo(1)));
    public static final DeferredHolder<Item, Item> WIND_MAP =
            ITEMS.registerItem("wind_map", props -> new WindMapItem(props.stacksTo(1)));
    /**
     * Item::new is the plain Item constructor taking the properties, so these entries have no
     * behavior of their own in this class.
     */
    public static final DeferredHolder<Item, Item> WIND_BLADE_T1 =
            ITEMS.registerItem("wind_blade_t1", Item::new);
    public static final DeferredHolder<Item, Item> WIND_BLADE_T2 =
            ITEMS.registerItem("wind_blade_t2", Item::new);
    public static final DeferredHolder<Item, Item> WIND_BLADE_T3 =
            ITEMS.registerItem("wind_blade_t3", Item::new);
    public static final DeferredHolder<Item, Item> FILTER_UPGRADE =
            ITEMS.registerItem("filter_upgrade", Item::new);
    // Basic materials, looked up from BaseContent.
    public static final Supplier<Item> SILICON = () -> BaseContent.item("silicon");
    /**
     * Each supplier calls BaseContent.item whenever get() is called, so the lookup happens then
     * and not at class load; unlike the holders, it registers nothing on ITEMS.
     */
    public static final Supplier<Item> LITHIUM_DUST = () -> BaseContent.item("lithium_dust");
    public static final Supplier<Item> LITHIUM_INGOT = () -> BaseContent.item("lithium_ingot");
    public static final Supplier<Item> GRAPHITE_DUST = () -> BaseContent.item("graphite_dust");
    public static final Supplier<Item> GRAPHITE_INGOT = () -> BaseContent.item("graphite_ingot");
    /**
     * Registered here, unlike the silicon, lithium and graphite suppliers around it, so it does
     * not appear in the alias list.
     */
    public static final DeferredHolder<Item, Item> SILICON_CARBIDE =
            ITEMS.registerItem("silicon_carbide", Item::new);
    /**
     * craftRemainder(Items.BUCKET) leaves an empty bucket in the grid when this is used in a
     * crafting recipe. These are plain items rather than BucketItem, so they place no fluid in the
     * world.
     */
    public static final DeferredHolder<Item, Item> SULFURIC_ACID_BUCKET =
            ITEMS.registerItem("sulfuric_acid_bucket", props -> new Item(props.stacksTo(1)
                    .craftRemainder(Items.BUCKET)));
    public static final DeferredHolder<Item, Item> DISTILLED_WATER_BUCKET =
            ITEMS.registerItem("distilled_water_bucket", props -> new Item(props.stacksTo(1)
                    .craftRemainder(Items.BUCKET)));
    public static final DeferredHolder<Item, Item> ELECTROLYTE_BUCKET =
            ITEMS.registerItem("electrolyte_bucket", props -> new Item(props.stacksTo(1)
                    .craftRemainder(Items.BUCKET)));
    // Advanced material chain.
    public static final Supplier<Item> SILICON_BAR = () -> BaseContent.item("silicon_bar");
    public static final Supplier<Item> SILICON_PLATE = () -> BaseContent.item("silicon_plate");
    /**
     * The wafers and solar cell are registered items, unlike the silicon bar and plate just above,
     * which come from BaseContent.
     */
    public static final DeferredHolder<Item, Item> N_TYPE_WAFER =
            ITEMS.registerItem("n_type_wafer", Item::new);
    public static final DeferredHolder<Item, Item> P_TYPE_WAFER =
            ITEMS.registerItem("p_type_wafer", Item::new);
    public static final DeferredHolder<Item, Item> SOLAR_CELL =
            ITEMS.registerItem("solar_cell", Item::new);
    // Laser-lithography materials.
    public static final Supplier<Item> PURIFIED_QUARTZ_PLATE = () -> BaseContent.item("purified_quartz_plate");
    /**
     * The masks cover mini, standard, ultra and extreme, the processor tiers other than MICRO.
     */
    public static final DeferredHolder<Item, Item> MASK_BLANK =
            ITEMS.registerItem("mask_blank", Item::new);
    public static final DeferredHolder<Item, Item> MASK_MINI =
            ITEMS.registerItem("mask_mini", Item::new);
    public static final DeferredHolder<Item, Item> MASK_STANDARD =
            ITEMS.registerItem("mask_standard", Item::new);
    public static final DeferredHolder<Item, Item> MASK_ULTRA =
            ITEMS.registerItem("mask_ultra", Item::new);
    public static final DeferredHolder<Item, Item> MASK_EXTREME =
            ITEMS.registerItem("mask_extreme", Item::new);
    // Hydraulic-press substrate materials and shapes. The clay plates come from BaseContent.
    public static final Supplier<Item> RAW_CLAY_PLATE = () -> BaseContent.item("raw_clay_plate");
    public static final Supplier<Item> CLAY_PLATE = () -> BaseContent.item("clay_plate");
    /**
     * The shapes are registered here, while the clay plates just above are only looked up from
     * BaseContent.
     */
    public static final DeferredHolder<Item, Item> CABLE_SHAPE =
            ITEMS.registerItem("cable_shape", Item::new);
    public static final DeferredHolder<Item, Item> PRECISION_CABLE_SHAPE =
            ITEMS.registerItem("precision_cable_shape", Item::new);
    public static final DeferredHolder<Item, Item> PLATE_SHAPE =
            ITEMS.registerItem("plate_shape", Item::new);
    public static final DeferredHolder<Item, Item> PRECISION_WIRE_LAPIS =
            ITEMS.registerItem("precision_wire_lapis", Item::new);
    public static final DeferredHolder<Item, Item> PRECISION_WIRE_COPPER =
            ITEMS.registerItem("precision_wire_copper", Item::new);
    public static final DeferredHolder<Item, Item> PRECISION_WIRE_REDSTONE =
            ITEMS.registerItem("precision_wire_redstone", Item::new);
    public static final DeferredHolder<Item, Item> PRECISION_WIRE_GOLD =
            ITEMS.registerItem("precision_wire_gold", Item::new);
    public static final DeferredHolder<Item, Item> PRECISION_WIRE_DIAMOND =
            ITEMS.registerItem("precision_wire_diamond", Item::new);
    public static final DeferredHolder<Item, Item> TRANSISTOR =
            ITEMS.registerItem("transistor", Item::new);
    public static final DeferredHolder<Item, Item> LED =
            ITEMS.registerItem("led", Item::new);
    // Coils and insulators.
    public static final DeferredHolder<Item, Item> RESISTOR_COIL =
            ITEMS.registerItem("resistor_coil", Item::new);
    public static final DeferredHolder<Item, Item> GOLD_COIL =
            ITEMS.registerItem("gold_coil", Item::new);
    public static final DeferredHolder<Item, Item> COPPER_COIL =
            ITEMS.registerItem("copper_coil", Item::new);
    public static final DeferredHolder<Item, Item> SILVER_COIL =
            ITEMS.registerItem("silver_coil", Item::new);
    public static final DeferredHolder<Item, Item> COIL =
            ITEMS.registerItem("coil", Item::new);
    public static final DeferredHolder<Item, Item> TURBINE =
            ITEMS.registerItem("turbine", Item::new);
    public static final DeferredHolder<Item, Item> GLASS_INSULATOR =
            ITEMS.registerItem("glass_insulator", Item::new);
    public static final DeferredHolder<Item, Item> GLASS_FIBER =
            ITEMS.registerItem("glass_fiber", Item::new);
    public static final DeferredHolder<Item, Item> BOUND_GLASS_FIBER =
            ITEMS.registerItem("bound_glass_fiber", Item::new);
    public static final DeferredHolder<Item, Item> GLASS_INSULATOR_ASSEMBLY =
            ITEMS.registerItem("glass_insulator_assembly", Item::new);
    /**
     * Another BaseContent lookup placed among registered items; it is in the alias loop, so its
     * old id resolves to the BaseContent item.
     */
    public static final Supplier<Item> DIAMOND_IRON_GEAR = () -> BaseContent.item("diamond_iron_gear");
    public static final DeferredHolder<Item, Item> IRON_ROLLER =
            ITEMS.registerItem("iron_roller", Item::new);
    public static final DeferredHolder<Item, Item> OPTICAL_REDUCTION_LENS =
            ITEMS.registerItem("optical_reduction_lens", Item::new);
    public static final DeferredHolder<Item, Item> LENS =
            ITEMS.registerItem("lens", Item::new);
    // PCB processing chain.
    public static final DeferredHolder<Item, Item> EMPTY_PCB =
            ITEMS.registerItem("empty_pcb", Item::new);
    public static final DeferredHolder<Item, Item> ADVANCED_EMPTY_PCB =
            ITEMS.registerItem("advanced_empty_pcb", Item::new);
    public static final DeferredHolder<Item, Item> BASIC_PCB =
            ITEMS.registerItem("basic_pcb", Item::new);
    public static final DeferredHolder<Item, Item> PCB =
            ITEMS.registerItem("pcb", Item::new);
    public static final DeferredHolder<Item, Item> ADVANCED_PCB =
            ITEMS.registerItem("advanced_pcb", Item::new);
    // Resin materials.
    public static final DeferredHolder<Item, Item> RESIN_IMPREGNATED_PAPER =
            ITEMS.registerItem("resin_impregnated_paper", Item::new);
    public static final DeferredHolder<Item, Item> UNREFINED_RESIN_MIXTURE_BUCKET =
            ITEMS.registerItem("unrefined_resin_mixture_bucket",
                    props -> new Item(props.stacksTo(1).craftRemainder(Items.BUCKET)));
    public static final DeferredHolder<Item, Item> PHOTOSENSITIVE_RESIN_SUBSTRATE =
            ITEMS.registerItem("photosensitive_resin_substrate", Item::new);
    public static final DeferredHolder<Item, Item> IMPREGNATED_PAPER_BLOCK =
            ITEMS.registerItem("impregnated_paper_block", Item::new);
    // Fluid buckets; crafting leaves the empty bucket behind.
    public static final DeferredHolder<Item, BucketItem> RUBBER_BUCKET =
            ITEMS.registerItem("rubber_bucket", props -> new BucketItem(ModFluids.RUBBER_STILL.get(),
                    props.stacksTo(1).craftRemainder(Items.BUCKET)));
    /**
     * As with the rubber bucket, the fluid holder's get() sits inside the factory. The fluid is
     * therefore read when the item is built during registration rather than while this class
     * loads, before the holder is bound.
     */
    public static final DeferredHolder<Item, BucketItem> RESIN_BUCKET =
            ITEMS.registerItem("resin_bucket", props -> new BucketItem(ModFluids.RESIN_STILL.get(),
                    props.stacksTo(1).craftRemainder(Items.BUCKET)));

    /**
     * This is the only block item kept in a field; the ones in the static block below are
     * reachable only through the registry. registerSimpleBlockItem builds a BlockItem with default
     * properties for the given block.
     */
    public static final DeferredHolder<Item, BlockItem> LITHOGRAPHY_MACHINE =
            ITEMS.registerSimpleBlockItem("lithography_machine", ModBlocks.LITHOGRAPHY_MACHINE);
    static {
        // Item names are spelled out here and need not echo the block field: ELECTRIC_FURNACE gets
        // the item id furnace, and COAL_STEAM_GENERATOR later gets coal_generator. Return values
        // are dropped because nothing in this class reads them.
        ITEMS.registerSimpleBlockItem("furnace", ModBlocks.ELECTRIC_FURNACE);
        ITEMS.registerSimpleBlockItem("crusher", ModBlocks.CRUSHER);
        ITEMS.registerSimpleBlockItem("rolling_machine", ModBlocks.ROLLING_MACHINE);
        ITEMS.registerSimpleBlockItem("cable_extruder", ModBlocks.CABLE_EXTRUDER);
        ITEMS.registerSimpleBlockItem("tree_extractor", ModBlocks.TREE_EXTRACTOR);
        ITEMS.registerSimpleBlockItem("hydraulic_press", ModBlocks.HYDRAULIC_PRESS);
        ITEMS.registerSimpleBlockItem("chemical_treatment_chamber", ModBlocks.CHEMICAL_TREATMENT_CHAMBER);
        // The item id path is copied from each cable block's own id, so block and item share the
        // same path. Together with the names and list loops below, no two registrations may
        // produce the same path, since the register refuses a duplicate name.
        for (DeferredBlock<Block> wire : ModBlocks.ALL_ENERGY_CABLES) {
            // The lambda captures this iteration's wire and calls get() only when the item is
            // built, after blocks are registered. useBlockDescriptionPrefix gives the item the
            // block-style translation key that a simple block item would have.
            ITEMS.registerItem(wire.getId().getPath(), props ->
                    new EnergyCableBlockItem(wire.get(), props.useBlockDescriptionPrefix()));
        }
        ITEMS.registerSimpleBlockItem("creative_generator", ModBlocks.CREATIVE_ENERGY_GENERATOR);
        ITEMS.registerSimpleBlockItem("battery_t1", ModBlocks.BATTERY_T1);
        ITEMS.registerSimpleBlockItem("battery_t2", ModBlocks.BATTERY_T2);
        ITEMS.registerSimpleBlockItem("battery_t3", ModBlocks.BATTERY_T3);
        ITEMS.registerSimpleBlockItem("energy_monitor", ModBlocks.ENERGY_MONITOR);
        // The meter uses EnergyRelayCableBlockItem, whose name matches the energy_relay_cable
        // alias set up at the top.
        ITEMS.registerItem("energy_meter", props ->
                new EnergyRelayCableBlockItem(ModBlocks.ENERGY_METER.get(), props.useBlockDescriptionPrefix()));
        ITEMS.registerSimpleBlockItem("creative_fluid_tank", ModBlocks.CREATIVE_FLUID_TANK);
        ITEMS.registerSimpleBlockItem("basic_fluid_tank", ModBlocks.BASIC_FLUID_TANK);
        ITEMS.registerSimpleBlockItem("advanced_fluid_tank", ModBlocks.ADVANCED_FLUID_TANK);
        ITEMS.registerSimpleBlockItem("extreme_fluid_tank", ModBlocks.EXTREME_FLUID_TANK);
        // Item and fluid pipes share NetworkConduitBlockItem, and both loops take the path from
        // the block id as the cable loop does.
        for (DeferredBlock<Block> pipe : ModBlocks.ITEM_PIPES) {
            ITEMS.registerItem(pipe.getId().getPath(), props ->
                    new NetworkConduitBlockItem(pipe.get(), props.useBlockDescriptionPrefix()));
        }
        for (DeferredBlock<Block> pipe : ModBlocks.FLUID_PIPES) {
            ITEMS.registerItem(pipe.getId().getPath(), props ->
                    new NetworkConduitBlockItem(pipe.get(), props.useBlockDescriptionPrefix()));
        }
        ITEMS.registerSimpleBlockItem("steam_boiler", ModBlocks.STEAM_BOILER);
        ITEMS.registerSimpleBlockItem("steam_turbine", ModBlocks.STEAM_TURBINE);
        ITEMS.registerSimpleBlockItem("alternator", ModBlocks.ALTERNATOR);
        ITEMS.registerSimpleBlockItem("coal_generator", ModBlocks.COAL_STEAM_GENERATOR);
        ITEMS.registerSimpleBlockItem("laser_drill_controller", ModBlocks.LASER_DRILL_CONTROLLER);
        ITEMS.registerSimpleBlockItem("mineral_extractor", ModBlocks.MINERAL_EXTRACTOR);
        // Each entry yields one item named from its dye colour; for example, DyeColor.RED has
        // serialized name red and gives laser_focus_red. The map's iteration order changes only
        // the registration order, not the names.
        for (Map.Entry<DyeColor, DeferredBlock<Block>> lens : ModBlocks.COLORED_LASER_FOCUSES.entrySet()) {
            ITEMS.registerSimpleBlockItem(
                    "laser_focus_" + lens.getKey().getSerializedName(), lens.getValue());
        }
        ITEMS.registerSimpleBlockItem("energy_stabilizer", ModBlocks.ENERGY_STABILIZER);
        ITEMS.registerSimpleBlockItem("structure_block_t1", ModBlocks.STRUCTURE_BLOCK_T1);
        ITEMS.registerSimpleBlockItem("structure_block_t2", ModBlocks.STRUCTURE_BLOCK_T2);
        ITEMS.registerSimpleBlockItem("structure_block_t3", ModBlocks.STRUCTURE_BLOCK_T3);
        ITEMS.registerSimpleBlockItem("structure_block_t4", ModBlocks.STRUCTURE_BLOCK_T4);
        // This uses the same block-key setup as the cable and pipe items, with its own
        // EnergyConduitBlockItem class.
        ITEMS.registerItem("energy_conduit", props ->
                new EnergyConduitBlockItem(ModBlocks.ENERGY_CONDUIT.get(), props.useBlockDescriptionPrefix()));
        // Solar panels, transformers and nacelles reuse each block's id path for the item and need
        // no custom item class.
        for (DeferredBlock<Block> panel : ModBlocks.SOLAR_PANELS) {
            ITEMS.registerSimpleBlockItem(panel.getId().getPath(), panel);
        }
        ITEMS.registerSimpleBlockItem("bare_solar_cable", ModBlocks.BARE_SOLAR_CABLE);
        ITEMS.registerSimpleBlockItem("insulated_solar_cable", ModBlocks.INSULATED_SOLAR_CABLE);
        for (DeferredBlock<Block> transformer : ModBlocks.SOLAR_TRANSFORMERS) {
            ITEMS.registerSimpleBlockItem(transformer.getId().getPath(), transformer);
        }
        ITEMS.registerSimpleBlockItem("wind_turbine_mast", ModBlocks.WIND_TURBINE_MAST);
        for (DeferredBlock<Block> nacelle : ModBlocks.WIND_TURBINE_NACELLES) {
            ITEMS.registerSimpleBlockItem(nacelle.getId().getPath(), nacelle);
        }
    }

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModItems() {}
}
