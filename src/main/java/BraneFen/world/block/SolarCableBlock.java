/*
 * Solar conduit whose block entity is SolarCableBlockEntity and which links only to other solar
 * cables, solar panels and solar transformers.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.SolarCableBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class SolarCableBlock extends SimpleNetworkConduitBlock {
    public SolarCableBlock(BlockBehaviour.Properties properties) {
        super(properties, NetworkConduitBlock.Kind.SOLAR, SolarCableBlockEntity::new);
    }

    @Override
    protected boolean connectsToSameNetwork(Block neighborBlock) {
        return neighborBlock instanceof SolarCableBlock
                || neighborBlock instanceof SolarPanelBlock
                || neighborBlock instanceof SolarTransformerBlock;
    }
}
