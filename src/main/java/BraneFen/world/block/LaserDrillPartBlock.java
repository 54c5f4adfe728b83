package BraneFen.world.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Mineral extractor and laser focus blocks of the laser drill. {@link LaserDrillMultiblock} tells
 * them apart by block and reads them as structure cells; the extractor also serves items and
 * energy through the controller.
 */
public class LaserDrillPartBlock extends Block {
    public LaserDrillPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
