// Stand-in for net.minecraft.world.item.crafting.RecipeAccess (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting;

/** What a level knows about recipes; on a server it is the RecipeManager itself. */
public interface RecipeAccess {
}
