/*
 * Reorders JEI recipe lists when the focused ingredient, as input or output, is one of the mod's
 * energy cables or processors. The focus item picks a FocusKind. The plugin then runs JEI's own
 * lookup for the same recipe type and focus, and sorts the results by an integer key, lower first.
 * The key comes from the recipe's identifier when one is found, and from its class otherwise. A
 * thread-local flag guards that nested lookup so it does not re-enter the sort.
 */
package BraneFen.client.jei;

import BraneFen.recipe.LithographyRecipe;
import BraneFen.recipe.RollingRecipe;
import BraneFen.registry.ModBlocks;
import BraneFen.registry.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.advanced.IRecipeManagerPlugin;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Sorts JEI results when any cable or processor is the input or output focus.
 * JEI then lists the best match first.
 */
public final class CableProcessorRecipeSortPlugin implements IRecipeManagerPlugin {

    /**
     * Sort keys, lower listed first. Cable keys are used only for a cable focus and processor keys
     * only for a processor focus, so both sets can reuse 0 to 2.
     */
    private static final int PRIORITY_CABLE_ROLLING = 0;
    private static final int PRIORITY_CABLE_EXTRUDER = 1;
    private static final int PRIORITY_CABLE_OTHER = 2;

    private static final int PRIORITY_PROCESSOR_LITHO = 0;
    private static final int PRIORITY_PROCESSOR_CRAFT = 1;
    private static final int PRIORITY_PROCESSOR_OTHER = 2;

    /**
     * Shared keys: other recipes from this mod (10) come before foreign ones (50). Foreign
     * identifiers whose path mentions tag, ingot, dust or ore go last (80).
     */
    private static final int PRIORITY_MOD_OTHER = 10;
    private static final int PRIORITY_FOREIGN = 50;
    private static final int PRIORITY_TAG_LIKE = 80;

    /**
     * Set while this plugin runs its own JEI lookup on the current thread. That lookup can consult
     * registered plugins again, and the flag makes the nested call contribute nothing.
     */
    private static final ThreadLocal<Boolean> RESOLVING = ThreadLocal.withInitial(() -> false);

    private enum FocusKind {
        NONE,
        CABLE,
        PROCESSOR
    }

    @Override
    public <V> List<IRecipeType<?>> getRecipeTypes(IFocus<V> focus) {
        // Adds no recipe types; it only reorders recipes JEI already finds for a type.
        return List.of();
    }

    @Override
    public <T, V> List<T> getRecipes(IRecipeType<T> recipeType, IFocus<V> focus) {
        if (Boolean.TRUE.equals(RESOLVING.get())) {
            return List.of();
        }
        // Other roles, such as catalysts, keep JEI's default order.
        if (focus.getRole() != RecipeIngredientRole.INPUT && focus.getRole() != RecipeIngredientRole.OUTPUT) {
            return List.of();
        }
        // A focus that is not an item, such as a fluid, yields an empty stack and is ignored.
        ItemStack stack = focus.getTypedValue().getItemStack().orElse(ItemStack.EMPTY);
        if (stack.isEmpty()) {
            return List.of();
        }
        FocusKind kind = focusKind(stack.getItem());
        if (kind == FocusKind.NONE) {
            return List.of();
        }
        // Without a runtime there is no recipe manager to query, so nothing is contributed.
        IJeiRuntime runtime = BraneFenJeiPlugin.jeiRuntime();
        if (runtime == null) {
            return List.of();
        }
        RESOLVING.set(true);
        try {
            List<T> recipes = runtime.getRecipeManager()
                    .createRecipeLookup(recipeType)
                    .limitFocus(List.of(focus))
                    .get()
                    .toList();
            // Zero or one result needs no sorting, so this plugin returns nothing for it.
            if (recipes.size() <= 1) {
                return List.of();
            }
            List<T> sorted = new ArrayList<>(recipes);
            // List.sort is stable, so recipes with equal keys keep the lookup's order.
            sorted.sort(Comparator.comparingInt(recipe -> sortKey(recipe, kind)));
            return sorted;
        } finally {
            // Cleared in finally so that an exception in the lookup or the sort cannot leave later
            // calls on this thread returning nothing.
            RESOLVING.set(false);
        }
    }

    @Override
    public <T> List<T> getRecipes(IRecipeType<T> recipeType) {
        // Lookups without a focus are not reordered.
        return List.of();
    }

    private static int sortKey(Object recipe, FocusKind kind) {
        Optional<Identifier> idOpt = recipeId(recipe);
        if (idOpt.isPresent()) {
            return sortKeyFromId(idOpt.get(), kind);
        }
        // Recipes without an identifier are ranked by class. A rolling recipe, or any other class
        // without an id, gets the last key, 80.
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

    private static int sortKeyFromId(Identifier id, FocusKind kind) {
        // Identifiers outside the electrical_power namespace are ranked only by the substring
        // test, whatever the focus kind.
        if (!"electrical_power".equals(id.getNamespace())) {
            return isTagLikeForeignId(id) ? PRIORITY_TAG_LIKE : PRIORITY_FOREIGN;
        }
        String path = id.getPath();
        // Checks run in order and the first match wins. With a cable focus, "rolling/copper_cable"
        // gives 0, "jei/cable_extruder" gives 1, "crafting/cable_joint" gives 2 and
        // "rolling/plate" gives 10.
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
        // Any non-cable kind reaches here, which is PROCESSOR because getRecipes returns early on
        // NONE. "lithography/processor_mini" gives 0, exactly "processor_micro" gives 1,
        // "smelting/processor_shell" gives 2, and anything else gives 10.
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

    private static boolean isTagLikeForeignId(Identifier id) {
        String path = id.getPath();
        // These are plain substring matches, so a word counts wherever it appears in the path.
        return path.contains("tag")
            || path.contains("ingot")
            || path.contains("dust")
            || path.contains("ore");
    }

    private static Optional<Identifier> recipeId(Object recipe) {
        // Vanilla holders carry their own identifier. Other JEI recipe objects are looked up in
        // BraneFenJeiRecipeRegistry, which may find none.
        if (recipe instanceof RecipeHolder<?> holder) {
            return Optional.of(holder.id().identifier());
        }
        return BraneFenJeiRecipeRegistry.lookup(recipe);
    }

    private static FocusKind focusKind(Item item) {
        // Cable is tested first, so an item in both sets would be ranked as a cable.
        if (isEnergyCable(item)) {
            return FocusKind.CABLE;
        }
        if (isProcessor(item)) {
            return FocusKind.PROCESSOR;
        }
        return FocusKind.NONE;
    }

    private static boolean isEnergyCable(Item item) {
        // Compares by item identity against every registered energy cable plus the two solar
        // cables.
        for (var cable : ModBlocks.ALL_ENERGY_CABLES) {
            if (cable.get().asItem() == item) {
                return true;
            }
        }
        return ModBlocks.BARE_SOLAR_CABLE.get().asItem() == item
            || ModBlocks.INSULATED_SOLAR_CABLE.get().asItem() == item;
    }

    private static boolean isProcessor(Item item) {
        return item == ModItems.PROCESSOR_MICRO.get()
            || item == ModItems.PROCESSOR_MINI.get()
            || item == ModItems.PROCESSOR_STANDARD.get()
            || item == ModItems.PROCESSOR_ULTRA.get()
            || item == ModItems.PROCESSOR_EXTREME.get();
    }

}
