// Stand-in for mezz.jei.api.recipe.vanilla.IJeiShapedRecipeBuilder (outside code not served here): only what the mod calls.
package mezz.jei.api.recipe.vanilla;

public interface IJeiShapedRecipeBuilder {
}
