/*
 * Hooks into JEI's recipe lookup, so that an input or output focus on one of the mod's energy
 * cables, solar cables or processor items gets crafting recipes. For such a focus it asks JEI
 * which crafting recipes match, keeps the holders from
 * BraneFenJeiPlugin.craftingRecipesPushedToJei whose ids matched, and orders them with
 * CableProcessorJeiOrdering. A static flag stops that nested lookup from re-entering the plugin.
 * Separately, hideDatapackTagCraftingDuplicates hides electrical_power crafting recipes with tag
 * ingredients whose ids appear in a resolved list. A static set records them, so each holder is
 * hidden once until clearHiddenState.
 */
package BraneFen.client.jei;

import BraneFen.registry.ModBlocks;
import BraneFen.registry.ModItems;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.advanced.IRecipeManagerPlugin;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;

import org.jetbrains.annotations.Nullable;

/**
 * For a cable or processor focus, supplies JEI's crafting type with the matching
 * crafting recipes pushed to JEI, sorted by {@link CableProcessorJeiOrdering}.
 * Also hides tag-based datapack crafting recipes of this mod that duplicate
 * resolved mod recipes.
 */
public final class CableProcessorRecipeManagerPlugin implements IRecipeManagerPlugin {
    /**
     * Holds the holders already passed to hideRecipes. When add returns false, the holder is a
     * repeat and is skipped.
     */
    private static final Set<RecipeHolder<CraftingRecipe>> HIDDEN_DATAPACK_ORIGINALS = new LinkedHashSet<>();

    /** Set while this plugin runs its own JEI lookup, which calls back into this plugin. */
    private static boolean inFocusLookup;

    @Override
    public <V> List<IRecipeType<?>> getRecipeTypes(IFocus<V> focus) {
        // Item foci that are not cables or processors, and roles other than input or output, get
        // no types from this plugin.
        if (!isCableOrProcessorFocus(focus)) {
            return List.of();
        }
        return List.of(RecipeTypes.CRAFTING);
    }

    @Override
    public <T, V> List<T> getRecipes(IRecipeType<T> recipeType, IFocus<V> focus) {
        // Any other recipe type, or a focus that is not a cable or processor, yields nothing.
        if (!RecipeTypes.CRAFTING.equals(recipeType) || !isCableOrProcessorFocus(focus)) {
            return List.of();
        }
        CableProcessorJeiOrdering.FocusKind kind = focusKind(stackFrom(focus));
        if (kind == null) {
            return List.of();
        }
        List<RecipeHolder<CraftingRecipe>> recipes = craftingRecipesForFocus(focus, kind);
        if (recipes.isEmpty()) {
            return List.of();
        }
        // The cast holds because recipeType equals RecipeTypes.CRAFTING, whose recipe class is
        // RecipeHolder<CraftingRecipe>.
        @SuppressWarnings("unchecked")
        List<T> typed = (List<T>) (List<?>) recipes;
        return typed;
    }

    /**
     * Queries without a focus get nothing, because the matches depend on the focused item.
     */
    @Override
    public <T> List<T> getRecipes(IRecipeType<T> recipeType) {
        // Only focused lookups are supplied.
        return List.of();
    }

    /**
     * Both the RecipeManager and the RecipeMap are scanned, and a null source is skipped. A holder
     * is kept when it is in the electrical_power namespace, its id is among the resolved ids, and
     * a shaped or shapeless display has a tag slot. The two scans can both find the same holder:
     * if the manager yields A and the map yields A, toHide is [A, A] but newlyHidden is [A], so
     * JEI hides it once.
     */
    static void hideDatapackTagCraftingDuplicates(
            IRecipeManager jrm,
            @Nullable RecipeManager recipeManager,
            @Nullable RecipeMap map,
            List<RecipeHolder<CraftingRecipe>> resolvedModRecipes) {
        Set<Identifier> resolvedIds = new LinkedHashSet<>();
        for (RecipeHolder<CraftingRecipe> holder : resolvedModRecipes) {
            resolvedIds.add(holder.id().identifier());
        }

        List<RecipeHolder<CraftingRecipe>> toHide = new ArrayList<>();
        collectDatapackOriginals(recipeManager, resolvedIds, toHide);
        collectDatapackOriginalsFromMap(map, resolvedIds, toHide);
        if (toHide.isEmpty()) {
            return;
        }

        List<RecipeHolder<CraftingRecipe>> newlyHidden = new ArrayList<>();
        for (RecipeHolder<CraftingRecipe> holder : toHide) {
            if (HIDDEN_DATAPACK_ORIGINALS.add(holder)) {
                newlyHidden.add(holder);
            }
        }
        if (!newlyHidden.isEmpty()) {
            jrm.hideRecipes(RecipeTypes.CRAFTING, newlyHidden);
        }
    }

    /**
     * This only forgets the holders and never unhides them. A later hide call will therefore pass
     * the same holders to JEI again.
     */
    static void clearHiddenState() {
        HIDDEN_DATAPACK_ORIGINALS.clear();
    }

