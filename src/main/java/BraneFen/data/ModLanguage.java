/*
 * Generates the mod's language file as a NeoForge data-generation provider. The constructor fixes
 * the namespace and locale. The single override feeds key-and-text pairs to the inherited add
 * methods, and the base class collects them and writes them out as one lang JSON file. Block and
 * item names are keyed through their registered objects, while screen, chat, tooltip, Jade and JEI
 * strings use literal keys. Two loops build families of entries: one per dye colour through the
 * capitalize helper, and one per laser drill tier. The text never depends on the locale argument,
 * so every locale built from this class receives the same English strings.
 */
package BraneFen.data;

import BraneFen.registry.ModBlocks;
import BraneFen.registry.ModItems;

import net.minecraft.data.PackOutput;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.data.LanguageProvider;

/**
 * Each add call defines exactly one key. The NeoForge base provider throws if the same key is
 * added twice, so a new entry must not reuse any key already present, including the keys derived
 * from blocks and items.
 */
public class ModLanguage extends LanguageProvider {
    /**
     * The locale only selects the output file, for example en_us. Nothing below reads it, so
     * building this provider for two locales yields two files with identical text.
     */
    public ModLanguage(PackOutput output, String locale) {
        // The second argument is the mod id, which places the generated file under the lang folder
        // of the electrical_power assets namespace.
        super(output, "electrical_power", locale);
    }

