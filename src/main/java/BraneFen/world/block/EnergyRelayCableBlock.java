/*
 * Defines a straight energy cable segment that links only along the axis stored in its block
 * state. Connection state is rebuilt by probing just the two neighbours on that axis through
 * connects. A neighbour must be loaded, non-air and on the same energy network, and a relay
 * neighbour must also share the axis. Outline, collision and interaction shapes follow the axis
 * alone. Right-clicking on the server opens the block entity's menu, and neighbour updates also
 * invalidate capabilities at the position.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.EnergyRelayCableBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Axis-aligned energy: only connects colinearly along {@link #AXIS}.
 */
public final class EnergyRelayCableBlock extends SimpleNetworkConduitBlock {
    /**
     * Stored per state; it decides both which faces may connect and which through-shape is used.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    /**
     * Boxes are in sixteenths of a block: an 8x8 cross-section centred in the block, spanning the
     * full 16 along one axis, here north-south (Z).
     */
    private static final VoxelShape THROUGH_NS = Block.box(4, 4, 0, 12, 12, 16);
    private static final VoxelShape THROUGH_EW = Block.box(0, 4, 4, 16, 12, 12);
    private static final VoxelShape THROUGH_UD = Block.box(4, 0, 4, 12, 16, 12);

    public EnergyRelayCableBlock(BlockBehaviour.Properties properties) {
        super(properties, NetworkConduitBlock.Kind.ENERGY, EnergyRelayCableBlockEntity::new);
        // Z is the default, so a default state runs north-south.
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.Z));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // AXIS is added alongside the parent's properties; without it, setValue(AXIS) in the
        // constructor and every getValue(AXIS) here would throw.
        builder.add(AXIS);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A null placement state means ordinary block-item use places nothing; states with a
        // chosen axis come from stateForAxis.
        return null;
    }

    @Override
    protected boolean connectsToSameNetwork(Block neighborBlock) {
        // V2 energy cables count as the same network, so a relay can sit in a line of them.
        return neighborBlock instanceof EnergyRelayCableBlock || neighborBlock instanceof V2EnergyCableBlock;
    }

    @Override
    protected boolean connects(Level level, BlockPos pipePos, BlockPos neighborPos, Direction directionToNeighbor) {
        // An unloaded neighbour is treated as not connected before its state is read.
        if (!level.hasChunkAt(neighborPos)) {
            return false;
        }
        BlockState neighborState = level.getBlockState(neighborPos);
        if (neighborState.isAir()) {
            return false;
        }
        if (!connectsToSameNetwork(neighborState.getBlock())) {
            return false;
        }
        // The network-type test has passed; the axis rules decide the rest.
        return allowsPipeToPipeConnection(level, pipePos, neighborPos, directionToNeighbor);
    }

    @Override
    protected boolean allowsPipeToPipeConnection(Level level, BlockPos pos, BlockPos neighborPos, Direction directionToNeighbor) {
        BlockState self = level.getBlockState(pos);
        // hasProperty covers the case where the block at pos is no longer a relay; otherwise a
        // direction off the axis is rejected, e.g. EAST from a Z relay.
        if (self.hasProperty(AXIS) && directionToNeighbor.getAxis() != self.getValue(AXIS)) {
            return false;
        }
        BlockState neighborState = level.getBlockState(neighborPos);
        // A relay neighbour must lie on the same axis; a V2 cable neighbour gets no axis check
        // here.
        if (neighborState.getBlock() instanceof EnergyRelayCableBlock
                && neighborState.getValue(AXIS) != directionToNeighbor.getAxis()) {
            return false;
        }
        return true;
    }

    @Override
    protected BlockState buildConnectionState(Level level, BlockPos pos, BlockState base) {
        Direction.Axis axis = base.getValue(AXIS);
        // Only the two faces on the current axis are probed and the other four stay false, e.g. an
        // X relay tests only EAST and WEST.
        boolean north = axis == Direction.Axis.Z && connects(level, pos, pos.relative(Direction.NORTH), Direction.NORTH);
        boolean south = axis == Direction.Axis.Z && connects(level, pos, pos.relative(Direction.SOUTH), Direction.SOUTH);
        boolean east = axis == Direction.Axis.X && connects(level, pos, pos.relative(Direction.EAST), Direction.EAST);
        boolean west = axis == Direction.Axis.X && connects(level, pos, pos.relative(Direction.WEST), Direction.WEST);
        boolean up = axis == Direction.Axis.Y && connects(level, pos, pos.relative(Direction.UP), Direction.UP);
        boolean down = axis == Direction.Axis.Y && connects(level, pos, pos.relative(Direction.DOWN), Direction.DOWN);
        int count = connectionCount(north, east, south, west, up, down);
        // CENTER marks a segment with no connection at all; HUB is always cleared because a relay
        // never branches.
        return base.setValue(NORTH, north)
                .setValue(EAST, east)
                .setValue(SOUTH, south)
                .setValue(WEST, west)
                .setValue(UP, up)
                .setValue(DOWN, down)
                .setValue(CENTER, count == 0)
                .setValue(HUB, false);
    }

    @Override
    protected boolean connectionStateSaysEqual(BlockState first, BlockState second) {
        // Comparing AXIS as well makes a rotated state count as different even when its connection
        // flags match.
        return super.connectionStateSaysEqual(first, second) && first.getValue(AXIS) == second.getValue(AXIS);
    }

    @Nullable
    public static Direction.Axis axisFromStraightCable(BlockState state) {
        // Any simple conduit is accepted, not only relays; its six connection flags are read.
        if (!(state.getBlock() instanceof SimpleNetworkConduitBlock)) {
            return null;
        }
        boolean north = state.getValue(NORTH);
        boolean east = state.getValue(EAST);
        boolean south = state.getValue(SOUTH);
        boolean west = state.getValue(WEST);
        boolean up = state.getValue(UP);
        boolean down = state.getValue(DOWN);
        if (!isStraightThrough(north, east, south, west, up, down)) {
            return null;
        }
        // After the straight-through check, the opposing pair that is set names the axis: north
        // with south gives Z, east with west X, up with down Y.
        if (north && south) {
            return Direction.Axis.Z;
        }
        if (east && west) {
            return Direction.Axis.X;
        }
        if (up && down) {
            return Direction.Axis.Y;
        }
        return null;
    }

    /**
     * True if every neighbor along {@code state}'s straight axis is a V2 energy cable or a relay cable.
     */
    public static boolean isCableOnlyStraight(Level level, BlockPos pos, BlockState state) {
        Direction.Axis axis = axisFromStraightCable(state);
        if (axis == null) {
            return false;
        }
        // Only the two directions on the axis are checked; both must hold a V2 cable or a relay,
        // or the result is false.
        for (Direction dir : Direction.values()) {
            if (dir.getAxis() != axis) {
                continue;
            }
            Block neighbor = level.getBlockState(pos.relative(dir)).getBlock();
            if (!(neighbor instanceof V2EnergyCableBlock) && !(neighbor instanceof EnergyRelayCableBlock)) {
                return false;
            }
        }
        return true;
    }

    public BlockState stateForAxis(Direction.Axis axis) {
        return defaultBlockState().setValue(AXIS, axis);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, Orientation orientation, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        if (!level.isClientSide()) {
            // On the server only, capabilities at this position are invalidated so later lookups
            // reflect the changed neighbours.
            level.invalidateCapabilities(pos);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.isClientSide()) {
            // The client reports success without opening anything; the menu is opened on the
            // server.
            return InteractionResult.SUCCESS;
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof EnergyRelayCableBlockEntity relay && player instanceof ServerPlayer serverPlayer) {
            // The position is passed along when the menu is opened.
            serverPlayer.openMenu(relay, pos);
            return InteractionResult.CONSUME;
        }
        // PASS when there is no relay block entity here or the player is not a server player.
        return InteractionResult.PASS;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape depends only on AXIS, never on the connection flags.
        return shapeForAxis(state.getValue(AXIS));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeForAxis(state.getValue(AXIS));
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return shapeForAxis(state.getValue(AXIS));
    }

    private static VoxelShape shapeForAxis(Direction.Axis axis) {
        // The switch covers all three axes, so it needs no default branch.
        return switch (axis) {
            case X -> THROUGH_EW;
            case Y -> THROUGH_UD;
            case Z -> THROUGH_NS;
        };
    }
}