    private static List<RecipeHolder<CraftingRecipe>> craftingRecipesForFocus(
            IFocus<?> focus, CableProcessorJeiOrdering.FocusKind kind) {
        // Returns empty before a runtime exists, or while this plugin's own nested lookup is
        // running.
        IJeiRuntime runtime = BraneFenJeiPlugin.jeiRuntime();
        if (runtime == null || inFocusLookup) {
            return List.of();
        }
        Set<Identifier> matchingIds = new LinkedHashSet<>();
        // The JEI lookup below consults recipe manager plugins, this one included, for the same
        // focus. Raising the flag makes the nested call return empty instead of recursing. The
        // finally block clears the flag even if the lookup throws.
        inFocusLookup = true;
        try {
            runtime.getRecipeManager()
                    .createRecipeLookup(RecipeTypes.CRAFTING)
                    .limitFocus(List.of(focus))
                    .get()
                    .forEach(recipe -> {
                        // Only RecipeHolder results carry an id. Any other recipe object from the
                        // lookup is ignored.
                        if (recipe instanceof RecipeHolder<?> holder) {
                            matchingIds.add(holder.id().identifier());
                        }
                    });
        } finally {
            inFocusLookup = false;
        }

        List<RecipeHolder<CraftingRecipe>> recipes = new ArrayList<>();
        // Filtering the pushed list keeps its holder instances: lookup ids {a, c} against pushed
        // [a, b, c] give [a, c] before sorting.
        for (RecipeHolder<CraftingRecipe> holder : BraneFenJeiPlugin.craftingRecipesPushedToJei()) {
            if (matchingIds.contains(holder.id().identifier())) {
                recipes.add(holder);
            }
        }
        if (recipes.isEmpty()) {
            return List.of();
        }
        // Sorting happens on the mutable list. The copy returned after it cannot be modified.
        CableProcessorJeiOrdering.sortCraftingHolders(recipes, kind);
        return List.copyOf(recipes);
    }

    private static void collectDatapackOriginals(
            @Nullable RecipeManager recipeManager,
            Set<Identifier> resolvedIds,
            List<RecipeHolder<CraftingRecipe>> out) {
        if (recipeManager == null) {
            return;
        }
        // getRecipes yields holders of every type. Non-crafting values are skipped before the
        // unchecked cast, so the cast only ever sees crafting recipes.
        for (RecipeHolder<?> holder : recipeManager.getRecipes()) {
            if (!(holder.value() instanceof CraftingRecipe)) {
                continue;
            }
            Identifier id = holder.id().identifier();
            if (!"electrical_power".equals(id.getNamespace()) || !resolvedIds.contains(id)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            RecipeHolder<CraftingRecipe> crafting = (RecipeHolder<CraftingRecipe>) holder;
            if (CableProcessorJeiOrdering.isTagLikeCrafting(crafting)) {
                out.add(crafting);
            }
        }
    }

    private static void collectDatapackOriginalsFromMap(
            @Nullable RecipeMap map,
            Set<Identifier> resolvedIds,
            List<RecipeHolder<CraftingRecipe>> out) {
        if (map == null) {
            return;
        }
        // byType already limits the holders to crafting, so no instanceof check is needed here.
        for (RecipeHolder<CraftingRecipe> holder : map.byType(RecipeType.CRAFTING)) {
            Identifier id = holder.id().identifier();
            if ("electrical_power".equals(id.getNamespace())
                    && resolvedIds.contains(id)
                    && CableProcessorJeiOrdering.isTagLikeCrafting(holder)) {
                out.add(holder);
            }
        }
    }

    private static boolean isCableOrProcessorFocus(IFocus<?> focus) {
        // Foci in any other role, such as a catalyst, are rejected.
        if (focus.getRole() != RecipeIngredientRole.INPUT && focus.getRole() != RecipeIngredientRole.OUTPUT) {
            return false;
        }
        return focusKind(stackFrom(focus)) != null;
    }

    /**
     * A focus value that is not an item stack becomes EMPTY, which focusKind maps to null.
     */
    private static ItemStack stackFrom(IFocus<?> focus) {
        return focus.getTypedValue()
                .getItemStack()
                .orElse(ItemStack.EMPTY);
    }

    private static @Nullable CableProcessorJeiOrdering.FocusKind focusKind(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        Item item = stack.getItem();
        if (isEnergyCable(item)) {
            return CableProcessorJeiOrdering.FocusKind.CABLE;
        }
        if (isProcessor(item)) {
            return CableProcessorJeiOrdering.FocusKind.PROCESSOR;
        }
        return null;
    }

    private static boolean isEnergyCable(Item item) {
        // Checks each of ALL_ENERGY_CABLES on every call, then the bare and insulated solar
        // cables, comparing Item identity.
        for (DeferredBlock<Block> cable : ModBlocks.ALL_ENERGY_CABLES) {
            if (cable.get().asItem() == item) {
                return true;
            }
        }
        return ModBlocks.BARE_SOLAR_CABLE.get().asItem() == item
                || ModBlocks.INSULATED_SOLAR_CABLE.get().asItem() == item;
    }

    private static boolean isProcessor(Item item) {
        // A processor is one of exactly five items, matched by identity.
        return item == ModItems.PROCESSOR_MICRO.get()
                || item == ModItems.PROCESSOR_MINI.get()
                || item == ModItems.PROCESSOR_STANDARD.get()
                || item == ModItems.PROCESSOR_ULTRA.get()
                || item == ModItems.PROCESSOR_EXTREME.get();
    }
}
