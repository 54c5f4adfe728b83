package BraneFen.world.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Turbine part of the steam multiblock. It has no block entity; using it opens the alternator's
 * menu through {@link SteamGeneratorMultiblock}'s right-click handler.
 */
public class SteamTurbineBlock extends SteamMultiblockPartBlock {
    public SteamTurbineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
