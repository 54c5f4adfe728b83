/*
 * Carries one tank's fluid, fill ratio, and per-face connection and culling sets from extraction
 * to submission. The face sets are final and reused, so extraction clears them before refilling
 * them.
 */
package BraneFen.client.renderer;

import java.util.EnumSet;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.fluids.FluidStack;

public class BasicFluidTankRenderState extends BlockEntityRenderState {
    public FluidStack renderFluid = FluidStack.EMPTY;
    public float fillRatio;
    public final EnumSet<Direction> culledFaces = EnumSet.noneOf(Direction.class);
    public final EnumSet<Direction> connectedFaces = EnumSet.noneOf(Direction.class);
}
