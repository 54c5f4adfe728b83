/*
 * Assembles the guide book as an ordered list of pages. build() appends section, text, table,
 * crafting and multiblock pages to one body list, and records a table-of-contents entry before
 * each topic. It then puts generated TOC pages in front of the body and shifts every link target
 * past them. Crafting pages come from GuideCraftingRecipes lookups, multiblock previews from
 * MultiblockJeiRecipes, and the ore table from LaserDrillOreRegistry, read through the client's
 * resource manager and registry access. Prose is word-wrapped with the client font and split
 * across pages by a pixel budget. The closing appendix scans every crafting page already in the
 * body, so it has to run after every other section.
 */
package BraneFen.client.manual;

import BraneFen.client.jei.MultiblockJeiRecipe;
import BraneFen.client.jei.MultiblockJeiRecipes;
import BraneFen.client.manual.GuideBookPage.TocEntry;
import BraneFen.machine.LaserDrillOreRegistry;
import BraneFen.recipe.HammerQuartzCraftingRecipe;
import BraneFen.registry.ModBlocks;
import BraneFen.registry.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Builds Electrical Power's guide book: a descriptive progression path of how
 * machines unlock each other, a section on mid-to-late-game features, then any
 * remaining crafting recipe not already displayed (auto-appendix).
 */
public final class GuideBookContent {

    /** Usable width of a text page (px). */
    private static final int TEXT_WIDTH = 114;
    /** Maximum usable height of a text page (px) before an overflow page starts. */
    private static final int BODY_MAX_HEIGHT = 148;

    /**
     * Holds only static builders and is never instantiated.
     */
    private GuideBookContent() {
    }

    /**
     * Returns an unmodifiable list whose first pages are the TOC. Each mark call comes before its
     * add method, so it stores body.size() at that moment, which is the index of the first page
     * that topic adds. For example, the first beginSection puts a SectionPage at index 0, so the
     * Step 1 link records 1. That becomes 7 once the six TOC pages are prepended.
     */
    public static List<GuideBookPage> build() {
        // Holds content pages only; TOC pages are placed in front of this list at the very end.
        List<GuideBookPage> body = new ArrayList<>();
        // Gets one entry per beginSection call; mark always appends its link to the most recent
        // entry.
        List<TocSection> sections = new ArrayList<>();

        // A beginSection has to come before any mark, because mark writes into the last section in
        // the list.
        beginSection(sections, "1. Progression Order: Where to Start?", body);
        mark(sections, "Step 1 — The Steam Generator: your first power source", body);
        addStep1(body);

        mark(sections, "Step 2 — The Rubber/Resin Extractor: the key to your first processor", body);
        addStep2(body);

        mark(sections, "Step 3 — First electronic components at the crafting table", body);
        addStep3(body);

        mark(sections, "Step 4 — Basic PCB and the first machine: the Hydraulic Press", body);
        addStep4(body);

        mark(sections, "Step 5 — Full PCB and the base machines", body);
        addStep5(body);

        mark(sections, "Step 6 — Cables and advanced parts (Rolling Machine)", body);
        addStep6(body);

        mark(sections, "Step 7 — Insulation and wafers", body);
        addStep7(body);

        mark(sections, "Step 8 — Electrical Furnace and Lithography Machine: real processors", body);
        addStep8(body);

        mark(sections, "Step 9 — Expanding your power production", body);
        addStep9(body);

        mark(sections, "Step 10 — Endgame: Advanced PCB and Laser Drill", body);
        addStep10(body);

        // This section gets seven links, which tocPageRanges keeps together on a single TOC page.
        beginSection(sections, "2. Mid-to-Late-Game Features", body);
        mark(sections, "Processor Tiers", body);
        addProcessors(body);
        mark(sections, "Batteries", body);
        addBatteries(body);
        mark(sections, "Fluid Tanks", body);
        addFluidTanks(body);
        mark(sections, "Solar Panels", body);
        addSolar(body);
        mark(sections, "Wind Turbines", body);
        addWind(body);
        mark(sections, "Wind Map", body);
        addWindMap(body);
        mark(sections, "The Energy Meter and Energy Monitor", body);
        addEnergyMonitoring(body);

        // Two links, so one TOC page.
        beginSection(sections, "3. Advanced Endgame Features", body);
        mark(sections, "The Laser Drill", body);
        addLaserDrill(body);
        mark(sections, "Item and Fluid Pipe Filters", body);
        addPipeFilters(body);

        // Has to stay the final section: addOtherCrafts inspects every page added above to decide
        // which recipes still need a page.
        beginSection(sections, "4. Other Crafting Recipes", body);
        mark(sections, "Crafts not shown earlier", body);
        addOtherCrafts(body);

        // Link indices recorded so far count body pages only; assembleWithToc rebases them.
        return assembleWithToc(sections, body);
    }

    /** Prepends generated TOC pages, then rebases body link targets past the TOC. */
    private static List<GuideBookPage> assembleWithToc(List<TocSection> sections, List<GuideBookPage> body) {
        // Every section is first split into physical TOC pages, because the total number of TOC
        // pages must be known before any link index can be shifted.
        List<PlannedTocPage> planned = new ArrayList<>();
        for (TocSection section : sections) {
            List<TocEntry> links = section.links();
            // A section without links still gets one TOC page, numbered part 1 of 1, so its title
            // carries no suffix.
            if (links.isEmpty()) {
                planned.add(new PlannedTocPage(section.title(), List.of(), 1, 1));
                continue;
            }
            // With the sections created in build(), the ten step links give three TOC pages and
            // each of the other three sections gives one, six in total.
            List<int[]> ranges = tocPageRanges(links.size());
            int pageCount = ranges.size();
            for (int i = 0; i < ranges.size(); i++) {
                int[] range = ranges.get(i);
                // subList is a view over the section's mutable link list; copying freezes the
                // links this page shows.
                List<TocEntry> pageLinks = List.copyOf(links.subList(range[0], range[1]));
                planned.add(new PlannedTocPage(section.title(), pageLinks, i + 1, pageCount));
            }
        }

        // Every planned part is one page, so this count is also the offset of the first body page
        // in the final list.
        int tocPageCount = planned.size();
        List<GuideBookPage> pages = new ArrayList<>(tocPageCount + body.size());
        for (PlannedTocPage plan : planned) {
            List<TocEntry> shifted = new ArrayList<>(plan.links().size());
            for (TocEntry entry : plan.links()) {
                // Stored indices count body pages only. Adding tocPageCount turns them into final
                // positions; for example the Step 1 link moves from 1 to 1 + 6 = 7.
                shifted.add(new TocEntry(entry.label(), entry.pageIndex() + tocPageCount, true));
            }
            // Only continuation parts carry a suffix. A three-part section shows its plain title
            // on the first page, then "title (2/3)" and "title (3/3)".
            String title = plan.partCount() > 1 && plan.partIndex() != 1
                    ? plan.sectionTitle() + " (" + plan.partIndex() + "/" + plan.partCount() + ")"
                    : plan.sectionTitle();
            pages.add(new GuideBookPage.TocPage(Component.literal(title), List.copyOf(shifted)));
        }
        // Body pages follow the TOC unchanged, in the order build() added them.
        pages.addAll(body);
        // The returned list is unmodifiable.
        return List.copyOf(pages);
    }

    /** Three TOC pages for the ten crafting-path links; one page for other short sections. */
    private static List<int[]> tocPageRanges(int linkCount) {
        // Exactly ten links are split into the half-open ranges [0,3), [3,7) and [7,10), giving 3,
        // 4 and 3 links per page. Any other positive count stays on one page, however many links
        // it has.
        if (linkCount == 10) {
            return List.of(new int[]{0, 3}, new int[]{3, 7}, new int[]{7, 10});
        }
        // Zero or negative counts give no ranges; assembleWithToc already handles empty sections
        // before calling here.
        if (linkCount <= 0) {
            return List.of();
        }
        return List.of(new int[]{0, linkCount});
    }

