// Stand-in for net.minecraft.world.item.crafting.ShapedRecipePattern (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting;

public class ShapedRecipePattern {
}
