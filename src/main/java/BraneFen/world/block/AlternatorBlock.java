/*
 * Defines the alternator block of the steam multiblock. Its shape is a north-facing frame and
 * shaft box rotated to the state's facing and used for outline, collision, visuals, interaction
 * and light. A server-only ticker drives the block entity's serverTick. A water bucket is first
 * offered to the block entity to fill from; plain use on the server opens the block entity's menu.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.AlternatorBlockEntity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** Alternator part of the steam multiblock; shape follows {@link #FACING}. */
public class AlternatorBlock extends SteamMultiblockPartBlock implements EntityBlock {
    /** Base {@code facing=north}: frame body plus a shaft stub sticking out of the south side. */
    private static final VoxelShape BOX_NORTH = Shapes.or(
            Block.box(3.0, 0.0, 0.0, 13.0, 10.0, 12.0),
            Block.box(7.0, 4.0, 12.0, 9.0, 6.0, 16.0)
    );

    /**
     * Precomputes one rotated copy of the north box per horizontal direction, so each shape lookup
     * is a map read.
     */
    private static final Map<Direction, VoxelShape> BOX_BY_FACING = Shapes.rotateHorizontal(BOX_NORTH);

    public AlternatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    private static VoxelShape shapeFor(BlockState state) {
        VoxelShape shape = BOX_BY_FACING.get(state.getValue(FACING));
        // A facing with no entry in the map gets a full cube instead of a null shape.
        return shape != null ? shape : Shapes.block();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected boolean useShapeForLightOcclusion(BlockState state) {
        // Light occlusion follows the partial shape rather than a full cube.
        return true;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        // Skylight still does not pass straight down through the block despite the partial shape.
        return false;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Outline, collision, visual and interaction shapes all return the same rotated box, so
        // clicks and collisions match what is drawn.
        return shapeFor(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return shapeFor(state);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AlternatorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker; all alternator simulation runs in serverTick.
        if (level.isClientSide()) {
            return null;
        }
        return (lvl, blockPos, blockState, be) -> {
            // The instanceof guard skips a block entity of another type at this position instead
            // of failing a cast.
            if (be instanceof AlternatorBlockEntity alternator) {
                alternator.serverTick();
            }
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.isClientSide()) {
            // The client reports success without checking anything; the server decides what
            // happens.
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof AlternatorBlockEntity be) {
            if (player instanceof ServerPlayer serverPlayer) {
                // NeoForge's openMenu overload sends pos to the client with the open request, and
                // the block entity supplies the menu.
                serverPlayer.openMenu(be, pos);
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;
        }
        return InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Only water buckets are handled here. Other items, and a fill the entity refuses, fall
        // through to useWithoutItem.
        if (stack.is(Items.WATER_BUCKET) && level.getBlockEntity(pos) instanceof AlternatorBlockEntity gen) {
            // The client assumes success before any fill is tried, since the fill runs only on the
            // server.
            if (level.isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            // A true result ends the interaction with CONSUME; false drops to the parent call
            // below.
            if (gen.tryFillFromWaterBucket(player, hand)) {
                return InteractionResult.CONSUME;
            }
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }
}