    private static void beginSection(List<TocSection> sections, String title, List<GuideBookPage> body) {
        // The section's title page enters the body before its first mark, so the first link of the
        // section points just after this page.
        body.add(new GuideBookPage.SectionPage(Component.literal(title)));
        sections.add(new TocSection(title, new ArrayList<>()));
    }

    private static void mark(List<TocSection> sections, String label, List<GuideBookPage> body) {
        // body.size() is the index the next added page will receive, which is the first page of
        // the topic being marked. getLast throws on an empty list, so a section must already
        // exist.
        sections.getLast().links().add(new TocEntry(Component.literal(label), body.size(), true));
    }

    /** A TOC section before page layout and table-of-contents insertion. */
    private record TocSection(String title, List<TocEntry> links) {
    }

    /** One physical TOC page; long sections span several of these. */
    private record PlannedTocPage(String sectionTitle, List<TocEntry> links, int partIndex, int partCount) {
    }

    // ---------------------------------------------------------------- section 1 : progression order

    private static void addStep1(List<GuideBookPage> pages) {
        // Text first, then one crafting page per part. addCraft adds nothing for a part whose
        // recipe is not found when no blurb is given, as here.
        addText(pages, "Step 1 — The Steam Generator: your first power source",
                "Before even thinking about processors, secure yourself a source of FE first. The Steam Generator "
                        + "only needs basic resources. To build the multiblock you must place a brick chimney "
                        + "(3 stacked brick walls) followed by the Boiler, Turbine, and Alternator facing the same way. "
                        + "Load coal and water into the Boiler: you now have your first source of electrical power, "
                        + "without needing a single electronic component. The water input is situated on both the left and right sides of the boiler, while the FE output can be found at the rear of the alternator.");
        addCraft(pages, ModBlocks.STEAM_BOILER.get(), "Steam Boiler", null);
        addCraft(pages, ModBlocks.STEAM_TURBINE.get(), "Steam Turbine", null);
        addCraft(pages, ModBlocks.ALTERNATOR.get(), "Alternator", null);
        addCraft(pages, ModBlocks.BASIC_FLUID_TANK.get(), "Basic Fluid Tank", null);
        addCraft(pages, ModItems.TURBINE.get(), "Turbine", null);
        addCraft(pages, ModItems.COIL.get(), "Coil", null);
        addCraft(pages, ModBlocks.ENERGY_CABLE_NICKEL.get(), "Bare Nickel Electrical Cable", null);
        addCraft(pages, ModBlocks.FLUID_PIPE_NICKEL.get(), "Nickel Fluid Pipe", null);
        // The preview is added only if a recipe with id electrical_power:multiblock/steam_boiler
        // exists among the JEI multiblock recipes; otherwise the step simply ends with the
        // crafting pages.
        addMultiblockPreviewOnly(pages, "steam_boiler");
    }

    private static void addStep2(List<GuideBookPage> pages) {
        addText(pages, "Step 2 — The Rubber/Resin Extractor: the key to your first processor",
                "The Tree Extractor is also constructed entirely from fundamental resources. To operate it, "
                        + "position it adjacent to a column of rubber tree logs to gather liquid rubber, "
                        + "or next to any other type of log to obtain liquid resin. The device also output the "
                        + "processed logs, with each log consistently generate 1000mB of liquid. Now, you will "
                        + "need to craft a cauldron, fill it with resin, immerse paper within it, and then "
                        + "retrieve Resin-Impregnated Paper. This particular item is the crucial component for "
                        + "creating the Impregnated Paper Block, which is essential for manufacturing your "
                        + "initial Printed Circuit Board (PCB) and your very first machine.");
        // Only two crafting pages follow this long text; the cauldron dipping is described, not
        // shown as a recipe.
        addCraft(pages, ModBlocks.TREE_EXTRACTOR.get(), "Tree Extractor", null);
        addCraft(pages, ModItems.IMPREGNATED_PAPER_BLOCK.get(), "Block of Impregnated Paper", null);
    }

    private static void addStep3(List<GuideBookPage> pages) {
        addText(pages, "Step 3 — First electronic components at the crafting table",
                "You can still craft Silicon without any machinery by smelting Nether Quartz dust in any furnace. "
                        + "Your initial dust can be acquired by placing a quartz and a hammer in a crafting table. "
                        + "Following this, you can craft the Micro Processor, which is the very first processor in "
                        + "the game. Please refer to the dedicated \"Processors\" section for information on "
                        + "subsequent tiers.");
        // From here the five-argument addCraft is used with an explicit null footnote, which
        // behaves the same as the four-argument overload.
        addCraft(pages, ModItems.HAMMER.get(), "Hammer", null, null);
        // Looked up by recipe id instead of by result item. If that recipe is missing, neither a
        // page nor a text fallback is added.
        addCraftByRecipeId(pages, HammerQuartzCraftingRecipe.recipeId(), "Quartz Powder", null, null);
        // The sentence is passed as the footnote, not the blurb. It is also the text addCraft
        // falls back to, as a text page titled "Raw Clay Plate", if the recipe is not found.
        addCraft(pages, ModItems.RAW_CLAY_PLATE.get(), "Raw Clay Plate", null,
                "Just put it in a furnace to obtain a Clay Plate.");
        addCraft(pages, ModItems.TRANSISTOR.get(), "Transistor", null, null);
        addCraft(pages, ModItems.PROCESSOR_MICRO.get(), "Micro Processor", null, null);
    }

    private static void addStep4(List<GuideBookPage> pages) {
        addText(pages, "Step 4 — Basic PCB and the first machine: the Hydraulic Press",
                "With Transistors, a Micro Processor and the Impregnated Paper Block from Step 2, "
                        + "craft the Basic PCB at the table. This is the missing piece to build your first real "
                        + "machine: the Hydraulic Press. Power it with the FE produced by your Steam Generator from Step 1.");
        // Basic PCB and Hydraulic Press share one page only when both recipes exist; otherwise
        // each found one gets its own single page.
        addDualCraft(pages, ModItems.BASIC_PCB.get(), "Basic PCB",
                ModBlocks.HYDRAULIC_PRESS.get(), "Hydraulic Press");
    }

    private static void addStep5(List<GuideBookPage> pages) {
        addText(pages, "Step 5 — Full PCB and the base machines",
                "To begin, please use the Hydraulic Press to combine a copper ingot and an impregnated paper "
                        + "block into an Empty PCB. Following this, at the crafting table, you can create a full "
                        + "PCB, which is an essential component for unlocking all subsequent machinery. Afterwards, "
                        + "you may construct the Electrical Crusher, the Chemical Treatment Chamber, the Cable "
                        + "Extruder, and the Rolling Machine in any order you prefer, as each of these machines only "
                        + "requires the aforementioned PCB.");
        addCraft(pages, ModItems.PCB.get(), "PCB", null);
        // Blurbs appear on the crafting page. If the recipe cannot be found, the blurb becomes a
        // text page under the given title instead.
        addCraft(pages, ModBlocks.CRUSHER.get(), "Electrical Crusher", "Crushes ores and blocks to yield more dust/materials than a regular furnace. Secondary (bonus) result chance: 10% per processor tier, up to 100%.");
        addCraft(pages, ModBlocks.CHEMICAL_TREATMENT_CHAMBER.get(), "Chemical Treatment Chamber", "Chemically treats two ingredients into one output (N/P wafers, lithium, silicon carbide, sulfuric acid...).");
        addCraft(pages, ModBlocks.CABLE_EXTRUDER.get(), "Cable Extruder", "Insulates bare cables with liquid rubber (150 mB per cable). Insulated cables can only be made here, not on a crafting table.");
        addCraft(pages, ModBlocks.ROLLING_MACHINE.get(), "Rolling Machine", null);
    }

