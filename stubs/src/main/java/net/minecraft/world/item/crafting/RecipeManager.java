// Stand-in for net.minecraft.world.item.crafting.RecipeManager (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting;

public class RecipeManager {
}
