// Stand-in for net.minecraft.world.level.block.LeavesBlock (outside code not served here): only what the mod calls.
package net.minecraft.world.level.block;

public abstract class LeavesBlock {
}
