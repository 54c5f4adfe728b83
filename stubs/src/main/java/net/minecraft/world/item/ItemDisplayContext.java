// Stand-in for net.minecraft.world.item.ItemDisplayContext (outside code not served here): only what the mod calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE,
    GROUND,
    FIXED
}
