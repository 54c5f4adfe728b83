/*
 * Keeps a static, insertion-ordered set of crafting holders counted as hidden from JEI's crafting
 * type. restoreHiddenCrafting unhides all of them in one call and empties the set.
 * clearHiddenState only forgets them and does not touch JEI.
 */
package BraneFen.client.jei;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Tracks crafting recipes hidden from JEI's crafting type so they can be
 * restored or forgotten later.
 */
public final class CableProcessorJeiCraftingSupport {
    private static final Set<RecipeHolder<CraftingRecipe>> HIDDEN_CRAFTING = new LinkedHashSet<>();

    private CableProcessorJeiCraftingSupport() {
    }

    static void restoreHiddenCrafting(IRecipeManager jrm) {
        if (HIDDEN_CRAFTING.isEmpty()) {
            return;
        }
        // The set is copied first, so clearing it on the next line cannot change the list handed
        // to JEI.
        jrm.unhideRecipes(RecipeTypes.CRAFTING, List.copyOf(HIDDEN_CRAFTING));
        HIDDEN_CRAFTING.clear();
    }

    static void clearHiddenState() {
        HIDDEN_CRAFTING.clear();
    }
}
