// Stand-in for net.minecraft.client.renderer.block.BlockModelRenderState (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.block;

public class BlockModelRenderState {
}
