/*
 * Registers this program's machine, cable, pipe, tank, battery, generator and laser drill blocks
 * through one NeoForge DeferredRegister, and gives the rest of the program the resulting holders,
 * ordered tier lists and lookup helpers. Class initialisation runs top to bottom. The register is
 * created first, then aliases are added and the cable statistics are computed. Each registerBlock
 * call then queues a named factory, whose lambda builds the block from the supplied properties
 * when the registry is populated. The laser focus loop fills its map and list before the immutable
 * copy is taken. The lookup helpers compare a block by reference with each holder's registered
 * instance, so they only give answers once registration has happened; tier indexes are list
 * positions in a nickel, aluminum, gold, copper, silver order.
 */
package BraneFen.registry;

import BraneFen.world.battery.BatteryTier;
import BraneFen.world.block.AlternatorBlock;
import BraneFen.world.block.BareSolarCableBlock;
import BraneFen.world.block.BasicFluidTankBlock;
import BraneFen.world.block.BatteryBlock;
import BraneFen.world.block.CableExtruderBlock;
import BraneFen.world.block.ChemicalTreatmentChamberBlock;
import BraneFen.world.block.CoalSteamGeneratorBlock;
import BraneFen.world.block.CoalSteamGeneratorExtensionBlock;
import BraneFen.world.block.CreativeFluidTankBlock;
import BraneFen.world.block.CrusherBlock;
import BraneFen.world.block.ElectricFurnaceBlock;
import BraneFen.world.block.EnergyCableStats;
import BraneFen.world.block.EnergyConduitBlock;
import BraneFen.world.block.EnergyMonitorBlock;
import BraneFen.world.block.EnergyRelayCableBlock;
import BraneFen.world.block.EnergyStabilizerBlock;
import BraneFen.world.block.HydraulicPressBlock;
import BraneFen.world.block.LaserDrillControllerBlock;
import BraneFen.world.block.LaserDrillPartBlock;
import BraneFen.world.block.LaserDrillStructureBlock;
import BraneFen.world.block.LithographyMachineBlock;
import BraneFen.world.block.ResinCauldronBlock;
import BraneFen.world.block.RollingMachineBlock;
import BraneFen.world.block.SimpleEntityBlock;
import BraneFen.world.block.SolarCableBlock;
import BraneFen.world.block.SolarPanelBlock;
import BraneFen.world.block.SolarTransformerBlock;
import BraneFen.world.block.SteamBoilerBlock;
import BraneFen.world.block.SteamTurbineBlock;
import BraneFen.world.block.TreeExtractorBlock;
import BraneFen.world.block.V2EnergyCableBlock;
import BraneFen.world.block.V2FluidPipeBlock;
import BraneFen.world.block.V2ItemPipeBlock;
import BraneFen.world.block.WindTurbineMastBlock;
import BraneFen.world.block.WindTurbineMastExtensionBlock;
import BraneFen.world.block.WindTurbineNacelleBlock;
import BraneFen.world.block.WindTurbineNacelleExtensionBlock;
import BraneFen.world.blockentity.CreativeEnergyGeneratorBlockEntity;
import BraneFen.world.solar.SolarTier;
import BraneFen.world.tank.FluidTankTier;
import BraneFen.world.wind.MastTaperProfile;
import BraneFen.world.wind.WindTier;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static state. Touching any field runs the whole static initialisation, which queues
 * every registration in this class.
 */
public final class ModBlocks {
    /**
     * Register for the electrical_power namespace. It must stay above the static blocks and every
     * registerBlock call: static initialisers run in textual order, and any earlier use would see
     * null.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("electrical_power");

    static {
        // Alias so that a lookup of electrical_power:energy_relay_cable resolves to
        // electrical_power:energy_meter, which is registered further down as an
        // EnergyRelayCableBlock.
        BLOCKS.addAlias(
                Identifier.fromNamespaceAndPath("electrical_power", "energy_relay_cable"),
                Identifier.fromNamespaceAndPath("electrical_power", "energy_meter")
        );
        // Same mechanism: electrical_power:steam_alternator resolves to the alternator entry
        // registered in the generation chain section.
        BLOCKS.addAlias(
                Identifier.fromNamespaceAndPath("electrical_power", "steam_alternator"),
                Identifier.fromNamespaceAndPath("electrical_power", "alternator")
        );
        // These six paths are not registered by this register. Each alias points the
        // electrical_power id at the id BaseContent.id builds for the same path, which matches the
        // Supplier fields that fetch these blocks from BaseContent.
        for (String path : new String[]{
                "spodumene_ore", "deepslate_spodumene_ore",
                "rubber_log", "rubber_log_drip", "rubber_leaves", "rubber_sapling",
        }) {
            // For example, electrical_power:rubber_log becomes an alias of
            // BaseContent.id("rubber_log"), in whatever namespace that helper produces.
            BLOCKS.addAlias(Identifier.fromNamespaceAndPath("electrical_power", path), BaseContent.id(path));
        }
    }

    /**
     * Derives all of a cable's numbers from one per-tick limit. Capacity is sixteen times the
     * limit, pull equals the limit, and push is a quarter of it. For 64 this gives capacity 1024,
     * limit 64, pull 64, push 16; for 8192 it gives capacity 131072 and push 2048.
     */
    private static EnergyCableStats cableStats(int maxIoPerTick) {
        // Overflows int only for limits above 134217727, far beyond the 8192 used below.
        int capacity = maxIoPerTick * 16;
        int pull = maxIoPerTick;
        // Integer division truncates, so a limit of 3 would give a push of 0 without the max; with
        // it the push is 1.
        int push = Math.max(1, maxIoPerTick / 4);
        // Argument order is capacity, per-tick limit, pull, push.
        return new EnergyCableStats(capacity, maxIoPerTick, pull, push);
    }

