/*
 * Per-frame beam data: depth in blocks (0 means no beam), colour, partial tick and game time.
 */
package BraneFen.client.renderer;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

public class LaserDrillControllerRenderState extends BlockEntityRenderState {
    public int beamDepth;
    public int beamColor = -1;
    public float partialTick;
    public long gameTime;
}
