// Stand-in for net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting.display;

import java.util.List;

public record ShapelessCraftingRecipeDisplay(List<SlotDisplay> ingredients, SlotDisplay result, SlotDisplay craftingStation)
        implements RecipeDisplay {
}