    /**
     * Bare tiers run 64, 96, 128, 192 and 256 per tick. These constants are set during class
     * initialisation, before any factory lambda that reads them runs.
     */
    private static final EnergyCableStats BARE_NICKEL = cableStats(64);
    private static final EnergyCableStats BARE_ALUMINUM = cableStats(96);
    private static final EnergyCableStats BARE_GOLD = cableStats(128);
    private static final EnergyCableStats BARE_COPPER = cableStats(192);
    private static final EnergyCableStats BARE_SILVER = cableStats(256);
    /**
     * Insulated tiers double from 512 up to 8192, so the cheapest insulated cable moves twice what
     * the best bare one does.
     */
    private static final EnergyCableStats INSULATED_NICKEL = cableStats(512);
    private static final EnergyCableStats INSULATED_ALUMINUM = cableStats(1024);
    private static final EnergyCableStats INSULATED_GOLD = cableStats(2048);
    private static final EnergyCableStats INSULATED_COPPER = cableStats(4096);
    private static final EnergyCableStats INSULATED_SILVER = cableStats(8192);

    // ── Machines ───────────────────────────────────────────────────────────────
    public static final DeferredBlock<Block> ELECTRIC_FURNACE = BLOCKS.registerBlock(
            "furnace",
            properties -> new ElectricFurnaceBlock(properties
                    .mapColor(MapColor.METAL).strength(4.5F).sound(SoundType.METAL)
                    .lightLevel(state -> state.getValue(ElectricFurnaceBlock.LIT) ? 8 : 0)));

    /**
     * The furnace above gives light 8 only while its LIT property is true. This crusher and the
     * next three machines set no light level, and the crusher is the only one of them with stone
     * map colour and sound. Single-argument strength sets hardness and explosion resistance to the
     * same 4.5.
     */
    public static final DeferredBlock<Block> CRUSHER = BLOCKS.registerBlock(
            "crusher",
            properties -> new CrusherBlock(properties
                    .mapColor(MapColor.STONE).strength(4.5F).sound(SoundType.STONE)));

    public static final DeferredBlock<Block> ROLLING_MACHINE = BLOCKS.registerBlock(
            "rolling_machine",
            properties -> new RollingMachineBlock(properties
                    .mapColor(MapColor.METAL).strength(4.5F).sound(SoundType.METAL)));

    public static final DeferredBlock<Block> CABLE_EXTRUDER = BLOCKS.registerBlock(
            "cable_extruder",
            properties -> new CableExtruderBlock(properties
                    .mapColor(MapColor.METAL).strength(4.5F).sound(SoundType.METAL)));

    public static final DeferredBlock<Block> TREE_EXTRACTOR = BLOCKS.registerBlock(
            "tree_extractor",
            properties -> new TreeExtractorBlock(properties
                    .mapColor(MapColor.METAL).strength(4.5F).sound(SoundType.METAL)));

    // ── Bare energy cables ────────────────────────────────────────────────────
    public static final DeferredBlock<Block> ENERGY_CABLE_NICKEL = BLOCKS.registerBlock(
            "cable_nickel",
            props -> new V2EnergyCableBlock(
                    props.mapColor(MapColor.STONE).sound(SoundType.COPPER).strength(0.35F, 0.35F).noOcclusion(),
                    BARE_NICKEL));
    /**
     * Every energy cable has the same strength, 0.35, the same copper sound and no occlusion, so
     * the game does not hide faces next to it. Cables differ only by map colour and stats, and the
     * bare and insulated cables of one metal share a colour.
     */
    public static final DeferredBlock<Block> ENERGY_CABLE_ALUMINUM = BLOCKS.registerBlock(
            "cable_aluminum",
            props -> new V2EnergyCableBlock(
                    props.mapColor(MapColor.METAL).sound(SoundType.COPPER).strength(0.35F, 0.35F).noOcclusion(),
                    BARE_ALUMINUM));
    public static final DeferredBlock<Block> ENERGY_CABLE_GOLD = BLOCKS.registerBlock(
            "cable_gold",
            props -> new V2EnergyCableBlock(
                    props.mapColor(MapColor.GOLD).sound(SoundType.COPPER).strength(0.35F, 0.35F).noOcclusion(),
                    BARE_GOLD));
    public static final DeferredBlock<Block> ENERGY_CABLE_COPPER = BLOCKS.registerBlock(
            "cable_copper",
            props -> new V2EnergyCableBlock(
                    props.mapColor(MapColor.COLOR_ORANGE).sound(SoundType.COPPER).strength(0.35F, 0.35F).noOcclusion(),
                    BARE_COPPER));
    public static final DeferredBlock<Block> ENERGY_CABLE_SILVER = BLOCKS.registerBlock(
            "cable_silver",
            props -> new V2EnergyCableBlock(
                    props.mapColor(MapColor.QUARTZ).sound(SoundType.COPPER).strength(0.35F, 0.35F).noOcclusion(),
                    BARE_SILVER));

