// Stand-in for net.minecraft.client.renderer.state.gui.GuiRenderState (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.state.gui;

public class GuiRenderState {
}
