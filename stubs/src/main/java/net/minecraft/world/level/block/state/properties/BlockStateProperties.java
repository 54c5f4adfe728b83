// Stand-in for net.minecraft.world.level.block.state.properties.BlockStateProperties (outside code not served here): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
}
