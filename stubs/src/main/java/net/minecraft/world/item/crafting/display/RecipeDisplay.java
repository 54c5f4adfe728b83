// Stand-in for net.minecraft.world.item.crafting.display.RecipeDisplay (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting.display;

/** How a recipe viewer shows a recipe. */
public interface RecipeDisplay {
    SlotDisplay result();

    SlotDisplay craftingStation();
}
