package BraneFen.world.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Per-thread staging state for the pipe placement flow:
 *
 * <pre>
 *   FluidPipePlacement.beginPlacement(clickedPipe, dragFluid, placedPos);
 *   try { BlockItem.place(context); } finally { FluidPipePlacement.endPlacement(); }
 * </pre>
 */
public final class FluidPipePlacement {

    /**
     * ThreadLocal keeps each thread's placement separate, so different threads never see each
     * other's state.
     */
    private static final ThreadLocal<BlockPos> ANCHOR = new ThreadLocal<>();
    private static final ThreadLocal<FluidStack> PENDING_FLUID = new ThreadLocal<>();
    private static final ThreadLocal<BlockPos> PLACED_POS = new ThreadLocal<>();
    /** Preferred branch direction of the current placement. */
    private static final ThreadLocal<Direction> PREFERRED_BRANCH = new ThreadLocal<>();

    private FluidPipePlacement() {}

    /** Begins a placement chain without a preferred branch direction. */
    public static void beginPlacement(BlockPos anchorPipe, FluidStack fluid, BlockPos placedPos) {
        beginPlacement(anchorPipe, fluid, placedPos, null);
    }

    /** Begins a placement chain with an optional preferred branch direction. */
    public static void beginPlacement(BlockPos anchorPipe, FluidStack fluid, BlockPos placedPos,
                                      @Nullable Direction preferredBranch) {
        // Immutable copies protect against later changes to a mutable BlockPos passed in.
        ANCHOR.set(anchorPipe.immutable());
        PLACED_POS.set(placedPos.immutable());
        if (fluid != null && !fluid.isEmpty()) {
            // Only the fluid type matters, so a one-unit copy is kept. A null or empty fluid
            // clears the slot, so peek returns null.
            PENDING_FLUID.set(fluid.copyWithAmount(1));
        } else {
            PENDING_FLUID.remove();
        }
        // A null direction clears any value left over from an earlier chain.
        if (preferredBranch != null) {
            PREFERRED_BRANCH.set(preferredBranch);
        } else {
            PREFERRED_BRANCH.remove();
        }
    }

    /** Convenience: anchor-only, no fluid propagation. */
    public static void setAnchor(BlockPos clickedPipe) {
        beginPlacement(clickedPipe, FluidStack.EMPTY, clickedPipe);
    }

    /** Convenience: anchor + fluid; the placed position is the anchor itself. Caller must endPlacement manually. */
    public static void setAnchor(BlockPos clickedPipe, FluidStack fluid) {
        beginPlacement(clickedPipe, fluid, clickedPipe);
    }

    public static boolean hasAnchor() {
        return ANCHOR.get() != null;
    }

    public static boolean isPlacing() {
        // hasAnchor needs only the anchor. A placement also needs the placed position.
        return ANCHOR.get() != null && PLACED_POS.get() != null;
    }

    @Nullable
    public static BlockPos peekAnchor() {
        BlockPos p = ANCHOR.get();
        return p == null ? null : p.immutable();
    }

    @Nullable
    public static BlockPos peekPlacedPos() {
        BlockPos p = PLACED_POS.get();
        return p == null ? null : p.immutable();
    }

    @Nullable
    public static FluidStack peekPendingFluid() {
        FluidStack f = PENDING_FLUID.get();
        // Callers get a fresh copy, so changing it cannot alter the staged fluid.
        return f == null || f.isEmpty() ? null : f.copyWithAmount(1);
    }

    /**
     * Preferred branch direction of the current placement chain, or null if none was given.
     */
    @Nullable
    public static Direction peekPreferredBranch() {
        return PREFERRED_BRANCH.get();
    }

    /** Clears every slot and the preferred direction. Always pair with {@link #beginPlacement}. */
    public static void endPlacement() {
        // This must run, for example in a finally, or the state leaks into later placements on the
        // same thread.
        ANCHOR.remove();
        PENDING_FLUID.remove();
        PLACED_POS.remove();
        PREFERRED_BRANCH.remove();
    }

    /**
     * Returns the current anchor and clears all placement state.
     */
    @Nullable
    public static BlockPos takeAnchor() {
        // The anchor is read before the clear, which also drops the fluid, placed position and
        // branch.
        BlockPos anchor = ANCHOR.get();
        endPlacement();
        return anchor;
    }
}
