// Stand-in for net.minecraft.world.level.block.state.BlockState (outside code not served here): only what the mod calls.
package net.minecraft.world.level.block.state;

public class BlockState {
}
