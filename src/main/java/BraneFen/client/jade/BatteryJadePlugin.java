/*
 * Registers the battery Jade hooks. The common side registers the server data provider for both
 * the battery block class and its block entity class. The client side registers the tooltip
 * component for the block class.
 */
package BraneFen.client.jade;

import BraneFen.world.block.BatteryBlock;
import BraneFen.world.blockentity.BatteryBlockEntity;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public final class BatteryJadePlugin implements IWailaPlugin {

    @Override
    public void register(IWailaCommonRegistration registration) {
        // The same data provider instance is registered against both the block and the block
        // entity type.
        registration.registerBlockDataProvider(BatteryJadeData.INSTANCE, BatteryBlock.class);
        registration.registerBlockDataProvider(BatteryJadeData.INSTANCE, BatteryBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(BatteryJadeProvider.INSTANCE, BatteryBlock.class);
    }
}