    private static void addStep6(List<GuideBookPage> pages) {
        addText(pages, "Step 6 — Cables and advanced parts (Rolling Machine)",
                "The Rolling Machine lets you produce bare copper, gold, silver and aluminum cables, precision "
                        + "wires (copper, gold, lapis, redstone, diamond) and the Silicon Bar. "
                        + "You must use the appropriate shape to create cables or precision wires. "
                        + "Use these cables to craft the various Coils (copper, gold, silver, resistor), the "
                        + "Glass Insulator Assembly, and the Masks (blank, mini, standard, ultra, extreme — the "
                        + "latter also need the Photosensitive Resin Substrate made by the Hydraulic Press) at the crafting table.");
        // Only the coils, the insulator assembly and the blank mask get pages here; the other
        // masks are shown in Step 8.
        addCraft(pages, ModItems.COPPER_COIL.get(), "Copper Coil", null);
        addCraft(pages, ModItems.GOLD_COIL.get(), "Gold Coil", null);
        addCraft(pages, ModItems.SILVER_COIL.get(), "Silver Coil", null);
        addCraft(pages, ModItems.RESISTOR_COIL.get(), "Resistor Coil", null);
        addCraft(pages, ModItems.GLASS_INSULATOR_ASSEMBLY.get(), "Glass Insulator Assembly", null);
        addCraft(pages, ModItems.MASK_BLANK.get(), "Mask Blank", null);
    }

    private static void addStep7(List<GuideBookPage> pages) {
        // Text only: this step adds no crafting pages.
        addText(pages, "Step 7 — Insulation and wafers",
                "Use the Cable Extruder to insulate your bare cables with liquid rubber (insulated cables, "
                        + "including the Insulated Gold Cable needed for the Lithography Machine). Use the "
                        + "Chemical Treatment Chamber to produce N-type and P-type Wafers, needed for the "
                        + "advanced processors.");
    }

    private static void addStep8(List<GuideBookPage> pages) {
        addText(pages, "Step 8 — Electrical Furnace and Lithography Machine: real processors",
                "To construct your initial advanced processor, you will need to assemble the Electric "
                        + "Furnace (an optional component that offers enhanced speed when powered by FE) "
                        + "and the Lithography Machine. Comprehensive crafting instructions for each tier "
                        + "can be found in the \"Processors\" section.");
        // The Electrical Furnace page uses the override title even though the text calls it the
        // Electric Furnace.
        addCraft(pages, ModBlocks.ELECTRIC_FURNACE.get(), "Electrical Furnace", null);
        addCraft(pages, ModBlocks.LITHOGRAPHY_MACHINE.get(), "Lithography Machine", null);
        addCraft(pages, ModItems.OPTICAL_REDUCTION_LENS.get(), "Optical Reduction Lens", null);
        // Masks are paired two per page, each pair falling back to single pages if one recipe is
        // missing.
        addDualCraft(pages, ModItems.MASK_MINI.get(), "Mask Mini",
                ModItems.MASK_STANDARD.get(), "Mask Standard");
        addDualCraft(pages, ModItems.MASK_ULTRA.get(), "Mask Ultra",
                ModItems.MASK_EXTREME.get(), "Mask Extreme");
    }

    private static void addStep9(List<GuideBookPage> pages) {
        // Text only; the features it points to get their own sections in part 2.
        addText(pages, "Step 9 — Expanding your power production",
                "Once your machines multiply, upgrade your Steam Generator (insert a higher processor into "
                        + "it to boost its output), install Solar Panels (see the dedicated section) and/or "
                        + "build Batteries to store your surplus power (see the dedicated section) — for "
                        + "continuous, stored, unattended power.");
    }

    private static void addStep10(List<GuideBookPage> pages) {
        addText(pages, "Step 10 — Endgame: Advanced PCB and Laser Drill",
                "With an Extreme Processor, craft the Advanced PCB and dive into building the Laser Drill, "
                        + "the mod's most advanced multiblock structure — see the dedicated \"Laser Drill\" "
                        + "section for the full detail.");
        // The only crafting page of Step 10; the Laser Drill parts are shown in section 3.
        addCraft(pages, ModItems.ADVANCED_PCB.get(), "Advanced PCB", null);
    }

    // ---------------------------------------------------------------- section 2 : mid-to-late features

    private static void addProcessors(List<GuideBookPage> pages) {
        addText(pages, "Processor Tiers",
                "Almost every machine in the mod (Crusher, Hydraulic Press, Chemical Treatment Chamber, "
                        + "Electrical Furnace, Rolling Machine, Cable Extruder) has a dedicated processor "
                        + "slot. The inserted processor acts as the machine's \"brain\": it determines its "
                        + "processing speed and energy consumption, and gates access to certain recipes that "
                        + "require a minimum tier.");
        // Rows are fixed strings, and each row supplies exactly one cell per header, here four.
        pages.add(new GuideBookPage.TablePage(Component.literal("Processor Tiers"),
                List.of("Tier", "Lvl", "Mult", "Obtain"),
                List.of(
                        List.of("Micro", "1", "×1.00", "Craftingtable"),
                        List.of("Mini", "2", "×1.55", "Litho ≥1"),
                        List.of("Standard", "3", "×2.20", "Litho ≥2"),
                        List.of("Ultra", "4", "×2.90", "Litho ≥3"),
                        List.of("Extreme", "5", "×3.60", "Litho ≥4")),
                Component.literal("Mult = speed & FE/t. Litho = Lithography — Minimum Processor Required.")));
        // A second titled text page, separate from the table, so it starts after the table page.
        addText(pages, "Processor effects",
                "In most machines the processor speeds up work and raises FE/t. In Lithography it "
                        + "sets the effective lithography tier (1–5), creating the Micro → Mini → "
                        + "Standard → Ultra → Extreme chain. Solar Panels, Structure Blocks and the "
                        + "Laser Drill Controller require matching processor tiers.");
        // A second crafting page for the Micro Processor, which Step 3 already shows; the appendix
        // check only needs the item once in its covered set.
        addCraft(pages, ModItems.PROCESSOR_MICRO.get(), "Micro Processor", null);
    }

    private static void addBatteries(List<GuideBookPage> pages) {
        addText(pages, "Batteries",
                "Batteries store the FE produced by your generators to release it on demand. Unlike other "
                        + "blocks in the mod, a Battery forms a homogeneous multiblock: stack several "
                        + "Battery blocks of the same tier next to each other to increase both total "
                        + "capacity and input/output throughput. A single block works alone; above 2 "
                        + "blocks, only even counts (2, 4, 6…) form a valid multiblock. Maximum footprint: "
                        + "32×32×32 blocks. If the multiblock is incomplete or invalid, input/output is "
                        + "frozen (the Jade tooltip clearly indicates this).");
        // Three columns; the footer explains that the values are per block.
        pages.add(new GuideBookPage.TablePage(Component.literal("Battery Tiers"),
                List.of("Tier", "Capacity", "I/O"),
                List.of(
                        List.of("Tier 1", "100k FE", "1k FE/t"),
                        List.of("Tier 2", "400k FE", "4k FE/t"),
                        List.of("Tier 3", "1.6M FE", "16k FE/t")),
                Component.literal("Values are per battery block; multiblock scales capacity and I/O.")));
        // Every string after the title is its own paragraph. addText wraps each one separately and
        // may spread them over several pages, titling only the first.
        addText(pages, "Battery materials",
                "Material chain to prepare before crafting the batteries:",
                "• Electrolyte Bucket = Distilled Water Bucket (smelt a water bucket in a furnace) + "
                        + "Sulfuric Acid Bucket (Chemical Treatment Chamber: 2× sulfur dust + water bucket).",
                "• Lithium Ingot = smelt Lithium Dust, obtained by processing Spodumene Ore (a new ore "
                        + "added by the mod, mined in the world) in the Chemical Treatment Chamber.",
                "• Graphite Ingot = smelt Graphite Dust, obtained by crushing Coal in the Electrical "
                        + "Crusher (2 + 1 bonus).",
                "• Silicon Carbide = Chemical Treatment Chamber: Silicon Bar (Rolling Machine) + "
                        + "Graphite Ingot.",
                "• Lead Ingot, Titanium Ingot and Iridium Ingot come from other installed ore mods "
                        + "(not produced by Electrical Power itself).");
        addCraft(pages, ModBlocks.BATTERY_T1.get(), "Battery Tier 1", null);
        addCraft(pages, ModBlocks.BATTERY_T2.get(), "Battery Tier 2", null);
        addCraft(pages, ModBlocks.BATTERY_T3.get(), "Battery Tier 3", null);
    }

