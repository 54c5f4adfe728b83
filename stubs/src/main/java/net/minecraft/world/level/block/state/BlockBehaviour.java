// Stand-in for net.minecraft.world.level.block.state.BlockBehaviour (outside code not served here): only what the mod calls.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
}
