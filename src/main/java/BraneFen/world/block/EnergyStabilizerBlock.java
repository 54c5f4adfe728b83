package BraneFen.world.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Energy stabilizer of the laser drill. It holds nothing itself; energy asked of it is answered by
 * the drill's controller (see {@link LaserDrillMultiblock#isEnergyConnectionBlock}).
 */
public class EnergyStabilizerBlock extends Block {
    public EnergyStabilizerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