    private static void addFluidTanks(List<GuideBookPage> pages) {
        // Three paragraphs, the second listing per-block capacities, as fixed text rather than a
        // table.
        addText(pages, "Fluid Tanks",
                "Fluid Tanks store liquids for your machines and pipe networks. Like Batteries, they form a "
                        + "homogeneous multiblock: place several tank blocks of the same tier face-adjacent to "
                        + "share one fluid pool. Capacity scales with the number of blocks. A single block works "
                        + "alone; above 2 blocks, only even counts (2, 4, 6…) form a valid multiblock. Maximum "
                        + "footprint: 32×32×32 blocks. Different tiers never connect to each other. "
                        + "If the structure is invalid, fluid I/O is blocked.",
                "Basic — 8,000 mB per block. Advanced — 16,000 mB per block. Extreme — 64,000 mB per block.",
                "Fluid fills from the bottom layers upward inside the cluster. Right-click with a bucket "
                        + "to fill or empty; open the GUI for storage details.");
        addCraft(pages, ModBlocks.BASIC_FLUID_TANK.get(), "Basic Fluid Tank", null);
        addCraft(pages, ModBlocks.ADVANCED_FLUID_TANK.get(), "Advanced Fluid Tank", null);
        addCraft(pages, ModBlocks.EXTREME_FLUID_TANK.get(), "Extreme Fluid Tank", null);
    }

    private static void addSolar(List<GuideBookPage> pages) {
        addText(pages, "Solar Panels",
                "Solar Panels produce a clean energy called SE (Solar Energy), distinct from FE: they "
                        + "do not connect directly to the regular electrical cable network. You must link "
                        + "them to a Solar Transformer (via Solar Cable): it absorbs the SE produced and "
                        + "converts it into FE fed into your network. Each Panel tier can only be built "
                        + "by upgrading the previous tier (the lower panel is consumed in the recipe), "
                        + "and each Transformer tier differs by the coil used in its recipe.");
        // Panel output table with three columns; the night column is non-zero only for Extreme.
        pages.add(new GuideBookPage.TablePage(Component.literal("Solar Panels"),
                List.of("Tier", "Day", "Night"),
                List.of(
                        List.of("Basic", "32", "0"),
                        List.of("Advanced", "128", "0"),
                        List.of("Extreme", "512", "32")),
                Component.literal("Day/Night = Solar Panel SE/t production. Extreme keeps producing 32 SE/t at night.")));
        // Transformer table; the footer's "\n" puts the two explanations on separate lines.
        pages.add(new GuideBookPage.TablePage(Component.literal("Solar Transformers"),
                List.of("Tier", "XF", "FE/SE"),
                List.of(
                        List.of("Basic", "512", "1"),
                        List.of("Advanced", "2048", "2"),
                        List.of("Extreme", "8192", "3")),
                Component.literal("XF = Max Transformer Output in FE/t.\nFE/SE is the conversion rate between SE and FE.")));
        addCraft(pages, ModItems.SOLAR_CELL.get(), "Solar Cell", null);
        addCraft(pages, ModBlocks.BARE_SOLAR_CABLE.get(), "Bare Solar Cable", null);
        addCraft(pages, ModBlocks.INSULATED_SOLAR_CABLE.get(), "Insulated Solar Cable", null);
        // A panel and the transformer of the same tier share one page when both recipes exist.
        addDualCraft(pages, ModBlocks.SOLAR_PANEL_BASIC.get(), "Basic Solar Panel",
                ModBlocks.SOLAR_TRANSFORMER_BASIC.get(), "Basic Solar Transformer");
        addDualCraft(pages, ModBlocks.SOLAR_PANEL_ADVANCED.get(), "Advanced Solar Panel",
                ModBlocks.SOLAR_TRANSFORMER_ADVANCED.get(), "Advanced Solar Transformer");
        addDualCraft(pages, ModBlocks.SOLAR_PANEL_EXTREME.get(), "Extreme Solar Panel",
                ModBlocks.SOLAR_TRANSFORMER_EXTREME.get(), "Extreme Solar Transformer");
    }

    private static void addWind(List<GuideBookPage> pages) {
        // Six paragraphs, long enough that addText will usually continue them on untitled pages,
        // later merged back where they fit.
        addText(pages, "Wind Turbines",
                "Wind Turbines are a semi-realistic multiblock generator: a tall mast on solid ground "
                        + "topped by a nacelle. The bottom mast block is the controller — connect your FE "
                        + "cables there. When the structure is valid, a rotor entity appears and spins with "
                        + "the local wind.",
                "Build order: place Wind Turbine Mast blocks in a vertical column (default 35–45 blocks; "
                        + "the first on solid ground is the base/controller), then place a Nacelle on top "
                        + "of the last mast. Right-click the mast or nacelle to open the turbine GUI "
                        + "(production, wind %, mast height).",
                "Height scales output: taller towers produce more FE (45 masts = 100% of the nacelle tier "
                        + "at full wind). Invalid height (too short/tall) keeps the structure inactive.",
                "Wind itself depends on altitude (roughly 10–50% without weather), weather (rain/storms add "
                        + "extra), biome (coasts, beaches and rivers are stronger than inland), and clearance "
                        + "in front of the nacelle. No wind underground or in caves.",
                "Nacelle tiers (at 100% wind and full mast): Basic 256 FE/t · Advanced 1024 FE/t · "
                        + "Extreme 4096 FE/t. Higher nacelles consume the previous tier in their recipe. "
                        + "Blade length also grows with the tier.",
                "Tip: scout with the Wind Map before committing to a tall tower.");
        // Each blurb is shown on its crafting page, or stands alone as a text page if the recipe
        // is missing.
        addCraft(pages, ModItems.WIND_BLADE_T1.get(), "Wind Blade T1", "Used in the Basic Nacelle recipe (crafted in batches of 3).");
        addCraft(pages, ModItems.WIND_BLADE_T2.get(), "Wind Blade T2", "Used in the Advanced Nacelle recipe.");
        addCraft(pages, ModItems.WIND_BLADE_T3.get(), "Wind Blade T3", "Used in the Extreme Nacelle recipe.");
        addCraft(pages, ModBlocks.WIND_TURBINE_MAST.get(), "Wind Turbine Mast", "Crafted in batches of 4 — you need 35 to 45 for a valid tower (default config).");
        addCraft(pages, ModBlocks.WIND_TURBINE_NACELLE_BASIC.get(), "Basic Nacelle", "Place on top of a complete mast column.");
        addCraft(pages, ModBlocks.WIND_TURBINE_NACELLE_ADVANCED.get(), "Advanced Nacelle", "Consumes the basic nacelle.");
        addCraft(pages, ModBlocks.WIND_TURBINE_NACELLE_EXTREME.get(), "Extreme Nacelle", "Consumes the advanced nacelle.");
    }

    private static void addWindMap(List<GuideBookPage> pages) {
        addText(pages, "Wind Map",
                "The Wind Map helps you find a good turbine site before you build. Craft it, then "
                        + "right-click while holding it to open the map overlay.",
                "The red dot is your position. Move the cursor over the terrain to read wind strength "
                        + "(%) and biome rating for that spot, plus coordinates. Prefer high ground near "
                        + "ocean, beach or river biomes — inland valleys and caves are poor choices.",
                "Use it as a survey tool: walk the area, note the best wind percentages, then plant "
                        + "your mast there. The map does not place or configure turbines; it only reports "
                        + "the same wind factors the turbine uses.");
        // The blurb states the ingredients in words, so it still informs if the recipe lookup
        // fails and only text is shown.
        addCraft(pages, ModItems.WIND_MAP.get(), "Wind Map", "Map + Basic PCB + Feather.");
    }

