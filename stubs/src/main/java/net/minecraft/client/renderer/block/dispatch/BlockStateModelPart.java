// Stand-in for net.minecraft.client.renderer.block.dispatch.BlockStateModelPart (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.block.dispatch;

public interface BlockStateModelPart {
}
