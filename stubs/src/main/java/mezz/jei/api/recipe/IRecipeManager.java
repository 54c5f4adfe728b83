// Stand-in for mezz.jei.api.recipe.IRecipeManager (outside code not served here): only what the mod calls.
package mezz.jei.api.recipe;

import java.util.Collection;
import java.util.List;
import mezz.jei.api.recipe.types.IRecipeType;

public interface IRecipeManager {
    <T> void addRecipes(IRecipeType<T> recipeType, List<T> recipes);

    <T> void hideRecipes(IRecipeType<T> recipeType, Collection<T> recipes);

    <T> void unhideRecipes(IRecipeType<T> recipeType, Collection<T> recipes);

    <R> IRecipeLookup<R> createRecipeLookup(IRecipeType<R> recipeType);
}
