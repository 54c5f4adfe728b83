// Stand-in for net.minecraft.client.renderer.entity.state.EntityRenderState (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.entity.state;

/** What an entity renderer extracted for one frame. */
public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public int lightCoords;
    public float partialTick;
}
