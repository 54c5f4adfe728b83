// Stand-in for net.minecraft.world.item.crafting.display.RecipeDisplay (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting.display;

public interface RecipeDisplay {
}
