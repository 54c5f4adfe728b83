// Stand-in for mezz.jei.api.recipe.advanced.IRecipeManagerPlugin (outside code not served here): only what the mod calls.
package mezz.jei.api.recipe.advanced;

public interface IRecipeManagerPlugin {
}
