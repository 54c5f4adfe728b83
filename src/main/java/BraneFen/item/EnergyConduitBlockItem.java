/*
 * Enforces the straight-segment rule twice: in useOn, so the player gets a chat message, and in
 * canPlace, which refuses quietly. Both use the same test, with energy meters counted as energy
 * cables.
 */
package BraneFen.item;

import BraneFen.world.block.EnergyRelayCableBlock;
import BraneFen.world.block.SimpleNetworkConduitBlock;
import BraneFen.world.block.V2EnergyCableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Refuses placement against an energy cable unless the clicked cable is a straight segment.
 */
public final class EnergyConduitBlockItem extends BlockItem {
    public EnergyConduitBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos clicked = context.getClickedPos();
        BlockState clickedState = level.getBlockState(clicked);
        // Fails on both sides so the client does not predict a placement; only the server, and
        // only with a player, sends the message.
        if (isEnergyCable(clickedState.getBlock()) && !isStraightCableSegment(clickedState)) {
            Player player = context.getPlayer();
            if (!level.isClientSide() && player != null) {
                player.sendSystemMessage(Component.translatable("message.electrical_power.energy_conduit.straight_only"));
            }
            return InteractionResult.FAIL;
        }
        return super.useOn(context);
    }

    @Override
    protected boolean canPlace(BlockPlaceContext context, BlockState state) {
        BlockState clickedState = context.getLevel().getBlockState(context.getClickedPos());
        // The same rule at the placement-check stage, returning false without a message.
        if (isEnergyCable(clickedState.getBlock()) && !isStraightCableSegment(clickedState)) {
            return false;
        }
        return super.canPlace(context, state);
    }

    private static boolean isEnergyCable(Block block) {
        return block instanceof V2EnergyCableBlock || block instanceof EnergyRelayCableBlock;
    }

    /**
     * Any block that is not a SimpleNetworkConduitBlock counts as not straight, so an energy cable
     * or meter of another block class always blocks placement. Otherwise its six connection flags
     * are passed to isStraightThrough.
     */
    private static boolean isStraightCableSegment(BlockState state) {
        if (!(state.getBlock() instanceof SimpleNetworkConduitBlock)) {
            return false;
        }
        boolean north = state.getValue(SimpleNetworkConduitBlock.NORTH);
        boolean east = state.getValue(SimpleNetworkConduitBlock.EAST);
        boolean south = state.getValue(SimpleNetworkConduitBlock.SOUTH);
        boolean west = state.getValue(SimpleNetworkConduitBlock.WEST);
        boolean up = state.getValue(SimpleNetworkConduitBlock.UP);
        boolean down = state.getValue(SimpleNetworkConduitBlock.DOWN);
        return SimpleNetworkConduitBlock.isStraightThrough(north, east, south, west, up, down);
    }
}
