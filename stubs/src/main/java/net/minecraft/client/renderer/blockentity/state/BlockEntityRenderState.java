// Stand-in for net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
}
