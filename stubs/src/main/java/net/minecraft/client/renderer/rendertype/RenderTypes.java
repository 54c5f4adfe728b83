// Stand-in for net.minecraft.client.renderer.rendertype.RenderTypes (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.rendertype;

public class RenderTypes {
}
