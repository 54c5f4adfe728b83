// Stand-in for net.minecraft.world.level.block.RenderShape (outside code not served here): only what the mod calls.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
