/*
 * Each transformer block stores its tier in a shared identity map when constructed, and tierFor
 * looks it up from a block or state, returning BASIC for any unregistered block. The block is a
 * horizontally facing machine. Its default facing is south, and on placement it is turned to face
 * the player who places it.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.SolarTransformerBlockEntity;
import BraneFen.world.solar.SolarTier;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One solar transformer block per tier.
 */
public final class SolarTransformerBlock extends BlockbenchMachineBlock {
    private static final Map<Block, SolarTier> TIERS = new IdentityHashMap<>();

    public SolarTransformerBlock(BlockBehaviour.Properties properties, SolarTier tier) {
        super(properties, SolarTransformerBlockEntity::new);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.SOUTH));
        TIERS.put(this, tier);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The placer's horizontal look direction is reversed, so a player looking north places a
        // transformer whose front faces south, back toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    public static SolarTier tierFor(Block block) {
        return TIERS.getOrDefault(block, SolarTier.BASIC);
    }

    public static SolarTier tierFor(BlockState state) {
        return tierFor(state.getBlock());
    }
}
