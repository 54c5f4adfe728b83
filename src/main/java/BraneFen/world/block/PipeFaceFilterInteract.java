/*
 * Decides whether a click on a conduit should open the filter menu for the face that was hit.
 * tryOpenFilterMenu finds the connection direction under the hit and checks that the block there
 * belongs to another network. It also requires the block entity to hold face filters, and only a
 * server player actually gets the menu opened. A null return means none of these checks passed and
 * the click was not handled here.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.ConduitFaceFilterHolder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public final class PipeFaceFilterInteract {
    private PipeFaceFilterInteract() {
    }

    @Nullable
    public static InteractionResult tryOpenFilterMenu(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        Direction facing = SimpleNetworkConduitBlock.resolveConnectionTowardNeighbor(state, pos, hitResult);
        if (facing == null || !isForeignNeighbor(state, level, pos, facing)) {
            return null;
        }
        if (!(level.getBlockEntity(pos) instanceof ConduitFaceFilterHolder holder)) {
            return null;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            holder.openFaceFilterMenu(serverPlayer, facing);
        }
        // The client returns SUCCESS and the server CONSUME, so both sides report the click as
        // used even though only the server opens the menu.
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    /**
     * When the conduit block implements NetworkConduitLike, its own isSameNetworkAs decides.
     * Otherwise any neighbor except the two energy cable types counts as foreign.
     */
    private static boolean isForeignNeighbor(BlockState state, Level level, BlockPos pos, Direction facing) {
        Block neighbor = level.getBlockState(pos.relative(facing)).getBlock();
        if (state.getBlock() instanceof NetworkConduitLike conduit) {
            return !conduit.isSameNetworkAs(neighbor);
        }
        return !(neighbor instanceof V2EnergyCableBlock) && !(neighbor instanceof EnergyRelayCableBlock);
    }
}
