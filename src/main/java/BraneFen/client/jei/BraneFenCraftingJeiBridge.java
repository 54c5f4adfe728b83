/*
 * Builds the list of crafting recipes that JEI shows for the "electrical_power" namespace.
 * holdersForJeiRefresh first collects that namespace's crafting recipes from the recipe manager
 * and then the RecipeMap into one id-keyed map. It then adds recipes built through JEI's vanilla
 * recipe factory for ids that are missing or listed as always synthetic, and passes every result
 * through CraftingRecipeJeiDisplayResolver. The synthetic builders pick ingredients from tags via
 * ModRecipeTagResolver and fall back to fixed items when a tag gives null or an empty ingredient.
 * Two public helpers return the hammer-quartz and rubber-log recipes directly, without the
 * collection or display-resolve steps.
 */
package BraneFen.client.jei;

import BraneFen.recipe.HammerQuartzCraftingRecipe;
import BraneFen.recipe.ModRecipeTags;
import BraneFen.registry.ModBlocks;
import BraneFen.registry.ModItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import mezz.jei.api.recipe.vanilla.IVanillaRecipeFactory;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * Optional recipes and JEI display cleanup for modded crafting:
 *
 * <ul>
 * <li><b>Synthetic</b> — inject when the datapack recipe is missing. Some ids always replace any
 * same-id recipe from the game.</li>
 * <li><b>Enhance</b> — passes every recipe through {@link CraftingRecipeJeiDisplayResolver} for
 * JEI display.</li>
 * </ul>
 */
public final class BraneFenCraftingJeiBridge {

    /**
     * Namespace filter: collectFromGame drops any recipe whose id is outside it, and every
     * synthetic recipe id and input tag id below is built in it.
     */
    private static final String NS = "electrical_power";

    /**
     * Recipes every time JEI reloads (override whatever the server/recipe manager returned for this
     * id).
     */
    private static final Set<Identifier> ALWAYS_SYNTHETIC = Set.of(
            HammerQuartzCraftingRecipe.recipeId(),
            rubberLogPlanksRecipeId(),
            rubberLogDripPlanksRecipeId());

    /**
     * If the recipe is missing, these patch in synthetic recipes (e.g. nickel cable).
     */
    private static final List<
            Map.Entry<
                    Identifier,
                    BiFunction<HolderLookup.Provider, IVanillaRecipeFactory, RecipeHolder<CraftingRecipe>>>>
            SYNTHETIC_WHEN_MISSING =
                    List.of(
                            Map.entry(
                                    nickelCableRecipeId(),
                                    BraneFenCraftingJeiBridge::syntheticNickelCable),
                            Map.entry(
                                    HammerQuartzCraftingRecipe.recipeId(),
                                    BraneFenCraftingJeiBridge::syntheticHammerQuartzDust),
                            Map.entry(
                                    opticalReductionLensRecipeId(),
                                    BraneFenCraftingJeiBridge::syntheticOpticalReductionLens),
                            Map.entry(
                                    rubberLogPlanksRecipeId(),
                                    (BiFunction<
                                            HolderLookup.Provider,
                                            IVanillaRecipeFactory,
                                            RecipeHolder<CraftingRecipe>>)
                                            (reg, vf) ->
                                                    syntheticRubberLogPlanks(
                                                            ModBlocks.RUBBER_LOG.get(),
                                                            rubberLogPlanksRecipeId(),
                                                            reg,
                                                            vf)),
                            Map.entry(
                                    rubberLogDripPlanksRecipeId(),
                                    (BiFunction<
                                            HolderLookup.Provider,
                                            IVanillaRecipeFactory,
                                            RecipeHolder<CraftingRecipe>>)
                                            (reg, vf) ->
                                                    syntheticRubberLogPlanks(
                                                            ModBlocks.RUBBER_LOG_DRIP.get(),
                                                            rubberLogDripPlanksRecipeId(),
                                                            reg,
                                                            vf)));

