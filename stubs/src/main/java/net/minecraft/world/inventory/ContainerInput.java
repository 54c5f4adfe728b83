// Stand-in for net.minecraft.world.inventory.ContainerInput (outside code not served here): only what the mod calls.
package net.minecraft.world.inventory;

/** Kind of click on a menu slot. */
public enum ContainerInput {
    PICKUP,
    QUICK_MOVE,
    THROW
}
