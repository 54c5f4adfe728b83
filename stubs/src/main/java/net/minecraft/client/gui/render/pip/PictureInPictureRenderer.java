// Stand-in for net.minecraft.client.gui.render.pip.PictureInPictureRenderer (outside code not served here): only what the mod calls.
package net.minecraft.client.gui.render.pip;

public abstract class PictureInPictureRenderer<T> {
}
