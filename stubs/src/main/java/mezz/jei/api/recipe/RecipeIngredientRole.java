// Stand-in for mezz.jei.api.recipe.RecipeIngredientRole (outside code not served here): only what the mod calls.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT,
    CRAFTING_STATION
}
