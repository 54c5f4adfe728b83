/*
 * Energy cable block whose stats are stored per instance in a static identity map that each
 * constructor fills. It joins other V2 energy cables, and relay cables only along the relay's
 * axis.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.V2EnergyCableBlockEntity;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class V2EnergyCableBlock extends SimpleNetworkConduitBlock {
    /**
     * Keyed by block identity; every instance built through the constructor registers its own
     * stats here.
     */
    private static final Map<Block, EnergyCableStats> STATS = new IdentityHashMap<>();

    public V2EnergyCableBlock(BlockBehaviour.Properties properties, EnergyCableStats stats) {
        super(properties, NetworkConduitBlock.Kind.ENERGY, V2EnergyCableBlockEntity::new);
        STATS.put(this, stats);
    }

    /**
     * Throws for any block that never registered stats, so non-cable blocks must not be passed in.
     */
    public static EnergyCableStats statsFor(Block block) {
        EnergyCableStats stats = STATS.get(block);
        if (stats == null) {
            throw new IllegalStateException("Missing V2 energy cable stats for block: " + block);
        }
        return stats;
    }

    @Override
    protected boolean connectsToSameNetwork(Block neighborBlock) {
        return neighborBlock instanceof V2EnergyCableBlock || neighborBlock instanceof EnergyRelayCableBlock;
    }

    @Override
    protected boolean allowsPipeToPipeConnection(Level level, BlockPos pos, BlockPos neighborPos, Direction directionToNeighbor) {
        BlockState neighborState = level.getBlockState(neighborPos);
        if (!(neighborState.getBlock() instanceof EnergyRelayCableBlock)) {
            return true;
        }
        return directionToNeighbor.getAxis() == neighborState.getValue(EnergyRelayCableBlock.AXIS);
    }
}
