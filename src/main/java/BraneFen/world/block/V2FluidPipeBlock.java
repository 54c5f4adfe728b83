/*
 * Fluid pipe block that records each instance's tier in a static identity map and derives a
 * per-tier mB per boost unit from it. It links only to other V2 fluid pipes, and
 * FluidPipeBlockEntity.canPipesConnect makes the final call.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.FluidPipeBlockEntity;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class V2FluidPipeBlock extends SimpleNetworkConduitBlock {
    private static final Map<Block, Integer> TIER_INDEX = new IdentityHashMap<>();

    public V2FluidPipeBlock(BlockBehaviour.Properties properties, int tierIndex) {
        super(properties, NetworkConduitBlock.Kind.FLUID, FluidPipeBlockEntity::new);
        TIER_INDEX.put(this, tierIndex);
    }

    public static int tierIndex(Block block) {
        // Blocks never registered here report tier 0.
        return TIER_INDEX.getOrDefault(block, 0);
    }

    /** mB per boost unit, indexed by tier. */
    private static final int[] MB_PER_BOOST_UNIT_BY_TIER = {32, 96, 288, 800, 2200};

    /**
     * The tier is clamped to the table's 0..4 range, so tier 7 uses 2200 and tier -1 uses 32.
     */
    public static int mbPerBoostUnit(Block block) {
        int tier = Math.min(4, Math.max(0, tierIndex(block)));
        return MB_PER_BOOST_UNIT_BY_TIER[tier];
    }

    @Override
    protected boolean connectsToSameNetwork(Block neighborBlock) {
        return neighborBlock instanceof V2FluidPipeBlock;
    }

    @Override
    protected boolean allowsPipeToPipeConnection(Level level, BlockPos pos, BlockPos neighborPos, Direction directionToNeighbor) {
        return FluidPipeBlockEntity.canPipesConnect(level, pos, neighborPos);
    }
}
