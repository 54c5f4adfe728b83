/*
 * Block for an endless fluid tank. Its block entity is made per position and is ticked only on the
 * server. Bucket use is decided on the server: an empty bucket goes to tryClearWithEmptyBucket,
 * and any other BucketItem goes to tryConfigureFromHeldFluid. When either call returns false, the
 * use falls back to the parent block's default handling.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.CreativeFluidTankBlockEntity;
import BraneFen.world.blockentity.TickingBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Endless tank. A filled bucket picks the fluid it serves, an empty bucket clears it.
 */
public class CreativeFluidTankBlock extends Block implements EntityBlock {
    public CreativeFluidTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CreativeFluidTankBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A client level gets no ticker at all, so serverTick can only run on the server.
        if (level.isClientSide()) {
            return null;
        }
        return (lvl, blockPos, blockState, be) -> {
            // The ticker may be handed any block entity at this position; only a
            // TickingBlockEntity is ticked, and any other kind is skipped without error.
            if (be instanceof TickingBlockEntity ticking) {
                ticking.serverTick();
            }
        };
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // The plain bucket is itself a BucketItem, so this flag is what keeps it on the clear path
        // in the ternary below rather than the configure path.
        boolean emptyBucket = stack.is(Items.BUCKET);
        // Only buckets are handled here; anything else gets default handling.
        if ((emptyBucket || stack.getItem() instanceof BucketItem)
                && level.getBlockEntity(pos) instanceof CreativeFluidTankBlockEntity tank) {
            if (level.isClientSide()) {
                // The client reports success without touching the tank, and the server's call
                // below makes the real change.
                return InteractionResult.SUCCESS;
            }
            boolean done = emptyBucket ? tank.tryClearWithEmptyBucket(player) : tank.tryConfigureFromHeldFluid(player, hand);
            if (done) {
                return InteractionResult.CONSUME;
            }
        }
        // Reached for non-buckets, for a missing or different block entity, and when the tank
        // refused the bucket.
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }
}
