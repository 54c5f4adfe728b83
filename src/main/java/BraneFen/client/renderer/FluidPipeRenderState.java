/*
 * Carries one pipe's data from extraction to submission: a port snapshot, the level, and the fluid
 * and fill values chosen during extraction.
 */
package BraneFen.client.renderer;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

public class FluidPipeRenderState extends BlockEntityRenderState {
    public final ConduitPortsSnapshot conduitPorts = new ConduitPortsSnapshot();
    @Nullable
    public Level conduitLevel;

    /**
     * With these defaults, an empty fluid and zero fill mean only the port plates are drawn.
     */
    public FluidStack renderFluid = FluidStack.EMPTY;
    public float renderFill;
    public float renderClipFill;
    public Direction flowIn = Direction.NORTH;
    public Direction flowOut = Direction.SOUTH;
    public boolean draining;
    /** Submit every arm at {@link #renderFill}. */
    public boolean fillAllArms;
}