    // ── Insulated energy cables ───────────────────────────────────────────────
    public static final DeferredBlock<Block> ENERGY_CABLE_NICKEL_INSULATED = BLOCKS.registerBlock(
            "cable_nickel_insulated",
            props -> new V2EnergyCableBlock(
                    props.mapColor(MapColor.STONE).sound(SoundType.COPPER).strength(0.35F, 0.35F).noOcclusion(),
                    INSULATED_NICKEL));
    /**
     * Insulated cables use the same V2EnergyCableBlock class as the bare ones, with only the stats
     * object differing. That is why isInsulatedEnergyCable compares holders rather than testing
     * the block's class.
     */
    public static final DeferredBlock<Block> ENERGY_CABLE_ALUMINUM_INSULATED = BLOCKS.registerBlock(
            "cable_aluminum_insulated",
            props -> new V2EnergyCableBlock(
                    props.mapColor(MapColor.METAL).sound(SoundType.COPPER).strength(0.35F, 0.35F).noOcclusion(),
                    INSULATED_ALUMINUM));
    public static final DeferredBlock<Block> ENERGY_CABLE_GOLD_INSULATED = BLOCKS.registerBlock(
            "cable_gold_insulated",
            props -> new V2EnergyCableBlock(
                    props.mapColor(MapColor.GOLD).sound(SoundType.COPPER).strength(0.35F, 0.35F).noOcclusion(),
                    INSULATED_GOLD));
    public static final DeferredBlock<Block> ENERGY_CABLE_COPPER_INSULATED = BLOCKS.registerBlock(
            "cable_copper_insulated",
            props -> new V2EnergyCableBlock(
                    props.mapColor(MapColor.COLOR_ORANGE).sound(SoundType.COPPER).strength(0.35F, 0.35F).noOcclusion(),
                    INSULATED_COPPER));
    public static final DeferredBlock<Block> ENERGY_CABLE_SILVER_INSULATED = BLOCKS.registerBlock(
            "cable_silver_insulated",
            props -> new V2EnergyCableBlock(
                    props.mapColor(MapColor.QUARTZ).sound(SoundType.COPPER).strength(0.35F, 0.35F).noOcclusion(),
                    INSULATED_SILVER));

    /**
     * Order matters: bareEnergyCableTierIndex returns a position in this list, so 0 is nickel and
     * 4 is silver. The item and fluid pipe integer arguments follow the same metal order.
     */
    public static final List<DeferredBlock<Block>> ENERGY_CABLES = List.of(
            ENERGY_CABLE_NICKEL,
            ENERGY_CABLE_ALUMINUM,
            ENERGY_CABLE_GOLD,
            ENERGY_CABLE_COPPER,
            ENERGY_CABLE_SILVER);

    /**
     * Same metal order as ENERGY_CABLES, so an index from insulatedEnergyCableTierIndex names the
     * same metal as the matching bare index.
     */
    public static final List<DeferredBlock<Block>> ENERGY_CABLES_INSULATED = List.of(
            ENERGY_CABLE_NICKEL_INSULATED,
            ENERGY_CABLE_ALUMINUM_INSULATED,
            ENERGY_CABLE_GOLD_INSULATED,
            ENERGY_CABLE_COPPER_INSULATED,
            ENERGY_CABLE_SILVER_INSULATED);

    /**
     * Bare cables come first, then insulated ones: ten holders, positions 0 to 4 bare and 5 to 9
     * insulated, in a list that cannot be modified.
     */
    public static final List<DeferredBlock<Block>> ALL_ENERGY_CABLES = Stream
            .concat(ENERGY_CABLES.stream(), ENERGY_CABLES_INSULATED.stream())
            .toList();

