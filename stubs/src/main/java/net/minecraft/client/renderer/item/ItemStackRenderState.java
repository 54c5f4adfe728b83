// Stand-in for net.minecraft.client.renderer.item.ItemStackRenderState (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.item;

public class ItemStackRenderState {
}
