// Stand-in for mezz.jei.api.recipe.category.IRecipeCategory (outside code not served here): only what the mod calls.
package mezz.jei.api.recipe.category;

public interface IRecipeCategory<T> {
}
