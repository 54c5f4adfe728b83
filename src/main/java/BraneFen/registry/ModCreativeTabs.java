/*
 * Registers the mod's single creative inventory tab and fixes which items it shows and in what
 * order. The tab's title is a translation key and its icon is the lithography machine item. Its
 * contents come from a lambda that adds items one call at a time. That lambda mixes item holders,
 * unwrapped with `get()`, with block holders passed directly. It also loops over block lists kept
 * in `ModBlocks`, so blocks added to those lists show up without editing this file.
 */
package BraneFen.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    /**
     * Tabs from this register get IDs in the `electrical_power` namespace, so the tab below is
     * `electrical_power:main`.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister
            .create(Registries.CREATIVE_MODE_TAB, "electrical_power");

    /**
     * The title key needs an entry in the language files, or the raw key text is shown. The icon
     * is a supplier, so the item is fetched only when the icon is drawn, after registration.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = CREATIVE_MODE_TABS
            .register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.electrical_power.main"))
                    .icon(() -> ModItems.LITHOGRAPHY_MACHINE.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // This lambda runs whenever the tab's contents are built, not at
                        // registration, so every holder it reads is already bound. The order of
                        // the `accept` calls is the order items appear in the tab, and `params` is
                        // not used.
                        output.accept(ModItems.HOW_TO_CREATE_ENERGY.get());
                        output.accept(ModItems.LITHOGRAPHY_MACHINE.get());
                        // A `DeferredBlock` is passed as an `ItemLike` and turned into its block's
                        // item. Each block listed this way therefore needs a registered block item
                        // to show a real entry.
                        output.accept(ModBlocks.ELECTRIC_FURNACE);
                        output.accept(ModBlocks.CRUSHER);
                        output.accept(ModBlocks.ROLLING_MACHINE);
                        output.accept(ModBlocks.CABLE_EXTRUDER);
                        output.accept(ModBlocks.TREE_EXTRACTOR);
                        output.accept(ModBlocks.LASER_DRILL_CONTROLLER);
                        output.accept(ModBlocks.MINERAL_EXTRACTOR);
                        // Loops add every entry of a list in list order. A block that is both in a
                        // list and accepted explicitly would be added twice, and the vanilla
                        // display builder rejects the same stack being added twice.
                        for (DeferredBlock<Block> focus : ModBlocks.COLORED_LASER_FOCUS_LIST) {
                            output.accept(focus);
                        }
                        output.accept(ModBlocks.ENERGY_STABILIZER);
                        // The four structure blocks are listed in tier order, T1 to T4.
                        output.accept(ModBlocks.STRUCTURE_BLOCK_T1);
                        output.accept(ModBlocks.STRUCTURE_BLOCK_T2);
                        output.accept(ModBlocks.STRUCTURE_BLOCK_T3);
                        output.accept(ModBlocks.STRUCTURE_BLOCK_T4);
                        output.accept(ModBlocks.ENERGY_CONDUIT);
                        // This draws on the same `SOLAR_PANELS` list that supplies the valid
                        // blocks of the solar panel block entity type.
                        for (DeferredBlock<Block> panel : ModBlocks.SOLAR_PANELS) {
                            output.accept(panel);
                        }
                        output.accept(ModBlocks.BARE_SOLAR_CABLE);
                        output.accept(ModBlocks.INSULATED_SOLAR_CABLE);
                        for (DeferredBlock<Block> transformer : ModBlocks.SOLAR_TRANSFORMERS) {
                            output.accept(transformer);
                        }
                        // Plain items, unlike blocks, are unwrapped with `get()` before being
                        // added.
                        output.accept(ModItems.SOLAR_CELL.get());
                        output.accept(ModBlocks.WIND_TURBINE_MAST);
                        output.accept(ModItems.WIND_BLADE_T1.get());
                        output.accept(ModItems.WIND_BLADE_T2.get());
                        output.accept(ModItems.WIND_BLADE_T3.get());
                        for (DeferredBlock<Block> nacelle : ModBlocks.WIND_TURBINE_NACELLES) {
                            output.accept(nacelle);
                        }
                        output.accept(ModItems.WIND_MAP.get());
                        output.accept(ModBlocks.HYDRAULIC_PRESS);
                        output.accept(ModBlocks.CHEMICAL_TREATMENT_CHAMBER);
                        // `ALL_ENERGY_CABLES` also supplies the valid blocks of the cable entity
                        // type, so every such cable appears here.
                        for (DeferredBlock<Block> cable : ModBlocks.ALL_ENERGY_CABLES) {
                            output.accept(cable);
                        }
                        // Batteries are added one by one, while the battery entity type reads
                        // `ModBlocks.BATTERIES`. A new tier added only to that list would get its
                        // entity type but would not appear in this tab.
                        output.accept(ModBlocks.BATTERY_T1);
                        output.accept(ModBlocks.BATTERY_T2);
                        output.accept(ModBlocks.BATTERY_T3);
                        output.accept(ModBlocks.ENERGY_MONITOR);
                        output.accept(ModBlocks.ENERGY_METER);
                        output.accept(ModItems.ENERGY_MEMORY_CARD.get());
                        output.accept(ModItems.FILTER_MEMORY_CARD.get());
                        output.accept(ModBlocks.CREATIVE_ENERGY_GENERATOR);
                        output.accept(ModBlocks.CREATIVE_FLUID_TANK);
                        // The three fluid tank blocks are added by hand. The fluid tank entity
                        // type reads `ModBlocks.FLUID_TANKS` instead.
                        output.accept(ModBlocks.BASIC_FLUID_TANK);
                        output.accept(ModBlocks.ADVANCED_FLUID_TANK);
                        output.accept(ModBlocks.EXTREME_FLUID_TANK);
                        // Item pipes come before fluid pipes, each group in the order of its list.
                        for (DeferredBlock<Block> pipe : ModBlocks.ITEM_PIPES) {
                            output.accept(pipe);
                        }
                        for (DeferredBlock<Block> pipe : ModBlocks.FLUID_PIPES) {
                            output.accept(pipe);
                        }
                        output.accept(ModItems.CONFIGURATOR.get());
                        output.accept(ModItems.FILTER_UPGRADE.get());
                        output.accept(ModItems.HAMMER.get());
                        // The processors are listed in ascending tier order, and the masks further
                        // down follow the same order.
                        output.accept(ModItems.PROCESSOR_MICRO.get());
                        output.accept(ModItems.PROCESSOR_MINI.get());
                        output.accept(ModItems.PROCESSOR_STANDARD.get());
                        output.accept(ModItems.PROCESSOR_ULTRA.get());
                        output.accept(ModItems.PROCESSOR_EXTREME.get());
                        output.accept(ModBlocks.COAL_STEAM_GENERATOR);
                        output.accept(ModBlocks.STEAM_BOILER);
                        output.accept(ModBlocks.STEAM_TURBINE);
                        output.accept(ModBlocks.ALTERNATOR);
                        output.accept(ModItems.TURBINE.get());
                        output.accept(ModItems.COIL.get());
                        output.accept(ModItems.N_TYPE_WAFER.get());
                        output.accept(ModItems.P_TYPE_WAFER.get());
                        output.accept(ModItems.MASK_BLANK.get());
                        output.accept(ModItems.MASK_MINI.get());
                        output.accept(ModItems.MASK_STANDARD.get());
                        output.accept(ModItems.MASK_ULTRA.get());
                        output.accept(ModItems.MASK_EXTREME.get());
                        output.accept(ModItems.CABLE_SHAPE.get());
                        output.accept(ModItems.PRECISION_CABLE_SHAPE.get());
                        output.accept(ModItems.PLATE_SHAPE.get());
                        output.accept(ModItems.PRECISION_WIRE_LAPIS.get());
                        output.accept(ModItems.PRECISION_WIRE_COPPER.get());
                        output.accept(ModItems.PRECISION_WIRE_REDSTONE.get());
                        output.accept(ModItems.PRECISION_WIRE_GOLD.get());
                        output.accept(ModItems.PRECISION_WIRE_DIAMOND.get());
                        output.accept(ModItems.TRANSISTOR.get());
                        output.accept(ModItems.LED.get());
                        output.accept(ModItems.RESISTOR_COIL.get());
                        output.accept(ModItems.GOLD_COIL.get());
                        output.accept(ModItems.COPPER_COIL.get());
                        output.accept(ModItems.SILVER_COIL.get());
                        output.accept(ModItems.GLASS_INSULATOR.get());
                        output.accept(ModItems.GLASS_FIBER.get());
                        output.accept(ModItems.BOUND_GLASS_FIBER.get());
                        output.accept(ModItems.GLASS_INSULATOR_ASSEMBLY.get());
                        output.accept(ModItems.IRON_ROLLER.get());
                        output.accept(ModItems.OPTICAL_REDUCTION_LENS.get());
                        output.accept(ModItems.LENS.get());
                        output.accept(ModItems.EMPTY_PCB.get());
                        output.accept(ModItems.ADVANCED_EMPTY_PCB.get());
                        output.accept(ModItems.BASIC_PCB.get());
                        output.accept(ModItems.PCB.get());
                        output.accept(ModItems.ADVANCED_PCB.get());
                        output.accept(ModItems.SILICON_CARBIDE.get());
                        // Buckets are items from `ModItems`, so each one is unwrapped with `get()`
                        // like the other items.
                        output.accept(ModItems.SULFURIC_ACID_BUCKET.get());
                        output.accept(ModItems.DISTILLED_WATER_BUCKET.get());
                        output.accept(ModItems.ELECTROLYTE_BUCKET.get());
                        output.accept(ModItems.RESIN_BUCKET.get());
                        output.accept(ModItems.UNREFINED_RESIN_MIXTURE_BUCKET.get());
                        output.accept(ModItems.PHOTOSENSITIVE_RESIN_SUBSTRATE.get());
                        output.accept(ModItems.RESIN_IMPREGNATED_PAPER.get());
                        output.accept(ModItems.IMPREGNATED_PAPER_BLOCK.get());
                        // This is the last entry; accepts added below it appear at the end of the
                        // tab.
                        output.accept(ModItems.RUBBER_BUCKET.get());
                    })
                    .build());

    /**
     * The private constructor prevents instances; only the static register and tab holder are
     * used.
     */
    private ModCreativeTabs() {
    }
}
