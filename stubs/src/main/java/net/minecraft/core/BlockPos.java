// Stand-in for net.minecraft.core.BlockPos (outside code not served here): only what the mod calls.
package net.minecraft.core;

public class BlockPos {
}
