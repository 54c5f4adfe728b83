// Stand-in for net.minecraft.client.renderer.rendertype.RenderType (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.rendertype;

public class RenderType {
}
