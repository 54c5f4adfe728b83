// Stand-in for mezz.jei.api.recipe.types.IRecipeType (outside code not served here): only what the mod calls.
package mezz.jei.api.recipe.types;

public interface IRecipeType<T> {
}
