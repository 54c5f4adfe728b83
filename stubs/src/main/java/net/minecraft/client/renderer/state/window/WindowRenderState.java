// Stand-in for net.minecraft.client.renderer.state.window.WindowRenderState (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.state.window;

/** Window-dependent values read while extracting a frame. */
public class WindowRenderState {
    public float appropriateLineWidth = 2.5F;
}
