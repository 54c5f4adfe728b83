package BraneFen.world.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Tiered frame block of the laser drill (structure_block_t1..t4). {@link LaserDrillMultiblock}
 * matches it by block when checking a tier.
 */
public class LaserDrillStructureBlock extends Block {
    public LaserDrillStructureBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
