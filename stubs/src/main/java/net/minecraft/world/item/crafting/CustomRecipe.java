// Stand-in for net.minecraft.world.item.crafting.CustomRecipe (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting;

public abstract class CustomRecipe {
}
