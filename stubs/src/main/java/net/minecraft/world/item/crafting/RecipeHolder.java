// Stand-in for net.minecraft.world.item.crafting.RecipeHolder (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting;

public class RecipeHolder<T> {
}
