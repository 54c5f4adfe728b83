/*
 * Fills a ConduitPortsSnapshot for one conduit block entity. For each direction it records whether
 * the side is connected, whether the neighbor belongs to another network, and the side's mode
 * ordinal. Every slot is written on each call, so a reused snapshot never keeps values from a
 * previous block.
 */
package BraneFen.client.renderer;

import BraneFen.world.block.NetworkConduitBlock;
import BraneFen.world.block.NetworkConduitLike;
import BraneFen.world.blockentity.ConduitSideMode;
import BraneFen.world.blockentity.ConduitSideModeProvider;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class ConduitPortVisualHelper {
    private ConduitPortVisualHelper() {
    }

    public static void fillPortData(BlockState state, BlockEntity be, ConduitPortsSnapshot out) {
        Level level = be.getLevel();
        BlockPos pos = be.getBlockPos();
        for (Direction d : Direction.values()) {
            int i = d.ordinal();
            if (state.getBlock() instanceof NetworkConduitLike conduit) {
                // getValue throws if the state lacks this connection property, so
                // NetworkConduitLike blocks must define one for each direction.
                out.connected[i] = state.getValue(NetworkConduitBlock.connectionProperty(d));
                out.foreignConnection[i] = false;
                out.modeOrd[i] = ConduitSideMode.AUTO.ordinal();
                // Unconnected sides, and block entities that do not provide side modes, keep AUTO.
                if (out.connected[i] && be instanceof ConduitSideModeProvider provider) {
                    out.modeOrd[i] = provider.getSideMode(d).ordinal();
                }
                // With no level the neighbor cannot be read, so the side counts as the same
                // network.
                if (out.connected[i] && level != null) {
                    out.foreignConnection[i] = !conduit.isSameNetworkAs(level.getBlockState(pos.relative(d)).getBlock());
                }
            } else {
                out.connected[i] = false;
                out.foreignConnection[i] = false;
                out.modeOrd[i] = ConduitSideMode.AUTO.ordinal();
            }
        }
    }
}
