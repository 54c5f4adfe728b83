/*
 * Item pipe block that records each instance's tier in a static identity map and maps the tier to
 * a base interval in ticks. It connects only to other V2 item pipes.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.ItemPipeBlockEntity;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class V2ItemPipeBlock extends SimpleNetworkConduitBlock {
    private static final Map<Block, Integer> TIER_INDEX = new IdentityHashMap<>();

    public V2ItemPipeBlock(BlockBehaviour.Properties properties, int tierIndex) {
        super(properties, NetworkConduitBlock.Kind.ITEM, ItemPipeBlockEntity::new);
        TIER_INDEX.put(this, tierIndex);
    }

    public static int tierIndex(Block block) {
        // Blocks never registered here report tier 0.
        return TIER_INDEX.getOrDefault(block, 0);
    }

    /** Base interval in ticks, indexed by tier. */
    private static final int[] BASE_INTERVAL_TICKS_BY_TIER = {120, 64, 32, 14, 4};

    /**
     * The tier is clamped to 0..4, and the result never drops below 4 ticks. For example, tier 2
     * gives 32, and an unregistered block gives 120.
     */
    public static int baseIntervalTicks(Block block) {
        int tier = Math.min(4, Math.max(0, tierIndex(block)));
        return Math.max(4, BASE_INTERVAL_TICKS_BY_TIER[tier]);
    }

    @Override
    protected boolean connectsToSameNetwork(Block neighborBlock) {
        return neighborBlock instanceof V2ItemPipeBlock;
    }
}
