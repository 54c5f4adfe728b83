/*
 * Traces the chain of V2ItemPipeBlock positions an item follows from a start block and picks the
 * side where it leaves that chain. trace walks one block at a time, asking findPipeExit which
 * connected side of each pipe the item continues through. destinationOut then looks at the last
 * pipe on that path for a connected side facing a block that is not a pipe, and destinationPos
 * offsets the last position by that side, so trace's list feeds the other two. No state is kept;
 * every answer is read from the Level at call time.
 */
package BraneFen.network;

import BraneFen.world.block.SimpleNetworkConduitBlock;
import BraneFen.world.block.V2ItemPipeBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 沿 V2 物品管线追踪物品的行进路径，并求出最终的输出方向与目标坐标。
 */
public final class ItemPipeTravelPath {
    private ItemPipeTravelPath() {}

    /**
     * start is always the first entry, even if it is not a pipe. Each step moves one block along
     * dir and stops before a non-pipe block (which is not added) or at a pipe with no exit. For
     * example, moving EAST into a pipe connected only on WEST and UP: straight-on EAST is
     * unconnected and WEST is the entry side, so the scan in Direction.values() order (DOWN, UP,
     * ...) picks UP.
     */
    public static List<BlockPos> trace(Level level, BlockPos start, Direction firstOut) {
        List<BlockPos> path = new ArrayList<>();
        path.add(start);

        BlockPos cur = start;
        Direction dir = firstOut;

        // The 64-step cap stops a looped pipe network from spinning forever, so the path holds at
        // most 65 positions.
        for (int safety = 0; safety < 64; safety++) {
            BlockPos next = cur.relative(dir);
            if (!(level.getBlockState(next).getBlock() instanceof V2ItemPipeBlock)) {
                break;
            }
            path.add(next);
            // The side of next facing back toward cur is excluded as an exit, so the item never
            // turns straight back.
            Direction enteredFrom = dir.getOpposite();
            Direction nextExt = findPipeExit(level.getBlockState(next), enteredFrom);
            if (nextExt == null) {
                break;
            }
            cur = next;
            dir = nextExt;
        }

        return path;
    }

    /**
     * A path of zero or one entry never entered a pipe, so the caller's firstPush is returned
     * unchanged; the same fallback applies when every connected side of the last pipe leads into
     * another pipe.
     */
    public static Direction destinationOut(Level level, List<BlockPos> path, Direction firstPush) {
        if (path.isEmpty()) return firstPush;
        if (path.size() == 1) return firstPush;

        BlockPos last = path.getLast();
        BlockState state = level.getBlockState(last);
        // Direction from the last position toward the one before it, i.e. the side the item came
        // in through.
        Direction enteredFrom = directionBetween(last, path.get(path.size() - 2));
        Direction preferred = enteredFrom.getOpposite();
        if (isConnected(state, preferred) && !isPipe(level, last.relative(preferred))) {
            return preferred;
        }
        for (Direction out : Direction.values()) {
            if (out == enteredFrom) continue;
            if (isConnected(state, out) && !isPipe(level, last.relative(out))) {
                return out;
            }
        }
        return firstPush;
    }

    /**
     * The path must be non-empty, since getLast throws NoSuchElementException on an empty list;
     * trace's output always has at least one entry.
     */
    public static BlockPos destinationPos(List<BlockPos> path, Direction finalOut) {
        return path.getLast().relative(finalOut);
    }

    private static boolean isPipe(Level level, BlockPos pos) {
        return level.getBlockState(pos).getBlock() instanceof V2ItemPipeBlock;
    }

    /**
     * Only unit offsets match a Direction; any other offset, such as two non-adjacent positions,
     * falls back to NORTH.
     */
    private static Direction directionBetween(BlockPos from, BlockPos to) {
        int dx = to.getX() - from.getX();
        int dy = to.getY() - from.getY();
        int dz = to.getZ() - from.getZ();
        for (Direction dir : Direction.values()) {
            if (dir.getStepX() == dx && dir.getStepY() == dy && dir.getStepZ() == dz) {
                return dir;
            }
        }
        return Direction.NORTH;
    }

    private static Direction findPipeExit(BlockState state, Direction enteredFrom) {
        Direction preferred = enteredFrom.getOpposite();
        if (isConnected(state, preferred)) return preferred;
        for (Direction out : Direction.values()) {
            if (out == enteredFrom) continue;
            if (isConnected(state, out)) return out;
        }
        return null;
    }

    /**
     * Reads the six side flags from the state, so the block must carry SimpleNetworkConduitBlock's
     * side properties or getValue throws IllegalArgumentException.
     */
    private static boolean isConnected(BlockState state, Direction dir) {
        return switch (dir) {
            case NORTH -> state.getValue(SimpleNetworkConduitBlock.NORTH);
            case EAST -> state.getValue(SimpleNetworkConduitBlock.EAST);
            case SOUTH -> state.getValue(SimpleNetworkConduitBlock.SOUTH);
            case WEST -> state.getValue(SimpleNetworkConduitBlock.WEST);
            case UP -> state.getValue(SimpleNetworkConduitBlock.UP);
            case DOWN -> state.getValue(SimpleNetworkConduitBlock.DOWN);
        };
    }
}
