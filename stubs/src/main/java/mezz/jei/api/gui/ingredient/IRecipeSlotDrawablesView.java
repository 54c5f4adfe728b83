// Stand-in for mezz.jei.api.gui.ingredient.IRecipeSlotDrawablesView (outside code not served here): only what the mod calls.
package mezz.jei.api.gui.ingredient;

import java.util.List;
import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeSlotDrawablesView {
    List<IRecipeSlotDrawable> getSlots(RecipeIngredientRole role);
}
