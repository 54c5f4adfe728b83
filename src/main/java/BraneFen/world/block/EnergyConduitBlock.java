/*
 * Conduit block that joins visually only along the vertical axis, to conduits directly above and
 * below it, and forwards player clicks to the laser drill multiblock's menu.
 */
package BraneFen.world.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class EnergyConduitBlock extends ConnectedCubeBlock {
    public EnergyConduitBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean usesHorizontalConnections() {
        return false;
    }

    /**
     * The instanceof check means any subclass of EnergyConduitBlock also counts as a match.
     */
    @Override
    protected boolean connectsVisuallyTo(BlockState state, BlockState neighbourState) {
        return neighbourState.getBlock() instanceof EnergyConduitBlock;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // When shouldOpenLaserDrillMenu rejects the player, the click passes so normal handling
        // continues.
        if (!LaserDrillMultiblock.shouldOpenLaserDrillMenu(player)) {
            return InteractionResult.PASS;
        }

        InteractionResult result = LaserDrillMultiblock.openMenu(level, pos, player);
        return result == InteractionResult.PASS ? InteractionResult.PASS : result;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (!LaserDrillMultiblock.shouldOpenLaserDrillMenu(player)) {
            return InteractionResult.PASS;
        }

        InteractionResult result = LaserDrillMultiblock.openMenu(level, pos, player);
        // If openMenu passes, a click with an item falls back to the default item interaction; any
        // other result is returned as is.
        return result == InteractionResult.PASS ? super.useItemOn(stack, state, level, pos, player, hand, hitResult) : result;
    }
}