    private static void addEnergyMonitoring(List<GuideBookPage> pages) {
        // The overview and each device get separate addText calls, so each device starts its own
        // titled page, followed by its crafting page.
        addText(pages, "The Energy Meter and Energy Monitor",
                "The Energy Meter, the Energy Monitor, and the Energy Memory Card together form a "
                        + "small power-network monitoring system: the Meter measures one specific cable, "
                        + "the Memory Card remembers several Meters, and the Monitor displays their "
                        + "readings on a screen.",
                "Tip: place an Energy Meter right after each generator or before each major machine, "
                        + "rename it accordingly, then register them all on one Memory Card linked to an "
                        + "Energy Monitor near your control room — you get a full dashboard of your "
                        + "production and consumption without having to travel around.");
        addText(pages, "Energy Meter",
                "Placed in place of a straight electrical cable segment (not a junction, and not a "
                        + "cable already connected to a machine). It measures live incoming energy, "
                        + "outgoing energy, and the cumulative total flowing through that cable. "
                        + "Right-click to open its interface: you can rename it, reset its running "
                        + "total and switch between in and output mode. If removed, the original "
                        + "cable is automatically restored.");
        addCraft(pages, ModBlocks.ENERGY_METER.get(), "Energy Meter", null);
        addText(pages, "Energy Memory Card",
                "A card that remembers a list of Energy Meters: right-click a Meter with the card in "
                        + "hand to select it, then link it to an Energy Monitor. Max meters is "
                        + "configurable (default 64) in the mod config.");
        addCraft(pages, ModItems.ENERGY_MEMORY_CARD.get(), "Energy Memory Card", null);
        addText(pages, "Energy Monitor",
                "A screen block that displays live readings (Input / Output / Net) for every Energy "
                        + "Meter registered on the inserted card. On-screen buttons let you: show/hide "
                        + "totals, show/hide meter names, switch FE/tick ↔ FE/second, and cycle list sort order.");
        // The LED recipe is shown just before the monitor, which lists it right after it.
        addCraft(pages, ModItems.LED.get(), "LED", null);
        addCraft(pages, ModBlocks.ENERGY_MONITOR.get(), "Energy Monitor", null);
    }

    // ---------------------------------------------------------------- section 3 : laser drill

    private static void addLaserDrill(List<GuideBookPage> pages) {
        // Three paragraphs describing the drill; the ore data itself comes later from the
        // registry.
        addText(pages, "The Laser Drill",
                "The Laser Drill is a multiblock structure that automatically extracts ores from the depths "
                        + "without you having to mine them yourself. It requires a complete structure, an active "
                        + "beam down to bedrock, FE, and a processor. Ores are drawn from a weighted pool; each "
                        + "ore has a weight and a depth range. A Laser Focus of the matching color adds +5 weight "
                        + "to every ore sharing that color. Nether ores only generate if the drill is built in "
                        + "that dimension.",
                "The tier of structure block used determines the tier of the assembled Laser Drill (Tier 1–4): "
                        + "the higher the tier, the better the extraction. Each tier can only be crafted by "
                        + "consuming two blocks of the previous tier, mirroring the same bootstrapping logic as "
                        + "processors.",
                "Other ores appear if you add mods with ores; see JEI for details.");
        // The controller and the four structure-block tiers get one page each, in tier order.
        addCraft(pages, ModBlocks.LASER_DRILL_CONTROLLER.get(), "Laser Drill Controller", null);
        addCraft(pages, ModBlocks.STRUCTURE_BLOCK_T1.get(), "Structure Block (Tier 1)", null);
        addCraft(pages, ModBlocks.STRUCTURE_BLOCK_T2.get(), "Structure Block (Tier 2)", null);
        addCraft(pages, ModBlocks.STRUCTURE_BLOCK_T3.get(), "Structure Block (Tier 3)", null);
        addCraft(pages, ModBlocks.STRUCTURE_BLOCK_T4.get(), "Structure Block (Tier 4)", null);
        addCraft(pages, ModItems.LENS.get(), "Lens", null);
        addDualCraft(pages, ModBlocks.ENERGY_CONDUIT.get(), "Energy Conduit",
                ModBlocks.ENERGY_STABILIZER.get(), "Energy Stabilizer");
        addCraft(pages, ModBlocks.MINERAL_EXTRACTOR.get(), "Mineral Extractor", null);
        // The focus page and the all-tier multiblock preview come before the table legend, so the
        // legend sits right in front of the table.
        addLaserFocusCraft(pages);
        addLaserDrillMultiblockPreview(pages);
        addText(pages, "How to read the Ore Table",
                "Wt is the ore's weight in the Laser Drill's random pool: the higher the number, "
                        + "the more likely that ore is to drop.",
                "The format 20/2 means weight inside the Depth range / weight everywhere else. "
                        + "Example: Coal at 20/2 has weight 20 between Y5–132, and only 2 outside that range.",
                "A Laser Focus of the matching Focus color adds +5 to that weight. Other mod ores appear in JEI.");
        // The table is built from live registry data when the book is built, not from fixed
        // strings.
        addOreTable(pages);
    }

    // ---------------------------------------------------------------- section 3 : pipe filters

    private static void addPipeFilters(List<GuideBookPage> pages) {
        addText(pages, "Item and Fluid Pipe Filters",
                "Item Pipes and Fluid Pipes can filter what passes on each connected face. Filters are per "
                        + "face: the face toward a chest, machine, tank or other foreign block (not toward "
                        + "another pipe of the same network).",
                "How to open: empty-handed right-click the pipe on the connection toward that neighbor. "
                        + "You get a filter GUI for that face (item list or fluid list depending on the "
                        + "pipe type).",
                "Modes: Whitelist — only listed entries may pass. Blacklist — everything passes except "
                        + "listed entries. Toggle NBT match: Off compares item/fluid type only; On also "
                        + "requires matching data components.",
                "Ghost slots: click with an item (or a fluid container such as a water bucket on fluid "
                        + "pipes) to set a filter entry. One slot is unlocked by default. Insert Filter "
                        + "Upgrades in the upgrade slot — each upgrade unlocks one extra slot (up to 62 "
                        + "upgrades → 63 total slots). Scroll the list when many slots are unlocked.",
                "Filter Memory Card: insert a card in the memory slot, then Save to store the current "
                        + "list (and mode) or Load to apply a saved list. Item and fluid cards are not "
                        + "interchangeable — loading the wrong type fails. Useful to copy the same filter "
                        + "across several pipe faces.",
                "Remember: filters apply on the pipe face toward the neighbor. Pipe-to-pipe links of "
                        + "the same network do not open a filter menu.");
        addFilterUpgradeCraft(pages);
        addCraft(pages, ModItems.FILTER_MEMORY_CARD.get(), "Filter Memory Card",
                "Save/load a full filter list from the pipe filter GUI.");
    }

    private static void addFilterUpgradeCraft(List<GuideBookPage> pages) {
        // Three lookups in turn: the fixed recipe id, then any recipe that produces a Filter
        // Upgrade, then a hand-built shapeless display. This method therefore always adds exactly
        // one page.
        Identifier recipeId = Identifier.fromNamespaceAndPath("electrical_power", "filter_upgrade");
        GuideCraftingRecipes.CraftDisplay display = GuideCraftingRecipes.findByRecipeId(recipeId);
        if (display == null) {
            display = GuideCraftingRecipes.findByResult(ModItems.FILTER_UPGRADE.get());
        }
        if (display == null) {
            // The fallback display shows two Filter Upgrades made from paper, a PCB, a chest and
            // redstone.
            display = GuideCraftingRecipes.manualShapeless(
                    new ItemStack(ModItems.FILTER_UPGRADE.get(), 2),
                    new ItemStack(Items.PAPER),
                    new ItemStack(ModItems.PCB.get()),
                    new ItemStack(Items.CHEST),
                    new ItemStack(Items.REDSTONE));
        }
        // Titled with a fixed label, with no blurb or footnote.
        pages.add(new GuideBookPage.CraftingPage(Component.literal("Filter Upgrade"), null, null, display.grid(), display.result()));
    }

