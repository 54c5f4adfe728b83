/*
 * Base block for machines that pair one block entity with a facing. The constructor stores the
 * factory and sets the default facing, placement turns the front toward the player, and the server
 * ticker and empty-hand use act according to the interfaces the block entity implements.
 * Subclasses add state properties by calling createBlockStateDefinition through super before
 * adding their own, since FACING is registered only here.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.TickingBlockEntity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Horizontal-facing block with one block entity made by the given factory. The server ticks the
 * block entity when it is a {@link TickingBlockEntity}, an empty-hand use opens it when it is a
 * {@link MenuProvider}; the block entity drops its own contents when the block goes.
 */
public class SimpleEntityBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Called for each block entity the world creates for this block; it gets the position and
     * state and returns the new instance.
     */
    private final BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory;

    public SimpleEntityBlock(BlockBehaviour.Properties properties, BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory) {
        super(properties);
        this.blockEntityFactory = blockEntityFactory;
        // The state definition is already built here, so FACING exists. Subclasses then register
        // again from defaultBlockState(), which keeps NORTH and adds their own defaults, such as
        // LIT false.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Subclasses must reach this through super; without it FACING is not part of the state and
        // the constructor's setValue throws.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the placing player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityFactory.apply(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker at all on the client. On the server, block entities that are not
        // TickingBlockEntity still get a ticker, but it does nothing for them.
        if (level.isClientSide()) {
            return null;
        }
        return (lvl, blockPos, blockState, be) -> {
            if (be instanceof TickingBlockEntity ticking) {
                ticking.serverTick();
            }
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.isClientSide()) {
            // The client only reports success; the menu is opened on the server.
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof MenuProvider provider && player instanceof ServerPlayer serverPlayer) {
            // The position goes along as extra data for the client menu's buffer constructor.
            serverPlayer.openMenu(provider, pos);
            return InteractionResult.CONSUME;
        }
        // Reached when there is no block entity, it is not a MenuProvider, or the player is not a
        // ServerPlayer.
        return InteractionResult.PASS;
    }
}
