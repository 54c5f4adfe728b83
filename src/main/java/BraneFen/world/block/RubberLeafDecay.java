/*
 * Recomputes the DISTANCE value of rubber leaves on the server after a rubber log breaks, a leaf
 * is placed or a tree is generated. Each of these entry points calls refreshLeavesNear. That
 * method collects every rubber leaf in a cube around the center, then recomputes each leaf's
 * distance from its six neighbors, repeating until nothing changes. Two thread-local values are
 * shared across the calls: one blocks nested refreshes, and the other holds the log currently
 * being broken so it is treated as already gone.
 */
package BraneFen.world.block;

import BraneFen.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Keeps rubber leaves decaying correctly when logs break or leaves spawn late.
 */
public final class RubberLeafDecay {
    private static final int MAX_DISTANCE = 7;
    private static final int SCAN_RADIUS = MAX_DISTANCE;
    /**
     * Per-thread guard: while a refresh runs, any further refreshLeavesNear call on the same
     * thread returns at once, so block changes made by the refresh cannot start another scan.
     */
    private static final ThreadLocal<Boolean> REFRESHING = ThreadLocal.withInitial(() -> false);
    /**
     * The log being broken. The break event comes before the log is removed, so the refresh
     * counts this position as gone.
     */
    private static final ThreadLocal<BlockPos> BREAKING = new ThreadLocal<>();

    private RubberLeafDecay() {
    }

    public static void onRubberLogBroken(BreakBlockEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        BlockState state = event.getState();
        if (!isRubberLog(state)) {
            return;
        }
        // The position is set before the refresh and removed in the finally block, so a failed
        // refresh cannot leave a stale log position for later calls.
        BREAKING.set(event.getPos());
        try {
            refreshLeavesNear((Level)event.getLevel(), event.getPos());
        } finally {
            BREAKING.remove();
        }
    }

    public static void onLeafPlaced(Level level, BlockPos pos) {
        if (level.isClientSide()) {
            return;
        }
        refreshLeavesNear(level, pos);
    }

    public static void afterTreeGenerated(LevelAccessor level, BlockPos origin) {
        if (!(level instanceof Level full) || full.isClientSide()) {
            return;
        }
        refreshLeavesNear(full, origin);
    }

    public static void refreshLeavesNear(Level level, BlockPos center) {
        if (REFRESHING.get()) {
            return;
        }
        REFRESHING.set(true);
        try {
            refreshLeavesNear0(level, center);
        } finally {
            REFRESHING.set(false);
        }
    }

    private static void refreshLeavesNear0(Level level, BlockPos center) {
        List<BlockPos> leaves = new ArrayList<>();
        // SCAN_RADIUS 7 gives a cube of 15 × 15 × 15 = 3375 positions centered on the given block.
        BlockPos.betweenClosed(
                center.offset(-SCAN_RADIUS, -SCAN_RADIUS, -SCAN_RADIUS),
                center.offset(SCAN_RADIUS, SCAN_RADIUS, SCAN_RADIUS)
        ).forEach(pos -> {
            if (isRubberLeaves(level.getBlockState(pos))) {
                // betweenClosed reuses one mutable position, so each match is copied before it is
                // stored.
                leaves.add(pos.immutable());
            }
        });
        if (leaves.isEmpty()) {
            return;
        }

        // Each pass lets a changed distance spread one leaf further. Distances never exceed 7, so
        // 7 passes are enough, and a pass with no changes ends the loop early.
        for (int pass = 0; pass < MAX_DISTANCE; pass++) {
            boolean changed = false;
            for (BlockPos pos : leaves) {
                BlockState state = level.getBlockState(pos);
                // A leaf from the scan may have been replaced since it was collected, so each leaf
                // is checked again.
                if (!isRubberLeaves(state)) {
                    continue;
                }
                int newDistance = computeDistance(level, pos);
                int oldDistance = state.getValue(LeavesBlock.DISTANCE);
                if (newDistance == oldDistance) {
                    continue;
                }
                // UPDATE_CLIENTS only syncs the new state to clients and does not send neighbor
                // updates.
                level.setBlock(pos, state.setValue(LeavesBlock.DISTANCE, newDistance), Block.UPDATE_CLIENTS);
                changed = true;
            }
            if (!changed) {
                break;
            }
        }
    }

    private static int computeDistance(LevelAccessor level, BlockPos pos) {
        int min = MAX_DISTANCE;
        for (Direction direction : Direction.values()) {
            // Skips the log being broken, because it is still in the world when the break event
            // fires.
            if (pos.relative(direction).equals(BREAKING.get())) {
                continue;
            }
            BlockState neighbor = level.getBlockState(pos.relative(direction));
            if (isSupportingLog(neighbor)) {
                // A log next to the leaf gives distance 1 at once, with no need to look at the
                // other sides.
                return 1;
            }
            if (neighbor.is(BlockTags.LEAVES) && neighbor.hasProperty(LeavesBlock.DISTANCE)) {
                // Any leaf block with a DISTANCE value can support this leaf, not only rubber
                // leaves. For example, a neighbor at distance 3 gives 4.
                min = Math.min(min, neighbor.getValue(LeavesBlock.DISTANCE) + 1);
            }
        }
        // With no log and no closer leaf nearby, the result stays 7, the value leaves use for
        // unsupported leaves.
        return Math.min(MAX_DISTANCE, min);
    }

    private static boolean isSupportingLog(BlockState state) {
        // Rubber logs are checked separately, so they support leaves even if they are not in the
        // LOGS tag.
        return state.is(BlockTags.LOGS) || isRubberLog(state);
    }

    private static boolean isRubberLog(BlockState state) {
        return state.is(ModBlocks.RUBBER_LOG.get()) || state.is(ModBlocks.RUBBER_LOG_DRIP.get());
    }

    private static boolean isRubberLeaves(BlockState state) {
        return state.is(ModBlocks.RUBBER_LEAVES.get());
    }
}
