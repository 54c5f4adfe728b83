/*
 * Walks chains of V2FluidPipeBlock using the six connection properties of
 * SimpleNetworkConduitBlock in each block state. At every pipe the walk goes straight if that side
 * is connected, otherwise takes the first connected side in Direction.values() order other than
 * the side it entered. trace walks downstream from a start position, traceBackward walks upstream
 * toward the source, and traceFull joins them into one ordered path. destinationOut then picks the
 * side of the last pipe that leads out of the network. Each walk is capped at 64 steps, so a loop
 * of pipes still ends.
 */
package BraneFen.network;

import BraneFen.world.block.SimpleNetworkConduitBlock;
import BraneFen.world.block.V2FluidPipeBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidPipeTravelPath {
    private FluidPipeTravelPath() {
    }

    public static List<BlockPos> trace(Level level, BlockPos start, Direction firstOut) {
        // The start position is always the first entry, even if it is not a pipe; at most 64 more
        // follow.
        List<BlockPos> path = new ArrayList<>();
        path.add(start);
        BlockPos current = start;
        Direction exit = firstOut;
        for (int safety = 0; safety < 64; safety++) {
            BlockPos next = current.relative(exit);
            // Stops at the first neighbour that is not a pipe; that neighbour is not added.
            if (!(level.getBlockState(next).getBlock() instanceof V2FluidPipeBlock)) {
                break;
            }
            path.add(next);
            Direction entered = exit.getOpposite();
            // The exit is chosen from this pipe's own connection flags only; whether the neighbour
            // connects back is not checked. Nothing stops revisiting, so a closed loop repeats
            // positions until the cap.
            Direction nextExit = findPipeExit(level.getBlockState(next), entered);
            if (nextExit == null) {
                break;
            }
            current = next;
            exit = nextExit;
        }
        return path;
    }

    public static List<BlockPos> traceBackward(Level level, BlockPos start, Direction pull) {
        // Result runs from farthest upstream to nearest and excludes start itself.
        List<BlockPos> prefix = new ArrayList<>();
        BlockPos current = start;
        Direction towardSource = pull;
        for (int safety = 0; safety < 64; safety++) {
            BlockPos prev = current.relative(towardSource);
            if (!(level.getBlockState(prev).getBlock() instanceof V2FluidPipeBlock)) {
                break;
            }
            prefix.addFirst(prev);
            Direction enteredFrom = towardSource.getOpposite();
            // Reuses the straight-first rule, now moving away from the side it came in toward the
            // source.
            Direction nextToward = findPipeExit(level.getBlockState(prev), enteredFrom);
            if (nextToward == null) {
                break;
            }
            current = prev;
            towardSource = nextToward;
        }
        return prefix;
    }

    public static List<BlockPos> traceFull(Level level, BlockPos start, Direction pull, Direction push) {
        // Builds upstream prefix, then start, then downstream: prefix [A,B] and forward [S,C] give
        // [A,B,S,C].
        List<BlockPos> path = new ArrayList<>(traceBackward(level, start, pull));
        List<BlockPos> forward = trace(level, start, push);
        for (BlockPos pos : forward) {
            // Only the immediately preceding entry is compared, so a position equal to the
            // previous one is not added twice.
            if (!path.isEmpty() && path.getLast().equals(pos)) {
                continue;
            }
            path.add(pos);
        }
        return path;
    }

    public static Direction destinationOut(Level level, List<BlockPos> path, Direction firstPush) {
        // With zero or one entry there is no entry side to reason from, so firstPush is used
        // unchanged.
        if (path.isEmpty()) {
            return firstPush;
        }
        if (path.size() == 1) {
            return firstPush;
        }
        BlockPos last = path.getLast();
        BlockPos secondToLast = path.get(path.size() - 2);
        BlockState state = level.getBlockState(last);
        // For last (5,0,0) and secondToLast (4,0,0) this is WEST, so straight is EAST.
        Direction enteredFrom = directionBetween(last, secondToLast);
        Direction straight = enteredFrom.getOpposite();
        // A connected side whose neighbour is not a pipe leads out of the network; straight is
        // preferred over turning.
        if (isConnected(state, straight) && !isPipe(level, last.relative(straight))) {
            return straight;
        }
        for (Direction direction : Direction.values()) {
            if (direction == enteredFrom) {
                continue;
            }
            if (isConnected(state, direction) && !isPipe(level, last.relative(direction))) {
                return direction;
            }
        }
        // When every connected side leads into another pipe, the original push direction is kept.
        return firstPush;
    }

    public static BlockPos destinationPos(List<BlockPos> path, Direction finalOut) {
        // getLast throws NoSuchElementException on an empty list, so path must hold at least one
        // entry.
        return path.getLast().relative(finalOut);
    }

    /**
     * Direction fluid enters this pipe from (from previous block in path), or pull at chain start.
     */
    public static Direction flowEnterDirection(List<BlockPos> path, int index, Direction pull) {
        if (path == null || path.isEmpty() || index <= 0) {
            return pull;
        }
        // Example: previous (0,0,0), current (0,1,0) gives UP, whose opposite DOWN means fluid
        // enters through the bottom side.
        return directionBetween(path.get(index - 1), path.get(index)).getOpposite();
    }

    private static boolean isPipe(Level level, BlockPos pos) {
        return level.getBlockState(pos).getBlock() instanceof V2FluidPipeBlock;
    }

    /**
     * Same unit-step match as in FluidPipeTravelNetworking; positions that are not adjacent give
     * NORTH.
     */
    private static Direction directionBetween(BlockPos from, BlockPos to) {
        int dx = to.getX() - from.getX();
        int dy = to.getY() - from.getY();
        int dz = to.getZ() - from.getZ();
        for (Direction direction : Direction.values()) {
            if (direction.getStepX() == dx && direction.getStepY() == dy && direction.getStepZ() == dz) {
                return direction;
            }
        }
        return Direction.NORTH;
    }

    private static Direction findPipeExit(BlockState state, Direction enteredFrom) {
        // Entering from WEST checks EAST first, then DOWN, UP, NORTH, SOUTH, skipping WEST; null
        // means a dead end with no other connection.
        Direction straight = enteredFrom.getOpposite();
        if (isConnected(state, straight)) {
            return straight;
        }
        for (Direction direction : Direction.values()) {
            if (direction == enteredFrom) {
                continue;
            }
            if (isConnected(state, direction)) {
                return direction;
            }
        }
        return null;
    }

    private static boolean isConnected(BlockState state, Direction direction) {
        // Switch over all six directions; getValue throws IllegalArgumentException if the state
        // lacks these properties, so the state must be a conduit state.
        return switch (direction) {
            case NORTH -> state.getValue(SimpleNetworkConduitBlock.NORTH);
            case EAST -> state.getValue(SimpleNetworkConduitBlock.EAST);
            case SOUTH -> state.getValue(SimpleNetworkConduitBlock.SOUTH);
            case WEST -> state.getValue(SimpleNetworkConduitBlock.WEST);
            case UP -> state.getValue(SimpleNetworkConduitBlock.UP);
            case DOWN -> state.getValue(SimpleNetworkConduitBlock.DOWN);
        };
    }
}
