/*
 * Holds one port snapshot per state. The field is final, so updates overwrite its arrays in place
 * rather than replacing the snapshot.
 */
package BraneFen.client.renderer;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

public class ConduitPortsOnlyRenderState extends BlockEntityRenderState {
    public final ConduitPortsSnapshot conduitPorts = new ConduitPortsSnapshot();
}