    /**
     * Called by the base provider when the data generator runs. The calls are independent, so
     * entries can be reordered freely; only key uniqueness matters.
     */
    @Override
    protected void addTranslations() {
        // A literal key must match, character for character, the key the runtime code looks up.
        // Nothing ties the two together at compile time, and a mismatch shows the raw key in game.
        add("itemGroup.electrical_power.main", "Electrical Power");
        // One format argument, the resin amount. It is substituted where %s appears, and the mB
        // unit is part of the fixed text.
        add("message.electrical_power.cauldron_resin", "Cauldron resin: %s mB (drop paper on the cauldron to soak)");
        // Two arguments, the stored amount then the capacity; for example, 250 and 1000 give
        // "Resin: 250 / 1000 mB".
        add("message.electrical_power.jade.resin_cauldron.resin", "Resin: %s / %s mB");
        add("message.electrical_power.jade.resin_cauldron.soaking", "Paper soaking: %s");
        add("message.electrical_power.jade.resin_cauldron.ready", "Ready (click empty hand): %s");
        // Jade reads plugin option labels from keys shaped
        // config.jade.plugin_<namespace>.<option>, so this names the resin cauldron toggle in
        // Jade's settings screen.
        add("config.jade.plugin_electrical_power.resin_cauldron", "Resin Cauldron");
        add("jei.electrical_power.category.resin_cauldron", "Resin Cauldron");
        // The 100 mB and 60 second figures are plain words inside the string, not format
        // arguments. They stay exactly as written whatever amounts the game actually uses, so any
        // change to them has to be typed here.
        add("jei.electrical_power.resin_cauldron.info", "Fill a resin cauldron with resin (bucket or pipes), drop paper on top to soak it, then retrieve resin-impregnated paper with an empty hand when ready. Each paper uses 100 mB of resin and takes about 60 seconds.");
        // Shown in chat without arguments, so the message cannot name the missing or wrong part.
        add("message.electrical_power.laser_drill.incomplete", "Laser Drill structure is incomplete or incorrect.");
        // The block overload of add takes the key from the block's description id, so no literal
        // key appears here. The key follows the block's registry name, and renaming the block
        // moves its translation automatically.
        add(ModBlocks.ELECTRIC_FURNACE.get(), "Electrical Furnace");
        add(ModBlocks.CRUSHER.get(), "Electrical Crusher");
        add(ModBlocks.ROLLING_MACHINE.get(), "Rolling Machine");
        add(ModBlocks.CABLE_EXTRUDER.get(), "Cable Extruder");
        add(ModBlocks.TREE_EXTRACTOR.get(), "Tree Extractor");
        add(ModBlocks.LASER_DRILL_CONTROLLER.get(), "Laser Drill Controller");
        add(ModBlocks.MINERAL_EXTRACTOR.get(), "Mineral Extractor");
        // One entry for each of the sixteen vanilla dye colours, each block looked up in
        // COLORED_LASER_FOCUSES by its colour.
        for (DyeColor color : DyeColor.values()) {
            Block block = ModBlocks.COLORED_LASER_FOCUSES.get(color).get();
            // Serialized colour names use underscores, which become spaces before the first letter
            // is raised. For example, light_blue becomes "light blue", then "Light blue Laser
            // Focus". Only the first word is capitalized, unlike the title-cased fixed names
            // around it.
            add(block, capitalize(color.getSerializedName().replace('_', ' ')) + " Laser Focus");
        }
        add(ModBlocks.ENERGY_STABILIZER.get(), "Energy Stabilizer");
        add(ModBlocks.STRUCTURE_BLOCK_T1.get(), "Structure Block Tier 1");
        add(ModBlocks.STRUCTURE_BLOCK_T2.get(), "Structure Block Tier 2");
        add(ModBlocks.STRUCTURE_BLOCK_T3.get(), "Structure Block Tier 3");
        add(ModBlocks.STRUCTURE_BLOCK_T4.get(), "Structure Block Tier 4");
        add(ModBlocks.ENERGY_CONDUIT.get(), "Energy Conduit");
        add(ModBlocks.SOLAR_PANEL_BASIC.get(), "Basic Solar Panel");
        add(ModBlocks.SOLAR_PANEL_ADVANCED.get(), "Advanced Solar Panel");
        add(ModBlocks.SOLAR_PANEL_EXTREME.get(), "Extreme Solar Panel");
        add(ModBlocks.INSULATED_SOLAR_CABLE.get(), "Insulated Solar Cable");
        add(ModBlocks.SOLAR_TRANSFORMER_BASIC.get(), "Basic Solar Transformer");
        add(ModBlocks.SOLAR_TRANSFORMER_ADVANCED.get(), "Advanced Solar Transformer");
        add(ModBlocks.SOLAR_TRANSFORMER_EXTREME.get(), "Extreme Solar Transformer");
        add(ModBlocks.WIND_TURBINE_MAST.get(), "Wind Turbine Mast");
        add(ModBlocks.WIND_TURBINE_NACELLE_BASIC.get(), "Basic Wind Turbine Nacelle");
        add(ModBlocks.WIND_TURBINE_NACELLE_ADVANCED.get(), "Advanced Wind Turbine Nacelle");
        add(ModBlocks.WIND_TURBINE_NACELLE_EXTREME.get(), "Extreme Wind Turbine Nacelle");
        add(ModBlocks.WIND_TURBINE_MAST_EXTENSION.get(), "Wind Turbine Mast Extension");
        add(ModBlocks.WIND_TURBINE_NACELLE_EXTENSION.get(), "Wind Turbine Nacelle Extension");
        // Items go through the Item overload of add, which keys them by description id exactly as
        // blocks are keyed.
        add(ModItems.WIND_MAP.get(), "Wind Map");
        // This screen title key is separate from the Wind Map item's description key added just
        // above, so the two entries do not collide even though both read "Wind Map".
        add("gui.electrical_power.wind_turbine", "Wind Turbine");
        add("gui.electrical_power.wind_turbine.active", "Structure valid");
        add("gui.electrical_power.wind_turbine.inactive", "Incomplete structure");
        // One argument, the turbine's output per tick. The FE/t unit is fixed text.
        add("gui.electrical_power.wind_turbine.production", "Output: %s FE/t");
        // %% is the format escape for a literal percent sign, so an argument of 35 displays as
        // "Wind: 35%".
        add("gui.electrical_power.wind_turbine.wind", "Wind: %s%%");
        // Three arguments: the current mast height, then the allowed minimum and maximum. With 40,
        // 35 and 45 it reads "Mast: 40 / 35–45". The en dash is a literal character stored as is.
        add("gui.electrical_power.wind_turbine.height", "Mast: %s / %s–%s");
        add("gui.electrical_power.wind_map", "Wind Map");
        // Same percent escaping as the turbine wind line; an argument of 12 gives "Wind: 12%".
        add("gui.electrical_power.wind_map.wind", "Wind: %s%%");
        add("gui.electrical_power.wind_map.biome", "Biome: %s");
        // Three coordinate arguments in X, Y, Z order, separated by two spaces each.
        add("gui.electrical_power.wind_map.position", "X %s  Y %s  Z %s");
        // The four wind intensity labels differ only in their last key segment: none, weak, medium
        // or strong. A lookup with any other suffix falls back to showing the raw key.
        add("gui.electrical_power.wind.intensity.none", "Calm");
        add("gui.electrical_power.wind.intensity.weak", "Weak");
        add("gui.electrical_power.wind.intensity.medium", "Medium");
        add("gui.electrical_power.wind.intensity.strong", "Strong");
        add("gui.electrical_power.wind_map.hint", "Red dot = you. Hover terrain to scout wind and biome.");
        // Five biome ratings ordered from worst to best, again selected purely by the final key
        // segment.
        add("gui.electrical_power.wind_biome_rating.very_bad", "Very bad");
        add("gui.electrical_power.wind_biome_rating.bad", "Bad");
        add("gui.electrical_power.wind_biome_rating.good", "Good");
        add("gui.electrical_power.wind_biome_rating.very_good", "Very good");
        add("gui.electrical_power.wind_biome_rating.perfect", "Perfect");
        // Arguments are the mast height, then the range minimum and maximum. For example, 38, 35
        // and 45 produce "Wind turbine online (38-block mast, range 35–45)."
        add("message.electrical_power.wind_turbine.activated", "Wind turbine online (%s-block mast, range %s–%s).");
        // Uses the same three-argument pattern as the activation message: measured height, then
        // minimum and maximum.
        add("message.electrical_power.wind_turbine.incomplete", "Incomplete structure — mast %s / %s–%s (solid-ground base + nacelle on top).");
        add("message.electrical_power.wind_turbine.need_masts", "Nacelle: mast %s / %s–%s. Click the top of the last mast of a complete column.");
        // With 30, 35 and 45 this reads "Mast too short: 30 / 35–45 blocks."
        add("message.electrical_power.wind_turbine.mast_too_short", "Mast too short: %s / %s–%s blocks. Keep building upward.");
        // With 48, 35 and 45 this reads "Mast too tall: 48 / 35–45 blocks."
        add("message.electrical_power.wind_turbine.mast_too_tall", "Mast too tall: %s / %s–%s blocks. Remove some mast blocks.");
        // Only two arguments, the lower and upper mast length, since no column height has been
        // measured yet.
        add("message.electrical_power.wind_turbine.need_mast_column", "Place the nacelle on top of a mast column (%s–%s blocks).");
        // The 35 to 45 block range, the 10–50% wind figure and the 100% at 45 blocks are fixed
        // text. They do not track the arguments passed to the turbine messages above, so both
        // places need editing if the range changes.
        add("jei.electrical_power.wind_turbine.info", "Build a 35 to 45-block mast (base on solid ground), then place a nacelle on top. Taller masts produce more (45 = 100% of the nacelle tier). The base is the controller: connect FE cables there. Wind grows with altitude (10–50% without weather). Near ocean, beach or river biomes, wind is stronger than inland. Rain and storms add extra wind. No wind underground or in caves. Output also scales with biome and clearance in front of the nacelle. Three nacelle tiers. Use the Wind Map to scout sites.");
        // Five bare cable names are followed by the same five metals in insulated form; each is
        // keyed from its own block.
        add(ModBlocks.ENERGY_CABLE_NICKEL.get(), "Bare Nickel Electrical Cable");
        add(ModBlocks.ENERGY_CABLE_ALUMINUM.get(), "Bare Aluminum Electrical Cable");
        add(ModBlocks.ENERGY_CABLE_GOLD.get(), "Bare Gold Electrical Cable");
        add(ModBlocks.ENERGY_CABLE_COPPER.get(), "Bare Copper Electrical Cable");
        add(ModBlocks.ENERGY_CABLE_SILVER.get(), "Bare Silver Electrical Cable");
        add(ModBlocks.ENERGY_CABLE_NICKEL_INSULATED.get(), "Insulated Nickel Electrical Cable");
        add(ModBlocks.ENERGY_CABLE_ALUMINUM_INSULATED.get(), "Insulated Aluminum Electrical Cable");
        add(ModBlocks.ENERGY_CABLE_GOLD_INSULATED.get(), "Insulated Gold Electrical Cable");
        add(ModBlocks.ENERGY_CABLE_COPPER_INSULATED.get(), "Insulated Copper Electrical Cable");
        add(ModBlocks.ENERGY_CABLE_SILVER_INSULATED.get(), "Insulated Silver Electrical Cable");
        // Block-keyed name; the creative generator's JEI description is added further down under a
        // literal key.
        add(ModBlocks.CREATIVE_ENERGY_GENERATOR.get(), "Electrical Creative Generator");
        add(ModBlocks.BATTERY_T1.get(), "Battery Tier 1");
        add(ModBlocks.BATTERY_T2.get(), "Battery Tier 2");
        add(ModBlocks.BATTERY_T3.get(), "Battery Tier 3");
        add(ModBlocks.ENERGY_MONITOR.get(), "Energy Monitor");
        add(ModBlocks.ENERGY_METER.get(), "Energy Meter");
        add(ModItems.ENERGY_MEMORY_CARD.get(), "Energy Memory Card");
        // Saved count then maximum; for example, 3 and 8 show "Meters saved: 3 / 8".
        add("item.electrical_power.energy_memory_card.tooltip_count", "Meters saved: %s / %s");
        add("gui.electrical_power.energy_monitor.no_card", "Insert a memory card");
        add("gui.electrical_power.energy_monitor.empty", "No meters on card");
        // Each of input, output and net takes the formatted amount, then the unit (FE/t or FE/s).
        add("gui.electrical_power.energy_monitor.input", "In: %s %s");
        add("gui.electrical_power.energy_monitor.output", "Out: %s %s");
        add("gui.electrical_power.energy_monitor.net", "Net: %s %s");
        // The argument is the vanilla On / Off text.
        add("gui.electrical_power.energy_monitor.show_totals", "Totals: %s");
        add("gui.electrical_power.energy_monitor.show_names", "Names: %s");
        add("gui.electrical_power.energy_monitor.sort.name", "Sort: name");
        add("gui.electrical_power.energy_monitor.sort.output", "Sort: output");
        add("gui.electrical_power.energy_monitor.sort.input", "Sort: input");
        add("gui.electrical_power.energy_monitor.theme", "Theme");
        add("gui.electrical_power.energy_monitor.font_scale", "Text size");
        add("gui.electrical_power.energy_monitor.card_slot", "Energy memory card");
        // Flow is a per-tick rate, while the total line below is an accumulated amount with no
        // per-tick unit.
        add("gui.electrical_power.energy_meter.flow", "Flow: %s FE/t");
        add("gui.electrical_power.energy_meter.total", "Total: %s FE");
        add("gui.electrical_power.energy_meter.mode", "Measure input (IN) or output (OUT)");
        add("gui.electrical_power.energy_meter.reset", "Reset");
        add("gui.electrical_power.energy_meter.reset.tooltip", "Reset the total counter");
        add("gui.electrical_power.energy_meter.rename", "Rename");
        add("gui.electrical_power.energy_meter.rename.tooltip", "Give the meter the name typed in the field");
        add("gui.electrical_power.energy_meter.name_hint", "Meter name");
        // Meter name then the card's new count; for example, "Main line" and 4 give "Meter added:
        // Main line (4 on card)". The removal message uses the same two arguments.
        add("message.electrical_power.energy_memory_card.meter_added", "Meter added: %s (%s on card)");
        add("message.electrical_power.energy_memory_card.meter_removed", "Meter removed: %s (%s on card)");
        add("message.electrical_power.energy_memory_card.meter_already", "Meter already on card: %s");
        add("message.electrical_power.energy_memory_card.meter_not_on_card", "Meter is not on this card");
        // One argument, the card's capacity.
        add("message.electrical_power.energy_memory_card.card_full", "Memory card full (%s max)");
        add("message.electrical_power.energy_meter.place_on_straight", "Place the energy meter on a straight energy cable segment.");
        add("message.electrical_power.energy_meter.straight_only", "Energy meter can only replace a straight cable (not a junction).");
        add("message.electrical_power.energy_meter.no_machine", "Energy meter cannot replace a cable connected to a machine.");
        add("message.electrical_power.energy_meter.removed", "Energy meter removed; cable restored.");
        // Stored energy then capacity, both in FE.
        add("gui.electrical_power.battery.stored", "Stored: %s / %s FE");
        add("gui.electrical_power.battery.input", "Input: %s FE/t");
        add("gui.electrical_power.battery.output", "Output: %s FE/t");
        add("gui.electrical_power.battery.members", "Blocks: %s");
        // The size rules here and the short hint on the next entry are plain text and must be
        // edited together if the allowed block counts change.
        add("jei.electrical_power.battery.info", "Stores FE. One block works alone. Above 2 blocks, only even counts work (2, 4, 6…). Capacity and transfer scale with block count. Max footprint 32×32×32.");
        add("gui.electrical_power.battery.incomplete", "Use 1, 2, 4, 6, 8…");
        // The four tank names are block keyed; the creative tank's usage note is a separate JEI
        // string further down.
        add(ModBlocks.CREATIVE_FLUID_TANK.get(), "Electrical Creative Fluid Tank");
        add(ModBlocks.BASIC_FLUID_TANK.get(), "Basic Fluid Tank");
        add(ModBlocks.ADVANCED_FLUID_TANK.get(), "Advanced Fluid Tank");
        add(ModBlocks.EXTREME_FLUID_TANK.get(), "Extreme Fluid Tank");
        // Item ducts and fluid pipes come in the same five metals, each type in its own block of
        // five entries.
        add(ModBlocks.ITEM_PIPE_NICKEL.get(), "Nickel Electrical Item Duct");
        add(ModBlocks.ITEM_PIPE_ALUMINUM.get(), "Aluminum Electrical Item Duct");
        add(ModBlocks.ITEM_PIPE_GOLD.get(), "Gold Electrical Item Duct");
        add(ModBlocks.ITEM_PIPE_COPPER.get(), "Copper Electrical Item Duct");
        add(ModBlocks.ITEM_PIPE_SILVER.get(), "Silver Electrical Item Duct");
        add(ModBlocks.FLUID_PIPE_NICKEL.get(), "Nickel Electrical Fluid Pipe");
        add(ModBlocks.FLUID_PIPE_ALUMINUM.get(), "Aluminum Electrical Fluid Pipe");
        add(ModBlocks.FLUID_PIPE_GOLD.get(), "Gold Electrical Fluid Pipe");
        add(ModBlocks.FLUID_PIPE_COPPER.get(), "Copper Electrical Fluid Pipe");
        add(ModBlocks.FLUID_PIPE_SILVER.get(), "Silver Electrical Fluid Pipe");
        add(ModBlocks.STEAM_BOILER.get(), "Steam Boiler");
        add(ModBlocks.STEAM_TURBINE.get(), "Steam Turbine");
        add(ModBlocks.ALTERNATOR.get(), "Alternator");
        add(ModBlocks.COAL_STEAM_GENERATOR.get(), "Coal Generator");
        add(ModBlocks.COAL_STEAM_GENERATOR_EXTENSION.get(), "Coal Generator Extension");
        add(ModBlocks.LITHOGRAPHY_MACHINE.get(), "Lithography Machine");
        add(ModBlocks.HYDRAULIC_PRESS.get(), "Hydraulic Press");
        add(ModBlocks.CHEMICAL_TREATMENT_CHAMBER.get(), "Chemical Treatment Chamber");
        add(ModBlocks.RESIN_CAULDRON.get(), "Resin Cauldron");
        // From here on, items are keyed through the Item overload, including the fluid buckets,
        // whose fluids are named separately under fluid_type keys.
        add(ModItems.SILICON_CARBIDE.get(), "Silicon Carbide");
        add(ModItems.SULFURIC_ACID_BUCKET.get(), "Sulfuric Acid Bucket");
        add(ModItems.DISTILLED_WATER_BUCKET.get(), "Distilled Water Bucket");
        add(ModItems.ELECTROLYTE_BUCKET.get(), "Electrolyte Bucket");
        add(ModBlocks.BARE_SOLAR_CABLE.get(), "Bare Solar Cable");
        add(ModItems.MASK_MINI.get(), "Mini Mask");
        add(ModItems.MASK_STANDARD.get(), "Standard Mask");
        add(ModItems.MASK_ULTRA.get(), "Ultra Mask");
        add(ModItems.MASK_EXTREME.get(), "Extreme Mask");
        add(ModItems.CABLE_SHAPE.get(), "Cable Shape");
        add(ModItems.PLATE_SHAPE.get(), "Plate Shape");
        add(ModItems.TRANSISTOR.get(), "Transistor");
        add(ModItems.EMPTY_PCB.get(), "Empty PCB");
        add(ModItems.PCB.get(), "PCB");
        add(ModItems.HAMMER.get(), "Hammer");
        add(ModItems.RESIN_IMPREGNATED_PAPER.get(), "Resin-Impregnated Paper");
        add(ModItems.IMPREGNATED_PAPER_BLOCK.get(), "Block of Impregnated Paper");
        add(ModItems.RUBBER_BUCKET.get(), "Liquid Rubber Bucket");
        add(ModItems.RESIN_BUCKET.get(), "Liquid Resin Bucket");
        add(ModItems.PROCESSOR_MICRO.get(), "Micro Processor");
        add(ModItems.PROCESSOR_MINI.get(), "Mini Processor");
        add(ModItems.PROCESSOR_STANDARD.get(), "Processor");
        add(ModItems.PROCESSOR_ULTRA.get(), "Ultra Processor");
        add(ModItems.PROCESSOR_EXTREME.get(), "Extreme Processor");
        add(ModItems.WIND_BLADE_T1.get(), "Wind Blade Tier 1");
        add(ModItems.WIND_BLADE_T2.get(), "Wind Blade Tier 2");
        add(ModItems.WIND_BLADE_T3.get(), "Wind Blade Tier 3");
        add(ModItems.FILTER_UPGRADE.get(), "Filter Upgrade");
        add(ModItems.FILTER_MEMORY_CARD.get(), "Filter Memory Card");
        add(ModItems.N_TYPE_WAFER.get(), "N-Type Wafer");
        add(ModItems.P_TYPE_WAFER.get(), "P-Type Wafer");
        add(ModItems.SOLAR_CELL.get(), "Solar Cell");
        add(ModItems.MASK_BLANK.get(), "Blank Mask");
        add(ModItems.PRECISION_CABLE_SHAPE.get(), "Precision Cable Shape");
        add(ModItems.PRECISION_WIRE_LAPIS.get(), "Lapis Precision Wire");
        add(ModItems.PRECISION_WIRE_COPPER.get(), "Copper Precision Wire");
        add(ModItems.PRECISION_WIRE_REDSTONE.get(), "Redstone Precision Wire");
        add(ModItems.PRECISION_WIRE_GOLD.get(), "Gold Precision Wire");
        add(ModItems.PRECISION_WIRE_DIAMOND.get(), "Diamond Precision Wire");
        add(ModItems.LED.get(), "LED");
        add(ModItems.RESISTOR_COIL.get(), "Resistor Coil");
        add(ModItems.GOLD_COIL.get(), "Gold Coil");
        add(ModItems.COPPER_COIL.get(), "Copper Coil");
        add(ModItems.SILVER_COIL.get(), "Silver Coil");
        add(ModItems.COIL.get(), "Coil");
        add(ModItems.TURBINE.get(), "Turbine");
        add(ModItems.GLASS_INSULATOR.get(), "Glass Insulator");
        add(ModItems.GLASS_FIBER.get(), "Glass Fiber");
        add(ModItems.BOUND_GLASS_FIBER.get(), "Bound Glass Fiber");
        add(ModItems.GLASS_INSULATOR_ASSEMBLY.get(), "Glass Insulator Assembly");
        add(ModItems.IRON_ROLLER.get(), "Iron Roller");
        add(ModItems.OPTICAL_REDUCTION_LENS.get(), "Optical Reduction Lens");
        add(ModItems.LENS.get(), "Lens");
        add(ModItems.ADVANCED_EMPTY_PCB.get(), "Advanced Empty PCB");
        add(ModItems.BASIC_PCB.get(), "Basic PCB");
        add(ModItems.ADVANCED_PCB.get(), "Advanced PCB");
        add(ModItems.UNREFINED_RESIN_MIXTURE_BUCKET.get(), "Unrefined Resin Mixture Bucket");
        add(ModItems.PHOTOSENSITIVE_RESIN_SUBSTRATE.get(), "Photosensitive Resin Substrate");
        // These tooltip formats take one argument each: a cable's rate per tick, a fluid pipe's
        // rate in mB per tick, and an item duct's interval in ticks, so 10 shows "1 item / 10 t".
        add("item.electrical_power.energy_cable.fe_per_tick", "%s FE/t");
        add("item.electrical_power.fluid_pipe.transfer", "%s mB/t");
        add("item.electrical_power.item_pipe.transfer", "1 item / %s t");
        add("item.electrical_power.processor.tier_bonuses", "Tier bonuses: \u00d7%s process speed, \u00d7%s FE/t cost");
        add("item.electrical_power.processor.min_tier_hint", "Higher tiers run faster and use more energy per tick. They satisfy any recipe that needs this tier or lower.");
        add("gui.electrical_power.processor_slot", "Processor");
        // The \n escape stores a real line break in the lang value, so the hint spans two lines
        // wherever the screen draws text line by line.
        add("gui.electrical_power.processor_required", "Insert a\nprocessor");
        // The datapack path and the Uses key binding are literal text inside the string and do not
        // change with actual bindings or file locations.
        add("jei.electrical_power.furnace.info", "Uses every vanilla minecraft:smelting recipe (same inputs and outputs as the Furnace). Powered by FE instead of item fuel; cooking time follows the recipe and machine tier. Requires a processor in the bottom slot: higher tiers process faster and cost more FE/t; some smelting recipes can require a minimum tier via data/electrical_power/smelting_processor_requirements.json. In JEI, use Uses (U) on this block to open Smelting, or browse Smelting to see this machine as a catalyst.");
        add("jei.electrical_power.crusher.info", "Uses NeoForge #c tags. Datapack crusher recipes take precedence. Otherwise: #c:ingots/* and raw tags \u2192 1\u00d7 first item in #c:dusts/<material>; #c:ores/* \u2192 2\u00d7 from #c:dusts/<material>, or 2 diamonds / 2 emeralds / 4 coal, or 4 redstone\u2013lapis\u2013glowstone dusts as appropriate. Requires a processor in the bottom slot. Recipes may set \"minimum_processor_tier\" (1\u20135). Recipes may define \"secondary_result\"; each finished cycle rolls for that extra output in the secondary slot. Base chance is 10% \u00d7 processor tier (1\u20135), max 100%. Optional \"secondary_chance\" multiplies that curve (default 1). With no datapack recipe, ores that resolve to 2\u00d7 dust from tags can still roll +1 of that dust in the secondary slot with the same processor odds.");
        // With arguments 10, 50 and 1, this reads "Bonus (secondary slot): 10%–50% per cycle
        // (processor tiers I–V; recipe multiplier ×1)". Those are the tier 1 and tier 5 chances
        // from the 10% per tier rule stated above.
        add("jei.electrical_power.crusher_secondary_chance_range", "Bonus (secondary slot): %s%%\u2013%s%% per cycle (processor tiers I\u2013V; recipe multiplier \u00d7%s)");
        add("jei.electrical_power.creative_generator.info", "Creative-only block that outputs FE to all sides.");
        add("jei.electrical_power.creative_fluid_tank.info", "Creative-only tank: right-click with a filled fluid bucket to choose the fluid; outputs that fluid to neighbors. Empty bucket clears the selection.");
        // The steam generator and lithography water lines share one format but use separate keys,
        // so either can be reworded without affecting the other.
        add("gui.electrical_power.steam_generator.water", "Water: %s / %s mB");
        add("gui.electrical_power.lithography.water", "Water: %s / %s mB");
        add("jei.electrical_power.category.crusher", "Electrical Crusher");
        add("jei.electrical_power.category.rolling", "Rolling Machine");
        add("jei.electrical_power.category.lithography", "Lithography");
        // One argument, the required processor tier.
        add("jei.electrical_power.minimum_processor", "Min. processor: %s");
        add("jei.electrical_power.category.hydraulic_press", "Hydraulic Press");
        add("jei.electrical_power.hydraulic_press.info", "Presses two ingredients into one output. Uses FE and a processor in the bottom slot (higher tier = faster, more FE/t). Recipes may set \"minimum_processor_tier\" (1\u20135). Datapack: type electrical_power:hydraulic_press under data/<namespace>/recipe/.");
        add("jei.electrical_power.category.chemical_treatment_chamber", "Chemical Treatment Chamber");
        add("jei.electrical_power.chemical_treatment_chamber.info", "Treats two ingredients chemically into one output. Uses FE and a processor in the bottom slot (higher tier = faster, more FE/t). Recipes may set \"minimum_processor_tier\" (1\u20135). Datapack: type electrical_power:chemical_treatment_chamber under data/<namespace>/recipe/.");
        add("jei.electrical_power.lithography.info", "Single block: fabricates processors from two ingredients. Effective lithography tier (1\u20135) comes from the processor in the machine slot\u2014insert a micro through extreme processor to unlock recipes by minimum_lithography_tier. Consumes water and FE each tick while running. Some recipes require a catalyst tier via minimum_catalyst_processor_tier (checked against the same processor slot). Datapack: type electrical_power:lithography under data/<namespace>/recipe/.");
        add("jei.electrical_power.rolling_machine.info", "Rolls metal ingots into bare electrical cables (aluminum, gold, copper, silver \u2014 not nickel). One ingot produces two cable blocks; uses FE. Requires a processor in the bottom slot (higher tier = faster, more FE/t). Recipes may set \"minimum_processor_tier\" (1\u20135).");
        add("jei.electrical_power.cable_extruder.info", "Insulates bare electrical cables with liquid rubber (150 mB per cable). Uses FE. Requires a processor in the bottom slot: higher tiers run faster and use more FE/t. Input cable on the left, output on the right; rubber via fluid pipes or rubber bucket on the block. Insulated cables are only made in this machine\u2014not on a crafting table.");
        add("jei.electrical_power.category.cable_extruder", "Cable Extruder");
        add("jei.electrical_power.steam_generator.jei_hint", "Build the steam multiblock: brick chimney column plus boiler, turbine, and alternator in a row (same facing). When valid, the boiler becomes the coal generator. Coal in the GUI; water by bucket or fluid pipes; outputs FE.");
        // NeoForge fluid types take their description key from fluid_type.<namespace>.<path>, so
        // these name the two fluids wherever a fluid's name is shown.
        add("fluid_type.electrical_power.rubber", "Liquid Rubber");
        add("fluid_type.electrical_power.resin", "Liquid Resin");
        // Elapsed ticks then total ticks for the current cable.
        add("gui.electrical_power.cable_extruder.progress", "Extrusion: %s / %s ticks");
        add("gui.electrical_power.cable_extruder.rubber", "Liquid rubber: %s / %s mB");
        add("gui.electrical_power.tree_extractor.fluid", "Fluid: %s / %s mB");
        // These two item names use literal keys instead of the Item overload, so each string must
        // equal the item's description id exactly.
        add("item.electrical_power.configurator", "Configurator");
        add("item.electrical_power.how_to_create_energy", "How to Create Energy");
        add("item.electrical_power.filter_memory_card.tooltip_empty", "Empty: save a pipe filter to this card");
        // One argument, inserted where the item to use is named.
        add("message.electrical_power.use_configurator_for_mode", "Use a %s to change this face's mode.");
        add("message.electrical_power.energy_conduit.straight_only", "The energy conduit only fits on a straight cable segment.");
        // Stored then capacity, both in FE, followed by the per-tick usage line.
        add("gui.electrical_power.energy_storage", "Energy: %s / %s FE");
        add("gui.electrical_power.energy_usage", "Usage: %s FE/t");
        add("gui.electrical_power.crusher.secondary_slot.title", "Secondary output");
        add("gui.electrical_power.crusher.secondary_slot.detail", "Bonus output rolled each finished cycle; higher processor tiers raise the chance.");
        add("gui.electrical_power.energy_monitor.no_power", "No power");
        // The tank keys cover amount and capacity, member count, and fluid name. The storage
        // tooltip repeats the amount pair without any label.
        add("gui.electrical_power.fluid_tank.stored", "Stored: %s / %s mB");
        add("gui.electrical_power.fluid_tank.incomplete", "Incomplete tank");
        add("gui.electrical_power.fluid_tank.members", "Tanks: %s");
        add("gui.electrical_power.fluid_tank.fluid", "Fluid: %s");
        add("gui.electrical_power.fluid_tank.empty", "Empty");
        add("gui.electrical_power.fluid_tank.storage_tooltip", "%s / %s mB");
        add("gui.electrical_power.io.title", "Side configuration");
        add("gui.electrical_power.io.multi_select_hint", "Shift-click to change several faces at once");
        add("gui.electrical_power.io.toggle", "Side configuration");
        add("gui.electrical_power.io.close", "Close");
        // On and off states are separate keys rather than one format with an argument, so the
        // screen picks the key that matches the current state.
        add("gui.electrical_power.io.auto_input_on", "Auto input: on");
        add("gui.electrical_power.io.auto_input_off", "Auto input: off");
        add("gui.electrical_power.io.auto_output_on", "Auto output: on");
        add("gui.electrical_power.io.auto_output_off", "Auto output: off");
        add("gui.electrical_power.io.ghost_hide", "Hide neighbouring blocks");
        add("gui.electrical_power.io.ghost_show", "Show neighbouring blocks");
        // Channel names: a second insert-only or extract-only slot gets its slot number as a
        // suffix (item_in_1, item_out_2).
        add("gui.electrical_power.io.channel.item_in", "Input");
        add("gui.electrical_power.io.channel.item_in_1", "Second input");
        add("gui.electrical_power.io.channel.item_out", "Output");
        add("gui.electrical_power.io.channel.item_out_2", "Secondary output");
        // The three fluid channels carry no slot-number suffix, unlike the item channels above.
        add("gui.electrical_power.io.channel.fluid", "Fluid");
        add("gui.electrical_power.io.channel.fluid_in", "Fluid input");
        add("gui.electrical_power.io.channel.fluid_out", "Fluid output");
        add("gui.electrical_power.redstone.title", "Redstone");
        // Three redstone modes: ignore the signal, run only with a signal, or run only without
        // one.
        add("gui.electrical_power.redstone.ignored", "Ignore redstone");
        add("gui.electrical_power.redstone.high", "Run with signal");
        add("gui.electrical_power.redstone.low", "Run without signal");
        add("gui.electrical_power.redstone.toggle", "Redstone control");
        add("gui.electrical_power.redstone.close", "Close");
        add("gui.electrical_power.pipe_filter.item", "Item filter");
        add("gui.electrical_power.pipe_filter.fluid", "Fluid filter");
        add("gui.electrical_power.pipe_filter.memory_slot", "Filter memory card");
        add("gui.electrical_power.pipe_filter.upgrade_slot", "Filter upgrade");
        add("gui.electrical_power.pipe_filter.slot_locked", "Insert a filter upgrade to unlock this slot");
        add("gui.electrical_power.pipe_filter.memory_need_card", "Put a filter memory card in the card slot first");
        add("gui.electrical_power.pipe_filter.memory_saved", "Filter saved to the card");
        add("gui.electrical_power.pipe_filter.memory_loaded", "Filter loaded from the card");
        add("gui.electrical_power.pipe_filter.memory_load_fail", "The card holds no filter for this pipe");
        add("gui.electrical_power.pipe_filter.need_fluid", "Hold a filled fluid container to set this slot");
        add("gui.electrical_power.pipe_filter.memory_load", "Load the filter from the card");
        add("gui.electrical_power.pipe_filter.memory_save", "Save the filter to the card");
        // Each filter mode label explains its matching rule in full, so the text doubles as the
        // button's description.
        add("gui.electrical_power.pipe_filter.mode.whitelist", "Whitelist: only matching items pass");
        add("gui.electrical_power.pipe_filter.mode.blacklist", "Blacklist: matching items are kept out");
        add("gui.electrical_power.pipe_filter.nbt.on", "Match item data: on");
        add("gui.electrical_power.pipe_filter.nbt.off", "Match item data: off");
        // Entry counts for a saved item filter and a saved fluid filter, one argument each.
        add("item.electrical_power.filter_memory_card.tooltip_item", "Item filter saved: %s entries");
        add("item.electrical_power.filter_memory_card.tooltip_fluid", "Fluid filter saved: %s entries");
        // Solar production and solar storage carry no unit in the text, unlike the transformer's
        // FE output line, so any unit must come from the argument itself.
        add("gui.electrical_power.solar_panel.production", "Production: %s");
        add("gui.electrical_power.solar_energy_storage", "Solar energy: %s / %s");
        add("gui.electrical_power.solar_transformer.input", "Solar input: %s");
        add("gui.electrical_power.solar_transformer.output", "FE output: %s FE/t");
        add("gui.electrical_power.steam_generator.energy_output", "Output: %s FE/t");
        add("gui.electrical_power.steam_generator.incomplete", "Incomplete structure");
        add("jei.electrical_power.category.battery", "Battery");
        add("jei.electrical_power.category.laser_drill_ore", "Laser Drill");
        add("jei.electrical_power.category.multiblock", "Multiblock");
        add("jei.electrical_power.category.tree_extractor", "Tree Extractor");
        // Each battery line takes one number: a single block's capacity, the I/O per block, a
        // pair's capacity, or the largest cluster's capacity.
        add("jei.electrical_power.battery.capacity_block", "One block: %s FE");
        add("jei.electrical_power.battery.io_block", "I/O per block: %s FE/t");
        add("jei.electrical_power.battery.capacity_pair", "Two blocks: %s FE");
        add("jei.electrical_power.battery.capacity_max", "Largest cluster: %s FE");
        add("jei.electrical_power.battery.multiblock_rule", "Same-tier batteries side by side form one cluster.");
        add("jei.electrical_power.laser_drill.info", "Build a laser drill structure around the controller; it mines ores with FE and a processor. Laser focus colours favour matching ores.");
        add("jei.electrical_power.laser_drill.dimension.overworld", "Overworld");
        add("jei.electrical_power.laser_drill.dimension.nether", "Nether");
        add("jei.electrical_power.laser_drill.dimension.end", "The End");
        // One argument is placed before the word "dimensions"; for example, "Modded" gives "Modded
        // dimensions".
        add("jei.electrical_power.laser_drill.dimension.custom", "%s dimensions");
        // This × is written directly in the source rather than escaped as elsewhere; both forms
        // put the same character in the output file.
        add("jei.electrical_power.laser_drill.focus_bonus", "Matching laser focus: ×%s weight");
        // Both take the weight, then the lowest and highest depth.
        add("jei.electrical_power.laser_drill.weight_depth", "Weight %s, depth %s to %s");
        add("jei.electrical_power.laser_drill.rarity_line", "Weight %s at depth %s to %s");
        // Takes the active beam count, then the ticks per mined ore.
        add("gui.electrical_power.laser_drill.generation", "Beams: %s, %s ticks per ore");
        // One argument, the tier number shown in the layout title.
        add("jei.electrical_power.laser_drill_multiblock.plan", "Laser drill tier %s layout");
        add("jei.electrical_power.laser_drill_multiblock.preview_tip", "Drag the preview to rotate it.");
        // Produces keys laser_drill_t1 through laser_drill_t4. For example, tier 2 yields
        // jei.electrical_power.multiblock.laser_drill_t2 with text "Laser Drill (Tier 2)".
        // Changing the upper bound adds or drops tiers without touching other entries.
        for (int tier = 1; tier <= 4; tier++) {
            add("jei.electrical_power.multiblock.laser_drill_t" + tier, "Laser Drill (Tier " + tier + ")");
        }
        // One argument, the layer number being previewed.
        add("jei.electrical_power.multiblock.layer", "Layer %s");
        add("jei.electrical_power.multiblock.steam_boiler", "Steam Boiler");
        add("jei.electrical_power.multiblock.steam_turbine", "Steam Turbine");
        add("jei.electrical_power.multiblock.alternator", "Alternator");
        add("jei.electrical_power.multiblock.preview_drag_rotate", "Drag to rotate");
        add("jei.electrical_power.multiblock.preview_layer_scroll", "Scroll to step through layers");
        add("jei.electrical_power.multiblock.preview_zoom_in", "Zoom in");
        add("jei.electrical_power.multiblock.preview_zoom_out", "Zoom out");
        add("jei.electrical_power.steam_multiblock.layer_plan", "Chimney, boiler, turbine and alternator in one row, same facing.");
        add("jei.electrical_power.steam_multiblock.assembled_note", "Once assembled, the boiler becomes the coal generator.");
        add("jei.electrical_power.tree_extractor.info", "Place beside a rubber or resin log column; it draws liquid rubber or resin with FE, fills buckets and pushes fluid to pipes.");
        add("jei.electrical_power.tree_extractor.resin_logs_hint", "Any vanilla log gives resin");
        // Energy then capacity. The I/O line below takes the input rate then the output rate,
        // separated by two spaces.
        add("message.electrical_power.jade.battery.energy", "Energy: %s / %s");
        add("message.electrical_power.jade.battery.io", "In: %s  Out: %s");
        add("message.electrical_power.jade.battery.incomplete", "Invalid battery cluster");
        add("message.electrical_power.jade.battery.members", "Blocks: %s");
        // The capacity follows the amount in both lines.
        add("message.electrical_power.jade.coal_generator.water", "Water: %s / %s mB");
        add("message.electrical_power.jade.coal_generator.energy", "Energy: %s / %s FE");
        // The three face-mode messages differ only by the auto, pull or push suffix, which the
        // lookup has to supply exactly.
        add("message.electrical_power.conduit_side_mode.auto", "Face mode: auto");
        add("message.electrical_power.conduit_side_mode.pull", "Face mode: pull");
        add("message.electrical_power.conduit_side_mode.push", "Face mode: push");
    }

    /**
     * Raises only the first character and leaves the rest unchanged, so "light gray" becomes
     * "Light gray". Character.toUpperCase does not depend on the system locale, so the result is
     * the same on every machine.
     */
    private static String capitalize(String value) {
        // An empty string has no first character; returning it unchanged avoids the out-of-range
        // error that charAt(0) would throw.
        if (value.isEmpty()) {
            return value;
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }
}
