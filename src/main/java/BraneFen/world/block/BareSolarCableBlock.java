package BraneFen.world.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Uninsulated variant of the solar cable. */
public final class BareSolarCableBlock extends SolarCableBlock {

    /**
     * All behaviour is inherited unchanged from SolarCableBlock.
     */
    public BareSolarCableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

}