    private static void addOreTable(List<GuideBookPage> pages) {
        // Five columns; every row from buildOreTableRows supplies one string for each, in this
        // order.
        List<String> columns = List.of("Ore", "Focus", "Dim", "Depth", "Wt");
        List<List<String>> rows = buildOreTableRows();
        // With no data, a single row of dashes keeps the table non-empty and the same width as its
        // headers.
        if (rows.isEmpty()) {
            rows = List.of(List.of("—", "—", "—", "—", "—"));
        }
        pages.add(new GuideBookPage.TablePage(
                Component.literal("Ore Table & Focus Colors"),
                columns,
                rows,
                Component.literal("OW = Overworld, Ne = Nether, End = The End. Same depths as JEI.")));
    }

    private static List<List<String>> buildOreTableRows() {
        // Reads the running client. Both a resource manager and registry access are needed to
        // resolve ore entries.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.getResourceManager() == null) {
            return List.of();
        }
        // Registry access comes from the loaded level, else from the network connection. With
        // neither, the table falls back to the dash row.
        HolderLookup.Provider provider = mc.level != null ? mc.level.registryAccess()
                : (mc.getConnection() != null ? mc.getConnection().registryAccess() : null);
        if (provider == null) {
            return List.of();
        }
        List<LaserDrillOreRegistry.LaserDrillOreEntry> entries = LaserDrillOreRegistry.entriesForDisplay(
                mc.getResourceManager(), provider);
        // Only entries with two or more rarities are listed. The in-range/elsewhere weight pair
        // below needs that second rarity, and primaryRarity needs at least one.
        List<LaserDrillOreRegistry.LaserDrillOreEntry> curated = new ArrayList<>();
        for (LaserDrillOreRegistry.LaserDrillOreEntry entry : entries) {
            if (entry.rarities().size() >= 2) {
                curated.add(entry);
            }
        }
        // Ordered Overworld, Nether, End, then everything else; within each group, alphabetically
        // by the label shown in the Ore column.
        curated.sort(Comparator
                .comparingInt(GuideBookContent::oreDimOrder)
                .thenComparing(GuideBookContent::oreLabel));

