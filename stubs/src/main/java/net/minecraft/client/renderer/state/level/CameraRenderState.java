// Stand-in for net.minecraft.client.renderer.state.level.CameraRenderState (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
