/*
 * Keeps six boolean connection flags on a block state in step with neighbouring blocks so adjacent
 * cubes can render as joined. Subclasses choose which axes exist through usesVerticalConnections
 * and usesHorizontalConnections, and decide matching through connectsVisuallyTo; withConnections
 * turns that into a new state. On the server, onPlace and neighborChanged start a breadth-first
 * walk that recomputes the origin and its neighbours and keeps spreading through any block whose
 * flags changed. A per-thread flag stops calls nested inside a walk from starting a second one.
 */
package BraneFen.world.block;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;

public abstract class ConnectedCubeBlock extends Block {
    /**
     * Only the properties on an enabled axis are added to a subclass's state definition, so the
     * others are absent from its states.
     */
    public static final BooleanProperty CONNECT_UP = BooleanProperty.create("connect_up");
    public static final BooleanProperty CONNECT_DOWN = BooleanProperty.create("connect_down");
    public static final BooleanProperty CONNECT_NORTH = BooleanProperty.create("connect_north");
    public static final BooleanProperty CONNECT_EAST = BooleanProperty.create("connect_east");
    public static final BooleanProperty CONNECT_SOUTH = BooleanProperty.create("connect_south");
    public static final BooleanProperty CONNECT_WEST = BooleanProperty.create("connect_west");
    // Guards against re-entrant connection updates on the same thread.
    private static final ThreadLocal<Boolean> UPDATING_CONNECTIONS = ThreadLocal.withInitial(() -> false);