    /**
     * Linear scan over the five insulated holders, comparing by reference. Each get() needs the
     * block to be registered, so call this only after registration. Returns false for bare cables,
     * solar cables and null.
     */
    public static boolean isInsulatedEnergyCable(Block block) {
        for (DeferredBlock<Block> d : ENERGY_CABLES_INSULATED) {
            // Reference equality works because each registered block is one shared instance.
            if (d.get() == block) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests the class, not a holder, so any SolarCableBlock instance passes, including instances
     * of subclasses.
     */
    public static boolean isSolarCable(Block block) {
        return block instanceof SolarCableBlock;
    }

    /**
     * Reads BARE_SOLAR_CABLE, which is declared further down. That is fine because the field is
     * read when the method runs, after class initialisation has finished.
     */
    public static boolean isBareSolarCable(Block block) {
        return BARE_SOLAR_CABLE.get() == block;
    }

    public static boolean isBareCable(Block block) {
        // True for the five bare energy cables and the bare solar cable. The insulated solar cable
        // and every insulated energy cable give false.
        return bareEnergyCableTierIndex(block) >= 0 || isBareSolarCable(block);
    }

    /**
     * Returns the block's position in ENERGY_CABLES_INSULATED, from 0 for nickel to 4 for silver,
     * or -1 when it is not an insulated energy cable. For example, the insulated gold cable gives
     * 2.
     */
    public static int insulatedEnergyCableTierIndex(Block block) {
        for (int i = 0; i < ENERGY_CABLES_INSULATED.size(); i++) {
            if (ENERGY_CABLES_INSULATED.get(i).get() == block) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the position in ENERGY_CABLES, or -1. For example, bare copper gives 3; isBareCable
     * tests for a non-negative result.
     */
    public static int bareEnergyCableTierIndex(Block block) {
        for (int i = 0; i < ENERGY_CABLES.size(); i++) {
            if (ENERGY_CABLES.get(i).get() == block) {
                return i;
            }
        }
        return -1;
    }

    // ── Battery ────────────────────────────────────────────────────────────────
    public static final DeferredBlock<Block> BATTERY_T1 = BLOCKS.registerBlock(
            "battery_t1",
            properties -> new BatteryBlock(
                    properties.mapColor(MapColor.COLOR_LIGHT_GRAY).strength(3.5F).sound(SoundType.METAL),
                    BatteryTier.T1));

    /**
     * All three batteries use the BatteryBlock class and are told apart by the BatteryTier
     * argument. Hardness rises from 3.5 to 4.0 to 4.5 as the map colour darkens.
     */
    public static final DeferredBlock<Block> BATTERY_T2 = BLOCKS.registerBlock(
            "battery_t2",
            properties -> new BatteryBlock(
                    properties.mapColor(MapColor.COLOR_GRAY).strength(4.0F).sound(SoundType.METAL),
                    BatteryTier.T2));

    public static final DeferredBlock<Block> BATTERY_T3 = BLOCKS.registerBlock(
            "battery_t3",
            properties -> new BatteryBlock(
                    properties.mapColor(MapColor.COLOR_BLACK).strength(4.5F).sound(SoundType.METAL),
                    BatteryTier.T3));

    /**
     * Ordered T1, T2, T3.
     */
    public static final List<DeferredBlock<Block>> BATTERIES = List.of(BATTERY_T1, BATTERY_T2, BATTERY_T3);

    // ── Monitor / Meter ────────────────────────────────────────────────────────
    public static final DeferredBlock<Block> ENERGY_MONITOR = BLOCKS.registerBlock(
            "energy_monitor",
            properties -> new EnergyMonitorBlock(properties
                    .mapColor(MapColor.COLOR_BLACK).strength(2.5F).sound(SoundType.METAL).noOcclusion()));

    /**
     * The energy_meter id is built from EnergyRelayCableBlock, with cable-like strength 0.4 and no
     * occlusion. The energy_relay_cable alias at the top resolves to this entry.
     */
    public static final DeferredBlock<Block> ENERGY_METER = BLOCKS.registerBlock(
            "energy_meter",
            properties -> new EnergyRelayCableBlock(properties
                    .mapColor(MapColor.COLOR_CYAN).strength(0.4F, 0.4F).sound(SoundType.COPPER).noOcclusion()));

    // ── Creative energy generator ──────────────────────────────────────────────
    public static final DeferredBlock<Block> CREATIVE_ENERGY_GENERATOR = BLOCKS.registerBlock(
            "creative_generator",
            properties -> new SimpleEntityBlock(
                    properties.mapColor(MapColor.COLOR_PURPLE).strength(1.5F).sound(SoundType.METAL),
                    CreativeEnergyGeneratorBlockEntity::new));

    // ── Fluid tanks ───────────────────────────────────────────────────────────
    public static final DeferredBlock<Block> CREATIVE_FLUID_TANK = BLOCKS.registerBlock(
            "creative_fluid_tank",
            properties -> new CreativeFluidTankBlock(properties
                    .mapColor(MapColor.COLOR_LIGHT_BLUE).strength(1.5F).sound(SoundType.METAL).noOcclusion()));

    /**
     * All three tank tiers use one class and identical glass-like properties, with only the
     * FluidTankTier differing. MapColor.NONE leaves them blank on maps. The creative tank above
     * uses its own class and is not in FLUID_TANKS.
     */
    public static final DeferredBlock<Block> BASIC_FLUID_TANK = BLOCKS.registerBlock(
            "basic_fluid_tank",
            properties -> new BasicFluidTankBlock(
                    properties.mapColor(MapColor.NONE).strength(0.5F).sound(SoundType.GLASS).noOcclusion(),
                    FluidTankTier.BASIC));

    public static final DeferredBlock<Block> ADVANCED_FLUID_TANK = BLOCKS.registerBlock(
            "advanced_fluid_tank",
            properties -> new BasicFluidTankBlock(
                    properties.mapColor(MapColor.NONE).strength(0.5F).sound(SoundType.GLASS).noOcclusion(),
                    FluidTankTier.ADVANCED));

    public static final DeferredBlock<Block> EXTREME_FLUID_TANK = BLOCKS.registerBlock(
            "extreme_fluid_tank",
            properties -> new BasicFluidTankBlock(
                    properties.mapColor(MapColor.NONE).strength(0.5F).sound(SoundType.GLASS).noOcclusion(),
                    FluidTankTier.EXTREME));

    /**
     * Excludes the creative tank. Ordered basic, advanced, extreme.
     */
    public static final List<DeferredBlock<Block>> FLUID_TANKS = List.of(
            BASIC_FLUID_TANK, ADVANCED_FLUID_TANK, EXTREME_FLUID_TANK);

    // ── Bare item pipes ───────────────────────────────────────────────────────
    public static final DeferredBlock<Block> ITEM_PIPE_NICKEL = BLOCKS.registerBlock(
            "item_pipe_nickel",
            properties -> new V2ItemPipeBlock(
                    properties.mapColor(MapColor.STONE).sound(SoundType.BAMBOO_WOOD).strength(0.35F, 0.35F).noOcclusion(),
                    0));
    /**
     * Item pipes use bamboo wood sound and integer arguments 0 to 4 in the nickel-to-silver order
     * of the cable lists.
     */
    public static final DeferredBlock<Block> ITEM_PIPE_ALUMINUM = BLOCKS.registerBlock(
            "item_pipe_aluminum",
            properties -> new V2ItemPipeBlock(
                    properties.mapColor(MapColor.METAL).sound(SoundType.BAMBOO_WOOD).strength(0.35F, 0.35F).noOcclusion(),
                    1));
    public static final DeferredBlock<Block> ITEM_PIPE_GOLD = BLOCKS.registerBlock(
            "item_pipe_gold",
            properties -> new V2ItemPipeBlock(
                    properties.mapColor(MapColor.GOLD).sound(SoundType.BAMBOO_WOOD).strength(0.35F, 0.35F).noOcclusion(),
                    2));
    public static final DeferredBlock<Block> ITEM_PIPE_COPPER = BLOCKS.registerBlock(
            "item_pipe_copper",
            properties -> new V2ItemPipeBlock(
                    properties.mapColor(MapColor.COLOR_ORANGE).sound(SoundType.BAMBOO_WOOD).strength(0.35F, 0.35F).noOcclusion(),
                    3));
    public static final DeferredBlock<Block> ITEM_PIPE_SILVER = BLOCKS.registerBlock(
            "item_pipe_silver",
            properties -> new V2ItemPipeBlock(
                    properties.mapColor(MapColor.QUARTZ).sound(SoundType.BAMBOO_WOOD).strength(0.35F, 0.35F).noOcclusion(),
                    4));

    /**
     * A pipe's position in this list equals the integer passed to its constructor, for example 3
     * for copper.
     */
    public static final List<DeferredBlock<Block>> ITEM_PIPES = List.of(
            ITEM_PIPE_NICKEL, ITEM_PIPE_ALUMINUM, ITEM_PIPE_GOLD, ITEM_PIPE_COPPER, ITEM_PIPE_SILVER);

    // ── Bare fluid pipes ──────────────────────────────────────────────────────
    public static final DeferredBlock<Block> FLUID_PIPE_NICKEL = BLOCKS.registerBlock(
            "fluid_pipe_nickel",
            properties -> new V2FluidPipeBlock(
                    properties.mapColor(MapColor.STONE).sound(SoundType.COPPER).strength(0.35F, 0.35F).noOcclusion(),
                    0));
    /**
     * Fluid pipes mirror the item pipes but use copper sound. Their integer arguments again run 0
     * to 4 from nickel to silver.
     */
    public static final DeferredBlock<Block> FLUID_PIPE_ALUMINUM = BLOCKS.registerBlock(
            "fluid_pipe_aluminum",
            properties -> new V2FluidPipeBlock(
                    properties.mapColor(MapColor.METAL).sound(SoundType.COPPER).strength(0.35F, 0.35F).noOcclusion(),
                    1));
    public static final DeferredBlock<Block> FLUID_PIPE_GOLD = BLOCKS.registerBlock(
            "fluid_pipe_gold",
            properties -> new V2FluidPipeBlock(
                    properties.mapColor(MapColor.GOLD).sound(SoundType.COPPER).strength(0.35F, 0.35F).noOcclusion(),
                    2));
    public static final DeferredBlock<Block> FLUID_PIPE_COPPER = BLOCKS.registerBlock(
            "fluid_pipe_copper",
            properties -> new V2FluidPipeBlock(
                    properties.mapColor(MapColor.COLOR_ORANGE).sound(SoundType.COPPER).strength(0.35F, 0.35F).noOcclusion(),
                    3));
    public static final DeferredBlock<Block> FLUID_PIPE_SILVER = BLOCKS.registerBlock(
            "fluid_pipe_silver",
            properties -> new V2FluidPipeBlock(
                    properties.mapColor(MapColor.QUARTZ).sound(SoundType.COPPER).strength(0.35F, 0.35F).noOcclusion(),
                    4));

    /**
     * Index equals the constructor integer, as in ITEM_PIPES.
     */
    public static final List<DeferredBlock<Block>> FLUID_PIPES = List.of(
            FLUID_PIPE_NICKEL, FLUID_PIPE_ALUMINUM, FLUID_PIPE_GOLD, FLUID_PIPE_COPPER, FLUID_PIPE_SILVER);

    // ── Generation chain ───────────────────────────────────────────────────────
    public static final DeferredBlock<Block> STEAM_BOILER = BLOCKS.registerBlock(
            "steam_boiler",
            properties -> new SteamBoilerBlock(properties
                    .mapColor(MapColor.METAL).strength(5.0F, 6.0F).sound(SoundType.METAL)
                    .lightLevel(state -> 12)));

    /**
     * The boiler above gives light 12 in every state, because its light function ignores the
     * state. Two-argument strength here sets hardness 4.0 and explosion resistance 5.0.
     */
    public static final DeferredBlock<Block> STEAM_TURBINE = BLOCKS.registerBlock(
            "steam_turbine",
            properties -> new SteamTurbineBlock(properties
                    .mapColor(MapColor.METAL).strength(4.0F, 5.0F).sound(SoundType.IRON)));

    /**
     * Target of the steam_alternator alias added in the first static block.
     */
    public static final DeferredBlock<Block> ALTERNATOR = BLOCKS.registerBlock(
            "alternator",
            properties -> new AlternatorBlock(properties
                    .mapColor(MapColor.COLOR_LIGHT_BLUE).strength(4.5F, 5.0F).sound(SoundType.COPPER)));

    // ── Processing machines ────────────────────────────────────────────────────
    public static final DeferredBlock<Block> LITHOGRAPHY_MACHINE = BLOCKS.registerBlock(
            "lithography_machine",
            properties -> new LithographyMachineBlock(properties
                    .mapColor(MapColor.COLOR_PURPLE).strength(4.5F, 5.0F).sound(SoundType.METAL)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(LithographyMachineBlock.LIT) ? 9 : 0)));

    /**
     * The lithography machine above lights to 9 only while LIT is true and has no occlusion; the
     * press and the chamber set neither.
     */
    public static final DeferredBlock<Block> HYDRAULIC_PRESS = BLOCKS.registerBlock(
            "hydraulic_press",
            properties -> new HydraulicPressBlock(properties
                    .mapColor(MapColor.METAL).strength(4.5F, 5.0F).sound(SoundType.METAL)));

    public static final DeferredBlock<Block> CHEMICAL_TREATMENT_CHAMBER = BLOCKS.registerBlock(
            "chemical_treatment_chamber",
            properties -> new ChemicalTreatmentChamberBlock(properties
                    .mapColor(MapColor.METAL).strength(4.5F, 5.0F).sound(SoundType.METAL)));

    // ── Coal steam generator (main + extension) ───────────────────────────────
    public static final DeferredBlock<Block> COAL_STEAM_GENERATOR = BLOCKS.registerBlock(
            "coal_generator",
            properties -> new CoalSteamGeneratorBlock(properties
                    .mapColor(MapColor.COLOR_LIGHT_BLUE).strength(4.5F, 5.0F).sound(SoundType.COPPER)));

    /**
     * Same properties as the main generator plus no occlusion, so the game keeps drawing the faces
     * of blocks beside it.
     */
    public static final DeferredBlock<Block> COAL_STEAM_GENERATOR_EXTENSION = BLOCKS.registerBlock(
            "coal_generator_extension",
            properties -> new CoalSteamGeneratorExtensionBlock(properties
                    .mapColor(MapColor.COLOR_LIGHT_BLUE).strength(4.5F, 5.0F).sound(SoundType.COPPER)
                    .noOcclusion()));

    // ── Ore and rubber tree blocks, provided by BaseContent ───────────────────
    public static final Supplier<Block> SPODUMENE_ORE = () -> BaseContent.block("spodumene_ore");
    /**
     * Like SPODUMENE_ORE above, each of these six suppliers calls BaseContent.block on every
     * get(), so nothing here caches or registers the block. Their paths are the ones aliased in
     * the first static block.
     */
    public static final Supplier<Block> DEEPSLATE_SPODUMENE_ORE = () -> BaseContent.block("deepslate_spodumene_ore");
    public static final Supplier<Block> RUBBER_LOG = () -> BaseContent.block("rubber_log");
    public static final Supplier<Block> RUBBER_LOG_DRIP = () -> BaseContent.block("rubber_log_drip");
    public static final Supplier<Block> RUBBER_LEAVES = () -> BaseContent.block("rubber_leaves");
    public static final Supplier<Block> RUBBER_SAPLING = () -> BaseContent.block("rubber_sapling");

    // ── Laser Drill Controller ────────────────────────────────────────────────
    public static final DeferredBlock<Block> LASER_DRILL_CONTROLLER = BLOCKS.registerBlock(
            "laser_drill_controller",
            properties -> new LaserDrillControllerBlock(properties
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(5.0F, 6.0F)
                    .sound(SoundType.METAL)
            ));

    // ── Mineral Extractor ─────────────────────────────────────────────────────
    public static final DeferredBlock<Block> MINERAL_EXTRACTOR = BLOCKS.registerBlock(
            "mineral_extractor",
            properties -> new LaserDrillPartBlock(properties
                    .mapColor(MapColor.COLOR_BROWN)
                    .strength(5.0F, 6.0F)
                    .sound(SoundType.STONE)
            ));

    // ── Laser Focus: one block per dye color ──────────────────────────────────
    public static final EnumMap<DyeColor, DeferredBlock<Block>> COLORED_LASER_FOCUSES = new EnumMap<>(DyeColor.class);
    /**
     * Filled by the static block below in DyeColor.values() order. It remains a mutable ArrayList,
     * while ALL_LASER_FOCUSES is an immutable copy of it.
     */
    public static final List<DeferredBlock<Block>> COLORED_LASER_FOCUS_LIST = new ArrayList<>();
    static {
        // Registers one focus per dye colour, so the number of focuses follows the DyeColor enum.
        // The same holder goes into both the EnumMap and the list.
        for (DyeColor color : DyeColor.values()) {
            // For example, WHITE gives laser_focus_white, built from the colour's serialized name.
            String id = "laser_focus_" + color.getSerializedName();
            // The lambda captures this iteration's color, so each focus takes its own colour's map
            // colour. All focuses share strength 4.0 with resistance 5.0, amethyst sound and no
            // occlusion.
            DeferredBlock<Block> registered = BLOCKS.registerBlock(
                    id,
                    properties -> new LaserDrillPartBlock(properties
                            .mapColor(color.getMapColor())
                            .strength(4.0F, 5.0F)
                            .sound(SoundType.AMETHYST)
                            .noOcclusion()));
            // The EnumMap serves dyeColorForLaserFocus and defaultLaserFocus by colour; the list
            // keeps the iteration order.
            COLORED_LASER_FOCUSES.put(color, registered);
            COLORED_LASER_FOCUS_LIST.add(registered);
        }
    }
    /**
     * Must come after the static block. Static initialisers run in textual order, and a copy taken
     * earlier would freeze an empty list.
     */
    public static final List<DeferredBlock<Block>> ALL_LASER_FOCUSES = List.copyOf(COLORED_LASER_FOCUS_LIST);

    public static Block defaultLaserFocus() {
        // Looks up the WHITE key and calls get(), so it needs registration to be done.
        return COLORED_LASER_FOCUSES.get(DyeColor.WHITE).get();
    }

    /**
     * Reference comparison across every focus holder. The mineral extractor uses the same
     * LaserDrillPartBlock class but is not in this list, so it gives false.
     */
    public static boolean isLaserFocusBlock(Block block) {
        for (DeferredBlock<Block> focus : COLORED_LASER_FOCUS_LIST) {
            if (focus.get() == block) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the EnumMap entries and returns the key whose holder's block is this one. Gives empty
     * when nothing matches, including for null.
     */
    public static Optional<DyeColor> dyeColorForLaserFocus(Block block) {
        for (Map.Entry<DyeColor, DeferredBlock<Block>> entry : COLORED_LASER_FOCUSES.entrySet()) {
            if (entry.getValue().get() == block) {
                return Optional.of(entry.getKey());
            }
        }
        return Optional.empty();
    }

    // -1 when the block is not a laser focus
    public static int beamColorForLaserFocus(Block block) {
        // Maps a found dye to DyeColor.getTextureDiffuseColor. For a block that is not a focus,
        // the empty Optional falls through to orElse(-1).
        return dyeColorForLaserFocus(block).map(DyeColor::getTextureDiffuseColor).orElse(-1);
    }

    // ── Energy Stabilizer ─────────────────────────────────────────────────────
    public static final DeferredBlock<Block> ENERGY_STABILIZER = BLOCKS.registerBlock(
            "energy_stabilizer",
            properties -> new EnergyStabilizerBlock(properties
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .strength(4.5F, 6.0F)
                    .sound(SoundType.METAL)
            ));

    // ── Laser Drill Structure Blocks ──────────────────────────────────────────
    public static final DeferredBlock<Block> STRUCTURE_BLOCK_T1 = BLOCKS.registerBlock(
            "structure_block_t1",
            properties -> new LaserDrillStructureBlock(properties
                    .mapColor(MapColor.STONE)
                    .strength(8.0F, 12.0F)
                    .sound(SoundType.STONE)));
    /**
     * All four structure tiers share one class and identical properties: strength 8.0, resistance
     * 12.0 and stone sound. Only the registered id tells them apart, which is why
     * isLaserDrillStructureBlock compares holders.
     */
    public static final DeferredBlock<Block> STRUCTURE_BLOCK_T2 = BLOCKS.registerBlock(
            "structure_block_t2",
            properties -> new LaserDrillStructureBlock(properties
                    .mapColor(MapColor.STONE)
                    .strength(8.0F, 12.0F)
                    .sound(SoundType.STONE)));
    public static final DeferredBlock<Block> STRUCTURE_BLOCK_T3 = BLOCKS.registerBlock(
            "structure_block_t3",
            properties -> new LaserDrillStructureBlock(properties
                    .mapColor(MapColor.STONE)
                    .strength(8.0F, 12.0F)
                    .sound(SoundType.STONE)));
    public static final DeferredBlock<Block> STRUCTURE_BLOCK_T4 = BLOCKS.registerBlock(
            "structure_block_t4",
            properties -> new LaserDrillStructureBlock(properties
                    .mapColor(MapColor.STONE)
                    .strength(8.0F, 12.0F)
                    .sound(SoundType.STONE)));

    /**
     * Ordered T1 to T4. structureBlockForTier switches on the number directly rather than indexing
     * this list.
     */
    public static final List<DeferredBlock<Block>> LASER_DRILL_STRUCTURE_BLOCKS = List.of(
            STRUCTURE_BLOCK_T1, STRUCTURE_BLOCK_T2,
            STRUCTURE_BLOCK_T3, STRUCTURE_BLOCK_T4);

    // Unknown tiers fall back to tier 1
    public static Block structureBlockForTier(int tier) {
        // For example, 3 gives STRUCTURE_BLOCK_T3, while 1, 0, 5 and negative values all give
        // STRUCTURE_BLOCK_T1.
        return switch (tier) {
            case 2 -> STRUCTURE_BLOCK_T2.get();
            case 3 -> STRUCTURE_BLOCK_T3.get();
            case 4 -> STRUCTURE_BLOCK_T4.get();
            default -> STRUCTURE_BLOCK_T1.get();
        };
    }

    // ── Energy Conduit ────────────────────────────────────────────────────────
    public static final DeferredBlock<Block> ENERGY_CONDUIT = BLOCKS.registerBlock(
            "energy_conduit",
            properties -> new EnergyConduitBlock(properties
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(3.5F, 4.5F)
                    .sound(SoundType.COPPER)
            ));

    // ── Solar Generation Blocks ───────────────────────────────────────────────

    // Solar panels
    public static final DeferredBlock<Block> SOLAR_PANEL_BASIC = BLOCKS.registerBlock(
            "solar_panel_basic",
            props -> new SolarPanelBlock(
                    props.mapColor(MapColor.COLOR_YELLOW).strength(3.0F, 4.0F)
                            .sound(SoundType.COPPER).noOcclusion(),
                    SolarTier.BASIC));

    /**
     * Panels share one class and the same properties except map colour; the SolarTier argument is
     * the only other difference.
     */
    public static final DeferredBlock<Block> SOLAR_PANEL_ADVANCED = BLOCKS.registerBlock(
            "solar_panel_advanced",
            props -> new SolarPanelBlock(
                    props.mapColor(MapColor.GOLD).strength(3.0F, 4.0F)
                            .sound(SoundType.COPPER).noOcclusion(),
                    SolarTier.ADVANCED));

    public static final DeferredBlock<Block> SOLAR_PANEL_EXTREME = BLOCKS.registerBlock(
            "solar_panel_extreme",
            props -> new SolarPanelBlock(
                    props.mapColor(MapColor.COLOR_ORANGE).strength(3.0F, 4.0F)
                            .sound(SoundType.COPPER).noOcclusion(),
                    SolarTier.EXTREME));

    /**
     * Ordered basic, advanced, extreme.
     */
    public static final List<DeferredBlock<Block>> SOLAR_PANELS = List.of(
            SOLAR_PANEL_BASIC, SOLAR_PANEL_ADVANCED, SOLAR_PANEL_EXTREME);

    // Bare and insulated solar cables
    public static final DeferredBlock<Block> BARE_SOLAR_CABLE = BLOCKS.registerBlock(
            "bare_solar_cable",
            props -> new BareSolarCableBlock(
                    props.mapColor(MapColor.COLOR_YELLOW).strength(0.35F, 0.35F)
                            .sound(SoundType.COPPER).noOcclusion()));

    /**
     * The insulated solar cable is a SolarCableBlock, so isSolarCable accepts it. The bare one
     * above is a BareSolarCableBlock and is the block isBareSolarCable matches by reference.
     */
    public static final DeferredBlock<Block> INSULATED_SOLAR_CABLE = BLOCKS.registerBlock(
            "insulated_solar_cable",
            props -> new SolarCableBlock(
                    props.mapColor(MapColor.COLOR_YELLOW).strength(0.35F, 0.35F)
                            .sound(SoundType.COPPER).noOcclusion()));

    // Solar transformers
    public static final DeferredBlock<Block> SOLAR_TRANSFORMER_BASIC = BLOCKS.registerBlock(
            "solar_transformer_basic",
            props -> new SolarTransformerBlock(
                    props.mapColor(MapColor.COLOR_YELLOW).strength(4.0F, 5.0F)
                            .sound(SoundType.METAL).noOcclusion(),
                    SolarTier.BASIC));

    /**
     * Transformers use the same SolarTier values and map colours as the panels of matching tier:
     * yellow for basic, gold for advanced, orange for extreme.
     */
    public static final DeferredBlock<Block> SOLAR_TRANSFORMER_ADVANCED = BLOCKS.registerBlock(
            "solar_transformer_advanced",
            props -> new SolarTransformerBlock(
                    props.mapColor(MapColor.GOLD).strength(4.0F, 5.0F)
                            .sound(SoundType.METAL).noOcclusion(),
                    SolarTier.ADVANCED));

    public static final DeferredBlock<Block> SOLAR_TRANSFORMER_EXTREME = BLOCKS.registerBlock(
            "solar_transformer_extreme",
            props -> new SolarTransformerBlock(
                    props.mapColor(MapColor.COLOR_ORANGE).strength(4.0F, 5.0F)
                            .sound(SoundType.METAL).noOcclusion(),
                    SolarTier.EXTREME));

    /**
     * Ordered basic, advanced, extreme, matching SOLAR_PANELS.
     */
    public static final List<DeferredBlock<Block>> SOLAR_TRANSFORMERS = List.of(
            SOLAR_TRANSFORMER_BASIC, SOLAR_TRANSFORMER_ADVANCED, SOLAR_TRANSFORMER_EXTREME);

    /**
     * Reference scan over the four structure holders. Gives false for any other block and for
     * null.
     */
    public static boolean isLaserDrillStructureBlock(Block block) {
        for (DeferredBlock<Block> registered : LASER_DRILL_STRUCTURE_BLOCKS) {
            if (registered.get() == block) {
                return true;
            }
        }
        return false;
    }

    // ── Wind Generation Blocks ────────────────────────────────────────────────

    // Turbine mast
    public static final DeferredBlock<Block> WIND_TURBINE_MAST = BLOCKS.registerBlock(
            "wind_turbine_mast",
            props -> new WindTurbineMastBlock(
                    props.mapColor(MapColor.COLOR_LIGHT_GRAY).strength(3.5F, 4.5F)
                            .sound(SoundType.METAL).noOcclusion()
                            .pushReaction(PushReaction.IMMOVEABLE),
                    MastTaperProfile.TAPER_3_15));

    /**
     * Holds just the one mast, which is registered above with PushReaction.IMMOVEABLE so pistons
     * cannot move it, and with the MastTaperProfile passed at construction.
     */
    public static final List<DeferredBlock<Block>> WIND_TURBINE_MASTS = List.of(
            WIND_TURBINE_MAST);

    // Mast extension
    public static final DeferredBlock<Block> WIND_TURBINE_MAST_EXTENSION = BLOCKS.registerBlock(
            "wind_turbine_mast_extension",
            props -> new WindTurbineMastExtensionBlock(
                    props.mapColor(MapColor.COLOR_LIGHT_GRAY).strength(3.5F, 4.5F)
                            .sound(SoundType.METAL).noOcclusion()
                            .pushReaction(PushReaction.IMMOVEABLE)));

    // Turbine nacelles
    public static final DeferredBlock<Block> WIND_TURBINE_NACELLE_BASIC = BLOCKS.registerBlock(
            "wind_turbine_nacelle_basic",
            props -> new WindTurbineNacelleBlock(
                    props.mapColor(MapColor.COLOR_LIGHT_GRAY).strength(4.0F, 5.0F)
                            .sound(SoundType.METAL).noOcclusion()
                            .pushReaction(PushReaction.IMMOVEABLE),
                    WindTier.BASIC));

    /**
     * Every wind block here is immovable by pistons. Nacelle tiers differ by WindTier, by map
     * colour and, for extreme only, by strength 4.5 with resistance 5.5.
     */
    public static final DeferredBlock<Block> WIND_TURBINE_NACELLE_ADVANCED = BLOCKS.registerBlock(
            "wind_turbine_nacelle_advanced",
            props -> new WindTurbineNacelleBlock(
                    props.mapColor(MapColor.METAL).strength(4.0F, 5.0F)
                            .sound(SoundType.METAL).noOcclusion()
                            .pushReaction(PushReaction.IMMOVEABLE),
                    WindTier.ADVANCED));

    public static final DeferredBlock<Block> WIND_TURBINE_NACELLE_EXTREME = BLOCKS.registerBlock(
            "wind_turbine_nacelle_extreme",
            props -> new WindTurbineNacelleBlock(
                    props.mapColor(MapColor.COLOR_BLACK).strength(4.5F, 5.5F)
                            .sound(SoundType.METAL).noOcclusion()
                            .pushReaction(PushReaction.IMMOVEABLE),
                    WindTier.EXTREME));

    /**
     * Ordered basic, advanced, extreme.
     */
    public static final List<DeferredBlock<Block>> WIND_TURBINE_NACELLES = List.of(
            WIND_TURBINE_NACELLE_BASIC, WIND_TURBINE_NACELLE_ADVANCED, WIND_TURBINE_NACELLE_EXTREME);

    // Nacelle extension
    public static final DeferredBlock<Block> WIND_TURBINE_NACELLE_EXTENSION = BLOCKS.registerBlock(
            "wind_turbine_nacelle_extension",
            props -> new WindTurbineNacelleExtensionBlock(
                    props.mapColor(MapColor.COLOR_LIGHT_GRAY).strength(4.0F, 5.0F)
                            .sound(SoundType.METAL).noOcclusion()
                            .pushReaction(PushReaction.IMMOVEABLE)));

    // ── Resin Cauldron ──────────────────────────────────────────────────────
    public static final DeferredBlock<ResinCauldronBlock> RESIN_CAULDRON = BLOCKS.registerBlock(
            "resin_cauldron",
            props -> new ResinCauldronBlock(props
                    .mapColor(MapColor.METAL)
                    .strength(2.0F)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()));

    /**
     * Blocks instantiation, since every member is static. The resin cauldron above is the only
     * holder typed with its concrete class, so callers get a ResinCauldronBlock without a cast.
     * Its requiresCorrectToolForDrops means it drops nothing unless mined with a suitable tool.
     */
    private ModBlocks() {
    }
}
