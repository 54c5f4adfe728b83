// Stand-in for net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting.display;

import java.util.List;

/** A shaped recipe's grid (width x height cells, row-major) and result. */
public record ShapedCraftingRecipeDisplay(int width, int height, List<SlotDisplay> ingredients, SlotDisplay result,
        SlotDisplay craftingStation) implements RecipeDisplay {
}
