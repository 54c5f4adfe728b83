package BraneFen.world.block;

import BraneFen.world.blockentity.ConduitConnectionHolder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared helpers for {@link ConduitConnectionHolder} conduits; symmetric locks span both ends of a link.
 */
public final class ConduitConnections {
    private ConduitConnections() {
    }

    /**
     * False when there is no ConduitConnectionHolder at pipePos.
     */
    public static boolean isLocked(Level level, BlockPos pipePos, Direction towardNeighbor) {
        BlockEntity be = level.getBlockEntity(pipePos);
        return be instanceof ConduitConnectionHolder holder && holder.isConnectionLocked(towardNeighbor);
    }

    /**
     * True when the link between {@code pipePos} and the neighbor in {@code towardNeighbor}
     * is locked on either side.
     */
    public static boolean isLinkBlocked(Level level, BlockPos pipePos, Direction towardNeighbor) {
        if (isLocked(level, pipePos, towardNeighbor)) {
            return true;
        }
        // The neighbor's own lock is read looking back toward pipePos, so a lock on either end
        // blocks the link.
        return isLocked(level, pipePos.relative(towardNeighbor), towardNeighbor.getOpposite());
    }

    /**
     * Same result as isLinkBlocked.
     */
    public static boolean isLinkLocked(Level level, BlockPos pipePos, Direction towardNeighbor) {
        return isLinkBlocked(level, pipePos, towardNeighbor);
    }

    /** Sets the same locked bit on both sides of a neighbor link (use {@code locked=true} to split). */
    public static void setLinkLocked(Level level, BlockPos pipePos, Direction towardNeighbor, boolean locked) {
        // A side without a holder is skipped. A link to a non-conduit only stores the bit on this
        // side.
        BlockEntity be = level.getBlockEntity(pipePos);
        if (be instanceof ConduitConnectionHolder holder) {
            holder.setConnectionLocked(towardNeighbor, locked);
        }
        BlockPos neighborPos = pipePos.relative(towardNeighbor);
        BlockEntity neighborBe = level.getBlockEntity(neighborPos);
        if (neighborBe instanceof ConduitConnectionHolder neighborHolder) {
            neighborHolder.setConnectionLocked(towardNeighbor.getOpposite(), locked);
        }
    }

    /**
     * Refreshes the block and all six neighbors so both ends of a changed link update.
     */
    public static void refreshAround(Level level, BlockPos pos) {
        refreshAt(level, pos);
        for (Direction direction : Direction.values()) {
            refreshAt(level, pos.relative(direction));
        }
    }

    /**
     * SimpleNetworkConduitBlock is tested first, so a block matching both types only gets that
     * refresh. Other blocks are ignored.
     */
    private static void refreshAt(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof SimpleNetworkConduitBlock simple) {
            simple.refreshConnections(level, pos);
        } else if (state.getBlock() instanceof NetworkConduitBlock network) {
            network.refreshConnections(level, pos);
        }
    }
}
