// Stand-in for net.minecraft.world.level.block.Block (outside code not served here): only what the mod calls.
package net.minecraft.world.level.block;

public class Block {
}
