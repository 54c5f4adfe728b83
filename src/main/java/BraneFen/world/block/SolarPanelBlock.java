/*
 * Each panel block stores its tier in a shared map when it is constructed. tierFor then looks up
 * the tier from a block or a block state, and returns BASIC for any block that was never built as
 * a panel.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.SolarPanelBlockEntity;
import BraneFen.world.solar.SolarTier;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One solar panel block per tier — the tier is a property of the registered block.
 */
public final class SolarPanelBlock extends SimpleEntityBlock {
    /**
     * The map is keyed by block identity, because each constructed block instance is its own key.
     */
    private static final Map<Block, SolarTier> TIERS = new IdentityHashMap<>();

    public SolarPanelBlock(BlockBehaviour.Properties properties, SolarTier tier) {
        super(properties, SolarPanelBlockEntity::new);
        TIERS.put(this, tier);
    }

    public static SolarTier tierFor(Block block) {
        return TIERS.getOrDefault(block, SolarTier.BASIC);
    }

    public static SolarTier tierFor(BlockState state) {
        return tierFor(state.getBlock());
    }
}
