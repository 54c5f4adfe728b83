// Stand-in for net.minecraft.world.level.block.EntityBlock (outside code not served here): only what the mod calls.
package net.minecraft.world.level.block;

public interface EntityBlock {
}