    /**
     * The state definition already exists here because Block's constructor calls
     * createBlockStateDefinition. The default starts with every present flag false, and it uses
     * the same axis checks so it sets only properties that were added.
     */
    protected ConnectedCubeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState builder = this.stateDefinition.any();
        if (this.usesVerticalConnections()) {
            builder = builder.setValue(CONNECT_UP, false).setValue(CONNECT_DOWN, false);
        }
        if (this.usesHorizontalConnections()) {
            builder = builder
                .setValue(CONNECT_NORTH, false)
                .setValue(CONNECT_EAST, false)
                .setValue(CONNECT_SOUTH, false)
                .setValue(CONNECT_WEST, false);
        }
        this.registerDefaultState(builder);
    }

    protected abstract boolean connectsVisuallyTo(BlockState state, BlockState neighbourState);

    protected boolean usesHorizontalConnections() {
        return true;
    }

    protected boolean usesVerticalConnections() {
        return true;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        if (this.usesVerticalConnections()) {
            builder.add(CONNECT_UP, CONNECT_DOWN);
        }
        if (this.usesHorizontalConnections()) {
            builder.add(CONNECT_NORTH, CONNECT_EAST, CONNECT_SOUTH, CONNECT_WEST);
        }
    }

    /**
     * Reads the neighbours but fills only flags on enabled axes, leaving disabled ones false. It
     * returns the same state instance when nothing differs, which updateConnectionAt relies on to
     * detect no change by reference.
     */
    protected BlockState withConnections(Level level, BlockPos pos, BlockState state) {
        boolean vert = this.usesVerticalConnections();
        boolean horiz = this.usesHorizontalConnections();
        boolean up = vert && this.connectsVisuallyTo(state, level.getBlockState(pos.above()));
        boolean down = vert && this.connectsVisuallyTo(state, level.getBlockState(pos.below()));
        boolean north = horiz && this.connectsVisuallyTo(state, level.getBlockState(pos.north()));
        boolean east = horiz && this.connectsVisuallyTo(state, level.getBlockState(pos.east()));
        boolean south = horiz && this.connectsVisuallyTo(state, level.getBlockState(pos.south()));
        boolean west = horiz && this.connectsVisuallyTo(state, level.getBlockState(pos.west()));
        // A vertical-only block has no horizontal properties, so only up and down are compared and
        // written; the next branch does the same for horizontal-only blocks.
        if (!horiz) {
            if (state.getValue(CONNECT_UP) == up && state.getValue(CONNECT_DOWN) == down) {
                return state;
            }
            return state.setValue(CONNECT_UP, up).setValue(CONNECT_DOWN, down);
        }
        if (!vert) {
            if (state.getValue(CONNECT_NORTH) == north
                && state.getValue(CONNECT_EAST) == east
                && state.getValue(CONNECT_SOUTH) == south
                && state.getValue(CONNECT_WEST) == west) {
                return state;
            }
            return state.setValue(CONNECT_NORTH, north)
                .setValue(CONNECT_EAST, east)
                .setValue(CONNECT_SOUTH, south)
                .setValue(CONNECT_WEST, west);
        }

        if (state.getValue(CONNECT_UP) == up
            && state.getValue(CONNECT_DOWN) == down
            && state.getValue(CONNECT_NORTH) == north
            && state.getValue(CONNECT_EAST) == east
            && state.getValue(CONNECT_SOUTH) == south
            && state.getValue(CONNECT_WEST) == west) {
            return state;
        }

        return state
            .setValue(CONNECT_UP, up)
            .setValue(CONNECT_DOWN, down)
            .setValue(CONNECT_NORTH, north)
            .setValue(CONNECT_EAST, east)
            .setValue(CONNECT_SOUTH, south)
            .setValue(CONNECT_WEST, west);
    }

    /**
     * Recomputes the block actually at pos with its own subclass rules, so different connected
     * block types met in one walk each keep their own matching. Returns true only when a new state
     * was written, and false for any other kind of block.
     */
    private boolean updateConnectionAt(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ConnectedCubeBlock block)) {
            return false;
        }

        BlockState next = block.withConnections(level, pos, state);
        if (next == state) {
            return false;
        }

        // UPDATE_CLIENTS syncs clients but does not notify neighbours, so no neighborChanged cascade
        // starts. The walk below handles spreading instead.
        level.setBlock(pos, next, Block.UPDATE_CLIENTS);
        return true;
    }

    /**
     * Breadth-first walk from origin. Example: a conduit is placed below another conduit. The
     * origin always queues its six neighbours; the conduit above flips its down flag, so it
     * changes and queues its own unvisited neighbours, while unchanged neighbours stop the spread
     * there.
     */
    private void updateSelfAndNeighbors(Level level, BlockPos origin) {
        // A call reached on this thread while a walk runs, such as from a neighbour notification,
        // returns at once instead of nesting.
        if (UPDATING_CONNECTIONS.get()) {
            return;
        }

        UPDATING_CONNECTIONS.set(true);
        try {
            Set<BlockPos> visited = new HashSet<>();
            Deque<BlockPos> queue = new ArrayDeque<>();
            visited.add(origin);
            queue.add(origin);

            // Spread outward only from the origin and from blocks whose state actually changed.
            boolean isOrigin = true;
            while (!queue.isEmpty()) {
                BlockPos pos = queue.poll();
                boolean changed = this.updateConnectionAt(level, pos);

                if (changed || isOrigin) {
                    for (Direction direction : Direction.values()) {
                        BlockPos neighbor = pos.relative(direction);
                        // Set.add returns false for a position already seen, so each position is
                        // processed at most once per walk, which bounds the walk and stops cycles.
                        if (visited.add(neighbor)) {
                            queue.add(neighbor);
                        }
                    }
                }

                isOrigin = false;
            }
        } finally {
            // Cleared in finally so an exception mid-walk does not leave this thread unable to
            // start later walks.
            UPDATING_CONNECTIONS.set(false);
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only the server rewrites connection states; clients receive them through the
        // UPDATE_CLIENTS writes.
        if (!level.isClientSide()) {
            this.updateSelfAndNeighbors(level, pos);
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, Orientation orientation, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        if (!level.isClientSide()) {
            this.updateSelfAndNeighbors(level, pos);
        }
    }
}
