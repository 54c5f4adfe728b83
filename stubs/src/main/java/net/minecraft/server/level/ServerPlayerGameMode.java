// Stand-in for net.minecraft.server.level.ServerPlayerGameMode (outside code not served here): the game's
// handling of a player's right-click on a block and of breaking a block.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * A right-click on a block: PlayerInteractEvent.RightClickBlock first (a cancelled event answers with
     * its cancellation result); then, unless the player sneaks holding something, BlockState.useItemOn
     * and (when that answers TRY_WITH_EMPTY_HAND for the main hand) useWithoutItem; finally the
     * held item's useOn. Creative players keep the held count.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        BlockState state = level.getBlockState(pos);
        boolean bypassBlock = player.isShiftKeyDown()
                && (!player.getMainHandItem().isEmpty() || !player.getItemInHand(InteractionHand.OFF_HAND).isEmpty());
        if (!bypassBlock) {
            InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) {
                return result;
            }
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                InteractionResult without = state.useWithoutItem(level, player, hit);
                if (without.consumesAction()) {
                    return without;
                }
            }
        }
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        UseOnContext context = new UseOnContext(player, hand, hit);
        int count = stack.getCount();
        InteractionResult result = stack.useOn(context);
        if (player.hasInfiniteMaterials() && stack.getCount() < count) {
            stack.setCount(count);
        }
        return result;
    }

    /** Right-click with the item currently held in the hand (convenience for the start and tests). */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        return useItemOn(player, player.level(), player.getItemInHand(hand), hand, hit);
    }

    /**
     * Breaking: BreakBlockEvent (cancelled = nothing happens), Block.playerWillDestroy, removal of the block,
     * then, for non-creative players, the block's drops at the position.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        BreakBlockEvent event = new BreakBlockEvent(level, pos, state, player);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        BlockState removing = block.playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed && !player.hasInfiniteMaterials()) {
            Block.dropResources(removing, level, pos, blockEntity, player, player.getMainHandItem());
        }
        return removed;
    }
}