        List<List<String>> rows = new ArrayList<>(curated.size());
        for (LaserDrillOreRegistry.LaserDrillOreEntry entry : curated) {
            // The primary rarity supplies the Depth column and the first number of the weight
            // pair.
            LaserDrillOreRegistry.LaserDrillOreRarity primary = primaryRarity(entry.rarities());
            // The second number is the smallest weight among the other rarities. For rarities of
            // weight 20 over Y5–132 and weight 2 elsewhere, the row ends with "Y5-132" and "20/2".
            // The filter compares by identity, so orElse applies only if every other element is
            // that same object.
            int altWeight = entry.rarities().stream()
                    .filter(r -> r != primary)
                    .mapToInt(LaserDrillOreRegistry.LaserDrillOreRarity::weight)
                    .min()
                    .orElse(primary.weight());
            // Cells are added in column order: Ore, Focus, Dim, Depth, Wt.
            rows.add(List.of(
                    oreLabel(entry),
                    focusLabel(entry.lensColor()),
                    dimLabel(entry.allowedDimensions()),
                    "Y" + primary.depthMin() + "-" + primary.depthMax(),
                    primary.weight() + "/" + altWeight));
        }
        return rows;
    }

    private static LaserDrillOreRegistry.LaserDrillOreRarity primaryRarity(
            List<LaserDrillOreRegistry.LaserDrillOreRarity> rarities) {
        // The highest weight wins; on equal weight, the wider span depthMax − depthMin wins.
        // orElseThrow fails on an empty list, which the two-rarity filter in buildOreTableRows
        // rules out.
        return rarities.stream()
                .max(Comparator
                        .comparingInt(LaserDrillOreRegistry.LaserDrillOreRarity::weight)
                        .thenComparingInt(r -> r.depthMax() - r.depthMin()))
                .orElseThrow();
    }

    private static int oreDimOrder(LaserDrillOreRegistry.LaserDrillOreEntry entry) {
        // Entries allowed in zero or several dimensions sort last, in the same group as any single
        // non-vanilla dimension.
        if (entry.allowedDimensions().size() != 1) {
            return 3;
        }
        Identifier id = entry.allowedDimensions().iterator().next();
        if (id.equals(Level.OVERWORLD.identifier())) {
            return 0;
        }
        if (id.equals(Level.NETHER.identifier())) {
            return 1;
        }
        if (id.equals(Level.END.identifier())) {
            return 2;
        }
        return 3;
    }

    private static String oreLabel(LaserDrillOreRegistry.LaserDrillOreEntry entry) {
        // Known material keys get short fixed labels; any other key uses the item's display name.
        return switch (entry.materialKey()) {
            case "coal" -> "Coal";
            case "iron" -> "Iron";
            case "copper" -> "Copper";
            case "gold" -> "Gold";
            case "redstone" -> "Redstone";
            case "lapis" -> "Lapis";
            case "diamond" -> "Diamond";
            case "emerald" -> "Emerald";
            case "quartz" -> "N.Quartz";
            case "glowstone" -> "Glowstone";
            case "nether_gold" -> "N.Gold";
            case "netherite_scrap" -> "Debris";
            default -> {
                String name = new ItemStack(entry.item()).getHoverName().getString();
                // Names longer than 10 characters keep their first 9 plus a dot, so a 12-character
                // name becomes 10 characters and no label exceeds 10.
                yield name.length() > 10 ? name.substring(0, 9) + "." : name;
            }
        };
    }

    private static String focusLabel(DyeColor color) {
        // Light blue and light gray, the dye colours whose serialized names contain an underscore,
        // get fixed short labels. Every other colour is its serialized name with the first letter
        // upper-cased, so "red" becomes "Red".
        return switch (color) {
            case LIGHT_BLUE -> "LtBlue";
            case LIGHT_GRAY -> "LtGray";
            default -> {
                String n = color.getSerializedName();
                yield Character.toUpperCase(n.charAt(0)) + n.substring(1);
            }
        };
    }

    private static String dimLabel(Set<Identifier> dimensions) {
        // Follows the same cases as oreDimOrder: zero or several dimensions read "Multi", and a
        // single dimension other than the three vanilla ones reads "?".
        if (dimensions.size() != 1) {
            return "Multi";
        }
        Identifier id = dimensions.iterator().next();
        if (id.equals(Level.OVERWORLD.identifier())) {
            return "OW";
        }
        if (id.equals(Level.NETHER.identifier())) {
            return "Ne";
        }
        if (id.equals(Level.END.identifier())) {
            return "End";
        }
        return "?";
    }

    // ---------------------------------------------------------------- section 4 : other crafts

    /** Appends every remaining recipe the path did not already display. */
    private static void addOtherCrafts(List<GuideBookPage> pages) {
        // pages is the whole body built so far, so every crafting page from sections 1 to 3 counts
        // as covered.
        Set<Item> covered = craftedItemsInPages(pages);
        // This item is always treated as covered, so it never gets an appendix page.
        covered.add(ModItems.HOW_TO_CREATE_ENERGY.get());

        // Receives the covered set; any craft display returned here gets a page below.
        List<GuideCraftingRecipes.CraftDisplay> missing = GuideCraftingRecipes.missingCrafts(covered);
        // With nothing missing, neither the intro text nor any page is added.
        if (missing.isEmpty()) {
            return;
        }
        // The intro text goes before the recipe pages so it opens the appendix.
        addText(pages, "Crafts not shown earlier",
                "Crafting-table recipes from Electrical Power that were not shown in the previous sections.");
        int i = 0;
        // Consecutive recipes are paired onto dual pages, and an odd last one gets a single page.
        // For example, five missing recipes give two dual pages and one single page.
        while (i < missing.size()) {
            GuideCraftingRecipes.CraftDisplay first = missing.get(i++);
            if (i < missing.size()) {
                GuideCraftingRecipes.CraftDisplay second = missing.get(i++);
                // Titles come from each result's display name, since no hand-written label exists
                // for these.
                pages.add(new GuideBookPage.DualCraftingPage(
                        new GuideBookPage.CraftSlot(first.result().getHoverName(), first.grid(), first.result()),
                        new GuideBookPage.CraftSlot(second.result().getHoverName(), second.grid(), second.result())));
            } else {
                pages.add(new GuideBookPage.CraftingPage(
                        first.result().getHoverName(), null, null, first.grid(), first.result()));
            }
        }
    }

    /** Items already documented in a crafting page earlier in the book. */
    private static Set<Item> craftedItemsInPages(List<GuideBookPage> pages) {
        // A set, so an item shown on several pages is recorded once.
        Set<Item> items = new HashSet<>();
        for (GuideBookPage page : pages) {
            // Only crafting pages count; items named only in text, tables or multiblock previews
            // are not covered.
            if (page instanceof GuideBookPage.CraftingPage craft) {
                for (ItemStack result : craft.results()) {
                    // Empty stacks are skipped, so an empty result never puts an item into the
                    // set.
                    if (!result.isEmpty()) {
                        items.add(result.getItem());
                    }
                }
            } else if (page instanceof GuideBookPage.DualCraftingPage dual) {
                // Both halves of a dual page count.
                for (ItemStack result : dual.top().results()) {
                    if (!result.isEmpty()) {
                        items.add(result.getItem());
                    }
                }
                for (ItemStack result : dual.bottom().results()) {
                    if (!result.isEmpty()) {
                        items.add(result.getItem());
                    }
                }
            }
        }
        return items;
    }

    /** Shows all Laser Focus variants as one recipe with rotating dye slots. */
    private static void addLaserFocusCraft(List<GuideBookPage> pages) {
        // The white focus recipe serves as the template for every colour; without it, no focus
        // page is added.
        GuideCraftingRecipes.CraftDisplay base =
                GuideCraftingRecipes.findByResult(ModBlocks.COLORED_LASER_FOCUSES.get(DyeColor.WHITE).get());
        if (base == null) {
            return;
        }
        List<ItemStack> dyes = new ArrayList<>();
        List<ItemStack> focuses = new ArrayList<>();
        // Colours are walked in DyeColor order, so dyes and focuses stay index-aligned: the n-th
        // dye pairs with the n-th focus.
        for (DyeColor color : DyeColor.values()) {
            // Looks up the vanilla item whose path is the colour's serialized name plus "_dye".
            Item dye = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(color.getSerializedName() + "_dye"));
            // A colour whose dye lookup gives null or air is skipped together with its focus,
            // which keeps both lists the same length.
            if (dye != null && dye != net.minecraft.world.item.Items.AIR) {
                dyes.add(new ItemStack(dye));
                focuses.add(new ItemStack(ModBlocks.COLORED_LASER_FOCUSES.get(color).get()));
            }
        }
        if (dyes.isEmpty() || focuses.isEmpty()) {
            return;
        }
        // Copies the template grid so the shared display is not modified. set(3) and set(5) need
        // the grid to hold at least six cells.
        List<List<ItemStack>> grid = new ArrayList<>(base.grid());
        // Cells 3 and 5 each receive the full dye list; these are the two dye slots the page's
        // note refers to.
        grid.set(3, List.copyOf(dyes));
        grid.set(5, List.copyOf(dyes));
        // The results argument is the list of every focus rather than one stack, so
        // craftedItemsInPages records all colours as covered.
        pages.add(new GuideBookPage.CraftingPage(Component.literal("Laser Focus"),
                Component.literal("All colors share this recipe: the two dyes choose the focus color."),
                null,
                grid,
                focuses));
    }

    /** All Laser Drill tiers in one multiblock preview. */
    private static void addLaserDrillMultiblockPreview(List<GuideBookPage> pages) {
        List<MultiblockJeiRecipe> variants = new ArrayList<>();
        // Looks for electrical_power:multiblock/laser_drill_t1 to t4 and keeps the first match for
        // each id. Tiers missing from the JEI list are skipped, and the found variants stay in
        // tier order.
        for (int tier = 1; tier <= 4; tier++) {
            Identifier id = Identifier.fromNamespaceAndPath("electrical_power",
                    "multiblock/laser_drill_t" + tier);
            for (MultiblockJeiRecipe recipe : MultiblockJeiRecipes.all()) {
                if (recipe.id().equals(id)) {
                    variants.add(recipe);
                    break;
                }
            }
        }
        // No page is added when no tier is found.
        if (variants.isEmpty()) {
            return;
        }
        pages.add(new GuideBookPage.MultiblockPage(
                Component.literal("Laser Drill Multiblock"),
                List.of(),
                variants));
    }

    private static void addMultiblockPreviewOnly(List<GuideBookPage> pages, String path) {
        // Adds one page for the first recipe with this id, titled with that recipe's own title. If
        // no recipe matches, nothing is added.
        Identifier id = Identifier.fromNamespaceAndPath("electrical_power", "multiblock/" + path);
        for (MultiblockJeiRecipe recipe : MultiblockJeiRecipes.all()) {
            if (recipe.id().equals(id)) {
                pages.add(new GuideBookPage.MultiblockPage(recipe.title(), List.of(), recipe));
                return;
            }
        }
    }

    // ---------------------------------------------------------------- page builders

    private static void addCraft(List<GuideBookPage> pages, ItemLike item,
                                 @Nullable String titleOverride, @Nullable String blurb) {
        // Delegates with no footnote.
        addCraft(pages, item, titleOverride, blurb, null);
    }

    private static void addDualCraft(List<GuideBookPage> pages, ItemLike topItem, String topTitle,
                                     ItemLike bottomItem, String bottomTitle) {
        // Both lookups happen first, because the layout depends on whether both recipes were
        // found.
        GuideCraftingRecipes.CraftDisplay top = GuideCraftingRecipes.findByResult(topItem);
        GuideCraftingRecipes.CraftDisplay bottom = GuideCraftingRecipes.findByResult(bottomItem);
        // If either lookup failed, each found recipe gets a single page with its given title, and
        // a pair with no recipes adds nothing.
        if (top == null || bottom == null) {
            if (top != null) {
                addCraft(pages, topItem, topTitle, null);
            }
            if (bottom != null) {
                addCraft(pages, bottomItem, bottomTitle, null);
            }
            return;
        }
        // Both recipes found: one page with the caller's titles rather than display names.
        pages.add(new GuideBookPage.DualCraftingPage(
                new GuideBookPage.CraftSlot(Component.literal(topTitle), top.grid(), top.result()),
                new GuideBookPage.CraftSlot(Component.literal(bottomTitle), bottom.grid(), bottom.result())));
    }

    private static void addCraft(List<GuideBookPage> pages, ItemLike item, @Nullable String titleOverride,
                                 @Nullable String blurb, @Nullable String footnote) {
        // Finds the recipe by result item; the text fallback below applies only when this lookup
        // fails.
        GuideCraftingRecipes.CraftDisplay display = GuideCraftingRecipes.findByResult(item);
        // Without a recipe, a page appears only if there is text. The blurb wins over the footnote
        // and the other is dropped, and the title falls back to the item's display name. With
        // neither text, nothing is added.
        if (display == null) {
            if (blurb != null || footnote != null) {
                String text = blurb != null ? blurb : footnote;
                addText(pages, titleOverride != null ? titleOverride : new ItemStack(item).getHoverName().getString(), text);
            }
            return;
        }
        // With a recipe, the override title is used if given, otherwise the result's display name.
        Component title = titleOverride != null ? Component.literal(titleOverride) : display.result().getHoverName();
        Component blurbComp = blurb != null ? Component.literal(blurb) : null;
        Component footnoteComp = footnote != null ? Component.literal(footnote) : null;
        pages.add(new GuideBookPage.CraftingPage(title, blurbComp, footnoteComp, display.grid(), display.result()));
    }

    private static void addCraftByRecipeId(List<GuideBookPage> pages, Identifier recipeId,
                                           @Nullable String titleOverride, @Nullable String blurb, @Nullable String footnote) {
        // Builds the same page as addCraft, but a missing recipe adds nothing, even when text is
        // supplied.
        GuideCraftingRecipes.CraftDisplay display = GuideCraftingRecipes.findByRecipeId(recipeId);
        if (display == null) {
            return;
        }
        Component title = titleOverride != null ? Component.literal(titleOverride) : display.result().getHoverName();
        Component blurbComp = blurb != null ? Component.literal(blurb) : null;
        Component footnoteComp = footnote != null ? Component.literal(footnote) : null;
        pages.add(new GuideBookPage.CraftingPage(title, blurbComp, footnoteComp, display.grid(), display.result()));
    }

    /**
     * Adds one or several text pages. A long body is split across consecutive
     * pages at line boundaries: the section title is shown on the first page
     * only, the following pages of the same part carry an empty title.
     */
    private static void addText(List<GuideBookPage> pages, @Nullable String title, String... paragraphs) {
        // Wrapping and height checks use the client font, so this needs the game client
        // initialised; requireNonNull fails fast otherwise.
        Font font = Minecraft.getInstance().font;
        Objects.requireNonNull(font);
        // Each text line counts as 9 px; each paragraph chunk adds 6 px of spacing, and a title
        // block adds 4 px.
        int lineH = 9;
        // Remembered so that collapseOrphanTextPages merges only pages made by this call.
        int startIndex = pages.size();
        // A null or blank title reserves no title space, and every page then carries an empty
        // title.
        boolean titlePending = title != null && !title.isBlank();
        List<Component> current = new ArrayList<>();
        int used = 0;
        String pageTitle = titlePending ? title : "";

        for (String paragraph : paragraphs) {
            // Each paragraph is wrapped on its own, so two paragraphs never share a line.
            List<String> wrapped = wrapToStrings(font, paragraph, TEXT_WIDTH);
            int idx = 0;
            while (idx < wrapped.size()) {
                boolean showTitle = titlePending && !pageTitle.isEmpty();
                // Title height is counted in wrapped lines. For example, a one-line title takes 9
                // + 4 = 13 px, leaving 135 px of the 148 px page for text.
                int titleH = showTitle ? font.split(FormattedText.of(pageTitle), TEXT_WIDTH).size() * lineH + 4 : 0;
                int available = BODY_MAX_HEIGHT - titleH - used;
                // At least one line is always taken, so the loop advances even when space is
                // short.
                int linesFit = Math.max(1, available / lineH);
                // When a page already holds text and less than 15 px (one line plus spacing)
                // remain, it is closed. The same lines are then retried on a fresh, untitled page.
                if (used > 0 && available < lineH + 6) {
                    pages.add(new GuideBookPage.TextPage(Component.literal(pageTitle), List.copyOf(current)));
                    current.clear();
                    used = 0;
                    titlePending = false;
                    pageTitle = "";
                    continue;
                }

                int end = Math.min(wrapped.size(), idx + linesFit);
                // The chunk's lines are rejoined with spaces into one Component; the computed
                // breaks only decide how much text goes on each page.
                String chunk = String.join(" ", wrapped.subList(idx, end));
                current.add(Component.literal(chunk));
                used += (end - idx) * lineH + 6;
                idx = end;
                // Leftover lines of this paragraph force a page break. A paragraph that ends
                // exactly here leaves the page open for the next paragraph.
                if (idx < wrapped.size()) {
                    pages.add(new GuideBookPage.TextPage(Component.literal(pageTitle), List.copyOf(current)));
                    current.clear();
                    used = 0;
                    titlePending = false;
                    pageTitle = "";
                }
            }
        }
        // Flushes the last, partly filled page.
        if (!current.isEmpty()) {
            pages.add(new GuideBookPage.TextPage(Component.literal(pageTitle), List.copyOf(current)));
        }
        // Runs after all pages of this call exist, so trailing continuations can be folded back.
        collapseOrphanTextPages(pages, startIndex, font, lineH);
    }

    /** Merges ``orphan'' empty-title continuation pages into the page before them. */
    private static void collapseOrphanTextPages(List<GuideBookPage> pages, int from, Font font, int lineH) {
        // Looks only at the last two pages, both text pages made by this call (size > from + 1),
        // and only when the last has a blank title, which marks a continuation.
        while (pages.size() > from + 1
                && pages.getLast() instanceof GuideBookPage.TextPage last
                && pages.get(pages.size() - 2) instanceof GuideBookPage.TextPage prev
                && last.title().getString().isBlank()) {
            // Heights are re-measured from the stored chunks, which may wrap into fewer lines than
            // the paging budget assumed, so a trailing page can turn out to fit.
            int prevH = estimateTextHeight(prev.title(), prev.paragraphs(), font, lineH);
            int extraH = estimateTextHeight(Component.empty(), last.paragraphs(), font, lineH);
            // Stops at the first pair that would exceed 148 px. Otherwise it merges and repeats,
            // so several trailing continuations can fold back one at a time.
            if (prevH + extraH > BODY_MAX_HEIGHT) {
                break;
            }
            List<Component> merged = new ArrayList<>(prev.paragraphs());
            merged.addAll(last.paragraphs());
            // The merged page keeps the previous page's title.
            pages.set(pages.size() - 2, new GuideBookPage.TextPage(prev.title(), List.copyOf(merged)));
            pages.removeLast();
        }
    }

    private static int estimateTextHeight(Component title, List<Component> paragraphs, Font font, int lineH) {
        int h = 0;
        // A blank title takes no space, as in addText.
        if (!title.getString().isBlank()) {
            h += font.split(FormattedText.of(title.getString()), TEXT_WIDTH).size() * lineH + 4;
        }
        for (Component paragraph : paragraphs) {
            // Each paragraph counts at least one line even when empty, plus 6 px of spacing; a
            // chunk wrapping to 3 lines adds 3 × 9 + 6 = 33 px.
            h += Math.max(1, font.split(FormattedText.of(paragraph.getString()), TEXT_WIDTH).size()) * lineH + 6;
        }
        return h;
    }

    /** Greedy word-wrap that breaks lines at the last space that fits. */
    private static List<String> wrapToStrings(Font font, String text, int width) {
        List<String> out = new ArrayList<>();
        String remaining = text;
        while (!remaining.isEmpty()) {
            // plainSubstrByWidth gives the longest prefix of remaining that fits the width.
            int fit = font.plainSubstrByWidth(remaining, width).length();
            // If not even one character fits, one is taken anyway, so remaining always shrinks and
            // the loop ends.
            if (fit <= 0) {
                fit = 1;
            }
            if (fit < remaining.length()) {
                // lastIndexOf searches back from index fit inclusive, so a space right after the
                // fitting prefix also counts. For "abc def" with 5 characters fitting, the break
                // falls at index 3, giving "abc" and then "def".
                int space = remaining.lastIndexOf(' ', fit);
                // A word with no earlier space is hard-cut at the width.
                if (space > 0) {
                    fit = space;
                }
            }
            out.add(remaining.substring(0, fit).trim());
            // Trimming drops the space at the break, so the next line never starts with it.
            remaining = remaining.substring(fit).trim();
        }
        // Empty input still yields one empty line, so addText always has at least one line per
        // paragraph.
        if (out.isEmpty()) {
            out.add("");
        }
        return out;
    }
}
