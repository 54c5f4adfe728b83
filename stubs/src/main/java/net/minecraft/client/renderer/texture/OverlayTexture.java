// Stand-in for net.minecraft.client.renderer.texture.OverlayTexture (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
