package BraneFen.client.jei;

import BraneFen.recipe.LithographyRecipe;
import BraneFen.recipe.RollingRecipe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;

/**
 * Sort key for recipes shown for a cable or processor focus. Lower keys sort first.
 *
 * <p>Recipes with a known id are ranked by namespace and path: this mod's recipes
 * matching the focus kind come first, other recipes of this mod next, then recipes
 * from other namespaces, and last foreign recipes whose path looks tag- or
 * material-based. Recipes without an id fall back on their class.
 */
public final class CableProcessorJeiOrdering {
    /** This mod's {@code rolling/} recipes whose path mentions a cable. */
    private static final int PRIORITY_CABLE_ROLLING = 0;
    /** This mod's {@code jei/cable_extruder} and other extruder recipes. */
    private static final int PRIORITY_CABLE_EXTRUDER = 1;
    /** Other {@code electrical_power} recipes whose path mentions a cable. */
    private static final int PRIORITY_CABLE_OTHER = 2;

    /** This mod's {@code lithography/processor*} recipes. */
    private static final int PRIORITY_PROCESSOR_LITHO = 0;
    /** This mod's {@code processor_micro} recipe. */
    private static final int PRIORITY_PROCESSOR_CRAFT = 1;
    /** Other {@code electrical_power} recipes whose path mentions a processor. */
    private static final int PRIORITY_PROCESSOR_OTHER = 2;

    /** Other recipes of this mod. */
    private static final int PRIORITY_MOD_OTHER = 10;
    /** Recipes from other namespaces. */
    private static final int PRIORITY_FOREIGN = 50;
    /** Foreign recipes with a tag- or material-like path, and unknown recipes. */
    private static final int PRIORITY_TAG_LIKE = 80;

    public enum FocusKind {
        CABLE,
        PROCESSOR
    }

    private CableProcessorJeiOrdering() {
    }

    /**
     * Sorts in place, so the list must be mutable. List.sort is stable, so recipes with equal keys
     * keep their incoming order. Keys are recomputed on each comparison.
     */
    public static void sortCraftingHolders(List<RecipeHolder<CraftingRecipe>> recipes, FocusKind kind) {
        recipes.sort(Comparator.comparingInt(holder -> sortKeyForHolder(holder, kind)));
    }

    public static int sortKeyForHolder(RecipeHolder<CraftingRecipe> holder, FocusKind kind) {
        return sortKey(holder, kind);
    }

    /**
     * Sorts a copy and writes it back, so the list must support clear and addAll.
     */
    public static void sortRolling(List<RollingRecipe> recipes, FocusKind kind) {
        List<RollingRecipe> copy = new ArrayList<>(recipes);
        copy.sort(Comparator.comparingInt(recipe -> sortKey(recipe, kind)));
        recipes.clear();
        recipes.addAll(copy);
    }

    public static void sortLithography(List<LithographyRecipe> recipes, FocusKind kind) {
        List<LithographyRecipe> copy = new ArrayList<>(recipes);
        copy.sort(Comparator.comparingInt(recipe -> sortKey(recipe, kind)));
        recipes.clear();
        recipes.addAll(copy);
    }

    /**
     * Orders by tier, so the solar entry (tier -1) comes before tier 0.
     */
    public static void sortCableExtruder(List<CableExtruderJeiRecipe> recipes) {
        recipes.sort(Comparator.comparingInt(CableExtruderJeiRecipe::tier));
    }

    /**
     * Only shaped and shapeless displays are inspected, and only their top-level slots. Any other
     * display never counts as tag-based.
     */
    public static boolean isTagLikeCrafting(RecipeHolder<CraftingRecipe> holder) {
        CraftingRecipe recipe = holder.value();
        // Walk every SlotDisplay of every crafting display and check for tag-based ingredients.
        for (RecipeDisplay display : recipe.display()) {
            if (display instanceof ShapedCraftingRecipeDisplay shaped) {
                if (slotsContainTag(shaped.ingredients())) {
                    return true;
                }
            } else if (display instanceof ShapelessCraftingRecipeDisplay shapeless) {
                if (slotsContainTag(shapeless.ingredients())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean slotsContainTag(Iterable<SlotDisplay> slots) {
        for (SlotDisplay slot : slots) {
            if (slot instanceof SlotDisplay.TagSlotDisplay) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holders use their own id. Other recipes need an id registered in
     * BraneFenJeiRecipeRegistry; without one, the class decides.
     */
    private static int sortKey(Object recipe, FocusKind kind) {
        Optional<Identifier> idOpt = recipeId(recipe);
        if (idOpt.isPresent()) {
            return sortKeyFromId(idOpt.get(), kind);
        }
        // No registered id: fall back on the recipe's class.
        if (recipe instanceof CableExtruderJeiRecipe) {
            return kind == FocusKind.CABLE ? PRIORITY_CABLE_EXTRUDER : PRIORITY_MOD_OTHER;
        }
        if (recipe instanceof LithographyRecipe) {
            return kind == FocusKind.PROCESSOR ? PRIORITY_PROCESSOR_LITHO : PRIORITY_MOD_OTHER;
        }
        if (recipe instanceof RollingRecipe) {
            return PRIORITY_TAG_LIKE;
        }
        return PRIORITY_TAG_LIKE;
    }

    /**
     * The order of the checks matters. For CABLE, rolling/copper_cable gets 0, and any path with
     * extruder gets 1 before the generic cable test. For PROCESSOR, lithography/processor_mini
     * gets 0, processor_micro gets 1 and processor_mini gets 2.
     */
    private static int sortKeyFromId(Identifier id, FocusKind kind) {
        // Foreign ids rank the same for both focus kinds.
        if (!"electrical_power".equals(id.getNamespace())) {
            return isTagLikeForeignId(id) ? PRIORITY_TAG_LIKE : PRIORITY_FOREIGN;
        }

        String path = id.getPath();
        if (kind == FocusKind.CABLE) {
            if (path.startsWith("rolling/") && path.contains("cable")) {
                return PRIORITY_CABLE_ROLLING;
            }
            if (path.startsWith("jei/cable_extruder") || path.contains("extruder")) {
                return PRIORITY_CABLE_EXTRUDER;
            }
            if (path.contains("cable")) {
                return PRIORITY_CABLE_OTHER;
            }
            return PRIORITY_MOD_OTHER;
        }

        if (path.startsWith("lithography/processor")) {
            return PRIORITY_PROCESSOR_LITHO;
        }
        if (path.equals("processor_micro")) {
            return PRIORITY_PROCESSOR_CRAFT;
        }
        if (path.contains("processor")) {
            return PRIORITY_PROCESSOR_OTHER;
        }
        return PRIORITY_MOD_OTHER;
    }

    /**
     * These are plain substring checks, so a path like core_block also matches "ore".
     */
    private static boolean isTagLikeForeignId(Identifier id) {
        String path = id.getPath();
        return path.contains("tag")
                || path.contains("ingot")
                || path.contains("dust")
                || path.contains("ore");
    }

    /**
     * A RecipeHolder always yields an id; anything else depends on the registry lookup.
     */
    private static Optional<Identifier> recipeId(Object recipe) {
        if (recipe instanceof RecipeHolder<?> holder) {
            return Optional.of(holder.id().identifier());
        }
        return BraneFenJeiRecipeRegistry.lookup(recipe);
    }
}
