// Stand-in for net.minecraft.client.renderer.entity.state.EntityRenderState (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
}
