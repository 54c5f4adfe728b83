/*
 * Per-frame rotor values copied from the entity: facing, spin speed, spin angle and blade length
 * in blocks.
 */
package BraneFen.client.renderer;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.Direction;

public class WindTurbineRotorRenderState extends EntityRenderState {
    public Direction facing = Direction.NORTH;
    public float spinSpeed;
    public float spinAngleDegrees;
    public float bladeLengthBlocks = 20F;
}
