// Stand-in for net.minecraft.client.renderer.state.GameRenderState (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.window.WindowRenderState;

public class GameRenderState {
    public final WindowRenderState windowRenderState = new WindowRenderState();
}
