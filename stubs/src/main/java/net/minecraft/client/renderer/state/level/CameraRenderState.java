// Stand-in for net.minecraft.client.renderer.state.level.CameraRenderState (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

/** Where the camera is for the frame being extracted. */
public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
}
