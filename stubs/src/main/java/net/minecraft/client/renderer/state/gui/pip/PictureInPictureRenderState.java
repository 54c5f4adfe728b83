// Stand-in for net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.state.gui.pip;

public interface PictureInPictureRenderState {
}