    /**
     * Result size of the synthetic nickel cable recipe; it only sets the count on the result
     * display stack.
     */
    private static final int NICKEL_CABLE_OUTPUT_COUNT = 4;

    /**
     * Only static members are used, so no instance is ever created.
     */
    private BraneFenCraftingJeiBridge() {}

    /**
     * Gather mod crafting recipes from the manager and recipe map, add synthetics, and resolve each
     * recipe's display for JEI grids.
     */
    public static List<RecipeHolder<CraftingRecipe>> holdersForJeiRefresh(
            @Nullable RecipeManager recipeManager,
            @Nullable RecipeMap map,
            HolderLookup.Provider registries,
            IVanillaRecipeFactory vanilla) {
        // Insertion order sets the output order: manager recipes first, then RecipeMap-only ones,
        // then newly added synthetics in list order. Overwriting an existing key with put keeps
        // that key's original position.
        Map<Identifier, RecipeHolder<CraftingRecipe>> byId = new LinkedHashMap<>();

        collectFromGame(byId, recipeManager, map);

        // Example: a datapack cable_nickel recipe is kept as loaded, while a loaded hammer-quartz
        // recipe is still rebuilt and overwritten because its id is in ALWAYS_SYNTHETIC.
        for (var e : SYNTHETIC_WHEN_MISSING) {
            Identifier id = e.getKey();
            if (byId.containsKey(id) && !ALWAYS_SYNTHETIC.contains(id)) {
                continue;
            }
            // A new recipe is built on each refresh; an exception thrown by a builder is not
            // caught here and ends the whole refresh.
            byId.put(id, e.getValue().apply(registries, vanilla));
        }

        // Sized to the merged map because each entry yields exactly one holder, either resolved or
        // original.
        List<RecipeHolder<CraftingRecipe>> resolved = new ArrayList<>(byId.size());
        for (RecipeHolder<CraftingRecipe> holder : byId.values()) {
            try {
                // A RuntimeException from resolve for one recipe falls back to that recipe's
                // unresolved holder, so one bad recipe does not remove the others.
                resolved.add(CraftingRecipeJeiDisplayResolver.resolve(holder, registries, vanilla));
            } catch (RuntimeException ignored) {
                // Keep the original holder rather than dropping the recipe entirely.
                resolved.add(holder);
            }
        }
        // Returns an unmodifiable copy; List.copyOf rejects null elements, so every holder added
        // above must be non-null.
        return List.copyOf(resolved);
    }

    /**
     * Either source may be null and is then skipped; if both are null the map stays empty and only
     * synthetic recipes reach JEI.
     */
    private static void collectFromGame(
            Map<Identifier, RecipeHolder<CraftingRecipe>> byId,
            @Nullable RecipeManager recipeManager,
            @Nullable RecipeMap map) {
        if (recipeManager != null) {
            for (RecipeHolder<?> holder : recipeManager.getRecipes()) {
                // getRecipes returns recipes of every type, so non-crafting ones are filtered out
                // before the namespace check.
                if (!(holder.value() instanceof CraftingRecipe)) {
                    continue;
                }
                Identifier id = holder.id().identifier();
                if (!NS.equals(id.getNamespace())) {
                    continue;
                }
                // The unchecked cast holds because the holder's value was just checked to be a
                // CraftingRecipe.
                @SuppressWarnings("unchecked")
                RecipeHolder<CraftingRecipe> typed = (RecipeHolder<CraftingRecipe>) holder;
                // Keep the first occurrence of each id.
                byId.putIfAbsent(id, typed);
            }
        }
        if (map != null) {
            // byType(CRAFTING) already yields crafting holders, so only the namespace filter is
            // needed here.
            for (RecipeHolder<CraftingRecipe> holder : map.byType(RecipeType.CRAFTING)) {
                Identifier id = holder.id().identifier();
                if (!NS.equals(id.getNamespace())) {
                    continue;
                }
                // Preserve manager ordering; add RecipeMap entries only if not already present.
                byId.putIfAbsent(id, holder);
            }
        }
    }

