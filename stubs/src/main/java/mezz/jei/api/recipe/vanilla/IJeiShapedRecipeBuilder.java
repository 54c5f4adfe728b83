// Stand-in for mezz.jei.api.recipe.vanilla.IJeiShapedRecipeBuilder (outside code not served here): only what the mod calls.
package mezz.jei.api.recipe.vanilla;

import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public interface IJeiShapedRecipeBuilder {
    IJeiShapedRecipeBuilder pattern(String row);

    IJeiShapedRecipeBuilder define(char key, Ingredient ingredient, SlotDisplay display);

    CraftingRecipe build();
}
