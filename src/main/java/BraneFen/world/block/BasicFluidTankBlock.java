/*
 * Tank block that records, for each of its six faces, whether the neighbour there is a tank of the
 * same tier, and forwards bucket use and menu opening to its cluster master. Face flags are first
 * computed from the neighbours at placement, then recomputed on the server in onPlace and
 * neighborChanged. The state is written back only when some face changed. Both interactions ask
 * FluidTankMultiblock.getMaster for the master on each click rather than keeping it here.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.BasicFluidTankBlockEntity;
import BraneFen.world.blockentity.TickingBlockEntity;
import BraneFen.world.tank.FluidTankTier;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * One tank block per tier. Same-tier tanks that touch form one cluster in
 * {@link FluidTankMultiblock}; each face keeps a boolean saying whether a same-tier tank sits on
 * that side, so the model and renderer can join them.
 */
public class BasicFluidTankBlock extends Block implements EntityBlock {
    /**
     * Copying into an EnumMap makes values() iterate in Direction order, so the constructor, the
     * state definition and withConnections all see the same fixed set of six properties whatever
     * order Map.of gives.
     */
    private static final Map<Direction, BooleanProperty> CONNECT = new EnumMap<>(Map.of(
            Direction.UP, BlockStateProperties.UP,
            Direction.DOWN, BlockStateProperties.DOWN,
            Direction.NORTH, BlockStateProperties.NORTH,
            Direction.EAST, BlockStateProperties.EAST,
            Direction.SOUTH, BlockStateProperties.SOUTH,
            Direction.WEST, BlockStateProperties.WEST));

    /**
     * Faces join only when the neighbour's tier is this same tier; a tank of another tier
     * alongside leaves the face false.
     */
    private final FluidTankTier tier;

    public BasicFluidTankBlock(BlockBehaviour.Properties properties, FluidTankTier tier) {
        super(properties);
        this.tier = tier;
        // Every face is set false explicitly, so the default state is an unjoined tank no matter
        // which state any() returns; the real flags come from getStateForPlacement.
        BlockState state = this.stateDefinition.any();
        for (BooleanProperty property : CONNECT.values()) {
            state = state.setValue(property, false);
        }
        registerDefaultState(state);
    }

    public static boolean isTank(BlockState state) {
        return state.getBlock() instanceof BasicFluidTankBlock;
    }

    /** Null for any block that is not a tank. */
    @Nullable
    public static FluidTankTier tierFor(BlockState state) {
        // A non-tank neighbour yields null here, which never matches a non-null tier in
        // withConnections, so that face stays unjoined.
        return state.getBlock() instanceof BasicFluidTankBlock tank ? tank.tier : null;
    }

    public static BooleanProperty connectProperty(Direction direction) {
        return CONNECT.get(direction);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All six face properties must be declared here, or the setValue calls in the constructor
        // and withConnections would throw.
        builder.add(CONNECT.values().toArray(BooleanProperty[]::new));
    }

    /** The same state instance comes back when no face changed. */
    private BlockState withConnections(Level level, BlockPos pos, BlockState state) {
        BlockState next = state;
        for (Direction direction : Direction.values()) {
            // Example: a same-tier tank above and an other-tier tank to the north give UP true,
            // NORTH false and the other four false.
            boolean joined = tierFor(level.getBlockState(pos.relative(direction))) == tier;
            // setValue is skipped when the value already matches, which keeps the original
            // instance and lets refreshConnections detect "no change" by reference.
            if (next.getValue(CONNECT.get(direction)) != joined) {
                next = next.setValue(CONNECT.get(direction), joined);
            }
        }
        return next;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Neighbours learn about this tank through their own neighborChanged once it is set in the
        // world.
        return withConnections(context.getLevel(), context.getClickedPos(), defaultBlockState());
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // States set without a player placement, such as by setBlock, skip getStateForPlacement,
        // so the faces are recomputed here.
        refreshConnections(level, pos, state);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, @Nullable Orientation orientation, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        refreshConnections(level, pos, state);
    }

    private void refreshConnections(Level level, BlockPos pos, BlockState state) {
        // Only the server writes the joined state; clients get it through the sync below.
        if (level.isClientSide()) {
            return;
        }
        BlockState next = withConnections(level, pos, state);
        // Flag 2 only syncs clients. A face depends on the neighbour's block alone, not on its
        // flags, so no neighbour needs telling.
        if (next != state) {
            level.setBlock(pos, next, Block.UPDATE_CLIENTS);
        }
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BasicFluidTankBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker; the server ticker ignores the type and runs serverTick on any
        // block entity implementing TickingBlockEntity.
        if (level.isClientSide()) {
            return null;
        }
        return (lvl, blockPos, blockState, be) -> {
            if (be instanceof TickingBlockEntity ticking) {
                ticking.serverTick();
            }
        };
    }

    /**
     * A filled bucket fills the cluster and an empty one drains it, both through the master.
     * Anything else, or a bucket the tank refuses, falls through to the menu.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // In vanilla the empty bucket is itself a BucketItem, so this flag, not the instanceof
        // test, picks draining over filling in the ternary below.
        boolean emptyBucket = stack.is(Items.BUCKET);
        if (emptyBucket || stack.getItem() instanceof BucketItem) {
            // The client answers SUCCESS at once without knowing whether the server will accept
            // the bucket.
            if (level.isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            BasicFluidTankBlockEntity master = FluidTankMultiblock.getMaster(level, pos);
            if (master != null && (emptyBucket ? master.tryDrainToBucket(player, hand) : master.tryFillFromBucket(player, hand))) {
                return InteractionResult.CONSUME;
            }
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // A missing master or a non-server player ends in PASS without opening anything.
        BasicFluidTankBlockEntity master = FluidTankMultiblock.getMaster(level, pos);
        // The master's position goes to the client, so its menu is built on the same block entity
        // as the server's.
        if (master != null && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(master, master.getBlockPos());
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }
}