    /**
     * These ids are methods, not constants, so the static collections above can call them while
     * the class initializes; static fields initialize in textual order, and constants declared
     * down here would still be null at that point.
     */
    private static Identifier nickelCableRecipeId() {
        return Identifier.fromNamespaceAndPath(NS, "cable_nickel");
    }

    private static Identifier opticalReductionLensRecipeId() {
        return Identifier.fromNamespaceAndPath(NS, "optical_reduction_lens");
    }

    private static Identifier rubberLogPlanksRecipeId() {
        return Identifier.fromNamespaceAndPath(NS, "rubber_log_planks");
    }

    private static Identifier rubberLogDripPlanksRecipeId() {
        return Identifier.fromNamespaceAndPath(NS, "rubber_log_drip_planks");
    }

    /**
     * The input tags are only read when a synthetic builder runs, which happens after class
     * initialization, so declaring them below the lists that reference the builders is fine.
     */
    private static final TagKey<Item> NICKEL_INPUT_TAG =
            TagKey.create(
                    Registries.ITEM, Identifier.fromNamespaceAndPath(NS, "recipe/nickel_ingots"));
    private static final TagKey<Item> REDSTONE_INPUT_TAG =
            TagKey.create(
                    Registries.ITEM, Identifier.fromNamespaceAndPath(NS, "recipe/dusts_redstone"));
    /**
     * Tag for the laser focus ingredient of the optical reduction lens; if it yields nothing, the
     * default laser focus block is used.
     */
    private static final TagKey<Item> LASER_FOCUS_TAG =
            TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(NS, "laser_focus"));

    /** Synthetic hammer + quartz dust recipe for JEI. */
    public static RecipeHolder<CraftingRecipe> hammerQuartzJeiRecipe(
            HolderLookup.Provider registries, IVanillaRecipeFactory vanilla) {
        return syntheticHammerQuartzDust(registries, vanilla);
    }

    /**
     * Returns two holders, the plain rubber log recipe first and then the drip variant, each under
     * its own id and without display resolving.
     */
    public static List<RecipeHolder<CraftingRecipe>> rubberLogPlankJeiRecipes(
            HolderLookup.Provider registries, IVanillaRecipeFactory vanilla) {
        return List.of(
                syntheticRubberLogPlanks(
                        ModBlocks.RUBBER_LOG.get(),
                        rubberLogPlanksRecipeId(),
                        registries,
                        vanilla),
                syntheticRubberLogPlanks(
                        ModBlocks.RUBBER_LOG_DRIP.get(),
                        rubberLogDripPlanksRecipeId(),
                        registries,
                        vanilla));
    }

    private static RecipeHolder<CraftingRecipe> syntheticHammerQuartzDust(
            HolderLookup.Provider registries, IVanillaRecipeFactory vanilla) {
        // The result is discarded; the call only makes this method throw early when the provider
        // has no item registry.
        registries.lookupOrThrow(Registries.ITEM);
        Ingredient quartz =
                ModRecipeTagResolver.preferredIngredient(registries, ModRecipeTags.CRUSHER_INPUT_QUARTZ_GEMS);
        // A null or empty tag ingredient falls back to vanilla quartz, so the Q slot always has an
        // ingredient.
        if (quartz == null || quartz.isEmpty()) {
            quartz = Ingredient.of(Items.QUARTZ);
        }
        Ingredient hammer = Ingredient.of(ModItems.HAMMER.get());
        ItemStack dust = HammerQuartzCraftingRecipe.quartzDustStack(registries);
        // If the quartz dust stack is empty, a quartz stack is used so the result display gets a
        // non-empty stack, as fromNonEmptyStack expects.
        if (dust.isEmpty()) {
            dust = new ItemStack(Items.QUARTZ);
        }
        SlotDisplay resultDisplay = new SlotDisplay.ItemStackSlotDisplay(ItemStackTemplate.fromNonEmptyStack(dust));
        // Shaped 1×2 vertical: top = hammer, bottom = quartz.
        CraftingRecipe recipe =
                vanilla.createShapedRecipeBuilder(CraftingBookCategory.MISC, resultDisplay)
                        .pattern("H")
                        .pattern("Q")
                        .define(
                                'Q',
                                quartz,
                                ModRecipeTagResolver.preferredDisplayForTag(
                                        registries,
                                        ModRecipeTags.CRUSHER_INPUT_QUARTZ_GEMS))
                        .define(
                                'H',
                                hammer,
                                ModRecipeTagResolver.preferredDisplay(registries, hammer))
                        .build();
        // The key uses the hammer-quartz id, which is in ALWAYS_SYNTHETIC, so this holder replaces
        // any loaded recipe with that id.
        ResourceKey<net.minecraft.world.item.crafting.Recipe<?>> key =
                ResourceKey.create(Registries.RECIPE, HammerQuartzCraftingRecipe.recipeId());
        return new RecipeHolder<>(key, recipe);
    }

    private static RecipeHolder<CraftingRecipe> syntheticNickelCable(
            HolderLookup.Provider registries, IVanillaRecipeFactory vanilla) {
        // Kept because the second fallback below reads a tag from this lookup.
        HolderLookup.RegistryLookup<Item> itemLookup = registries.lookupOrThrow(Registries.ITEM);
        Ingredient nickel = ModRecipeTagResolver.preferredIngredient(registries, NICKEL_INPUT_TAG);
        if (nickel == null || nickel.isEmpty()) {
            // Fallback order: the mod's nickel tag, then the common c:ingots/nickel tag, then a
            // barrier item so that the C slot is never empty.
            nickel =
                    itemLookup
                            .get(TagKey.create(Registries.ITEM, Identifier.parse("c:ingots/nickel")))
                            .map(Ingredient::of)
                            .orElseGet(() -> Ingredient.of(net.minecraft.world.item.Items.BARRIER));
        }
        // Same redstone tag and vanilla redstone fallback that the lens recipe uses.
        Ingredient redstone =
                ModRecipeTagResolver.preferredIngredient(registries, REDSTONE_INPUT_TAG);
        if (redstone == null || redstone.isEmpty()) {
            redstone = Ingredient.of(net.minecraft.world.item.Items.REDSTONE);
        }
        SlotDisplay resultDisplay =
                new SlotDisplay.ItemStackSlotDisplay(
                        ItemStackTemplate.fromNonEmptyStack(
                                new ItemStack(ModBlocks.ENERGY_CABLE_NICKEL.get(), NICKEL_CABLE_OUTPUT_COUNT)));
        // Cross pattern: three nickel across the middle row with redstone above and below its
        // centre, so 3 nickel and 2 redstone give 4 nickel cables.
        CraftingRecipe recipe =
                vanilla.createShapedRecipeBuilder(CraftingBookCategory.MISC, resultDisplay)
                        .pattern(" R ")
                        .pattern("CCC")
                        .pattern(" R ")
                        .define(
                                'C',
                                nickel,
                                ModRecipeTagResolver.preferredDisplayForTag(registries, NICKEL_INPUT_TAG))
                        .define(
                                'R',
                                redstone,
                                ModRecipeTagResolver.preferredDisplayForTag(registries, REDSTONE_INPUT_TAG))
                        .build();
        // The key matches the cable_nickel id, so the synthetic recipe fills the same slot a
        // loaded recipe would.
        ResourceKey<net.minecraft.world.item.crafting.Recipe<?>> key =
                ResourceKey.create(Registries.RECIPE, nickelCableRecipeId());
        return new RecipeHolder<>(key, recipe);
    }

    private static RecipeHolder<CraftingRecipe> syntheticOpticalReductionLens(
            HolderLookup.Provider registries, IVanillaRecipeFactory vanilla) {
        // Result discarded; it only makes the method throw early if the item registry is absent.
        registries.lookupOrThrow(Registries.ITEM);
        Ingredient goldPipe =
                Ingredient.of(ModBlocks.ITEM_PIPE_GOLD.get());
        Ingredient quartzPlate = Ingredient.of(ModItems.PURIFIED_QUARTZ_PLATE.get());
        // A null or empty tag result uses the default laser focus block as the single F
        // ingredient.
        Ingredient laserFocus = ModRecipeTagResolver.preferredIngredient(registries, LASER_FOCUS_TAG);
        if (laserFocus == null || laserFocus.isEmpty()) {
            laserFocus = Ingredient.of(ModBlocks.defaultLaserFocus());
        }
        Ingredient tintedGlass = Ingredient.of(Items.TINTED_GLASS);
        Ingredient redstone =
                ModRecipeTagResolver.preferredIngredient(registries, REDSTONE_INPUT_TAG);
        if (redstone == null || redstone.isEmpty()) {
            redstone = Ingredient.of(Items.REDSTONE);
        }
        SlotDisplay resultDisplay =
                new SlotDisplay.ItemStackSlotDisplay(
                        ItemStackTemplate.fromNonEmptyStack(
                                new ItemStack(ModItems.OPTICAL_REDUCTION_LENS.get(), 1)));
        // Layout per craft: 2 gold item pipes, 2 purified quartz plates, 2 laser foci, 1 tinted
        // glass and 2 redstone give 1 optical reduction lens.
        CraftingRecipe recipe =
                vanilla.createShapedRecipeBuilder(CraftingBookCategory.MISC, resultDisplay)
                        .pattern("GQG")
                        .pattern("FTF")
                        .pattern("RQR")
                        .define('G', goldPipe, ModRecipeTagResolver.preferredDisplay(registries, goldPipe))
                        .define('Q', quartzPlate, ModRecipeTagResolver.preferredDisplay(registries, quartzPlate))
                        .define(
                                'F',
                                laserFocus,
                                ModRecipeTagResolver.preferredDisplayForTag(registries, LASER_FOCUS_TAG))
                        .define('T', tintedGlass, ModRecipeTagResolver.preferredDisplay(registries, tintedGlass))
                        .define(
                                'R',
                                redstone,
                                ModRecipeTagResolver.preferredDisplayForTag(registries, REDSTONE_INPUT_TAG))
                        .build();
        ResourceKey<net.minecraft.world.item.crafting.Recipe<?>> key =
                ResourceKey.create(Registries.RECIPE, opticalReductionLensRecipeId());
        return new RecipeHolder<>(key, recipe);
    }

    /**
     * One builder serves both rubber log variants; recipeId keeps them as separate entries, since
     * the map in holdersForJeiRefresh is keyed by id.
     */
    private static RecipeHolder<CraftingRecipe> syntheticRubberLogPlanks(
            Block logBlock, Identifier recipeId, HolderLookup.Provider registries, IVanillaRecipeFactory vanilla) {
        ItemStack logStack = new ItemStack(logBlock);
        Ingredient log = Ingredient.of(logBlock);
        // The input slot shows the exact log block stack instead of a display derived from the
        // ingredient.
        SlotDisplay logDisplay =
                new SlotDisplay.ItemStackSlotDisplay(ItemStackTemplate.fromNonEmptyStack(logStack));
        SlotDisplay resultDisplay =
                new SlotDisplay.ItemStackSlotDisplay(
                        ItemStackTemplate.fromNonEmptyStack(
                                new ItemStack(net.minecraft.world.item.Items.JUNGLE_PLANKS, 4)));
        // A 1×1 shaped pattern, so one log placed in any grid slot gives 4 jungle planks.
        CraftingRecipe recipe =
                vanilla.createShapedRecipeBuilder(CraftingBookCategory.MISC, resultDisplay)
                        .pattern("L")
                        .define('L', log, logDisplay)
                        .build();
        // The key comes from the caller's id, so the plain and drip recipes get distinct keys.
        ResourceKey<net.minecraft.world.item.crafting.Recipe<?>> key =
                ResourceKey.create(Registries.RECIPE, recipeId);
        return new RecipeHolder<>(key, recipe);
    }
}
