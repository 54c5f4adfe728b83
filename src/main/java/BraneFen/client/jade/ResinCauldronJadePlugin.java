/*
 * Registers the resin cauldron providers with Jade: the data provider on the common side, and the
 * tooltip component and icon on the client. It also adds a callback that edits every collected
 * block tooltip.
 */
package BraneFen.client.jade;

import BraneFen.registry.ModBlocks;
import BraneFen.world.block.ResinCauldronBlock;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.JadeIds;
import snownee.jade.api.WailaPlugin;
import snownee.jade.impl.Tooltip;

@WailaPlugin
public final class ResinCauldronJadePlugin implements IWailaPlugin {

	@Override
	public void register(IWailaCommonRegistration registration) {
		// Server data is requested for any ResinCauldronBlock, though the data provider itself
		// narrows this to the RESIN_CAULDRON block.
		registration.registerBlockDataProvider(ResinCauldronJadeData.INSTANCE, ResinCauldronBlock.class);
	}

	@Override
	public void registerClient(IWailaClientRegistration registration) {
		registration.registerBlockComponent(ResinCauldronJadeProvider.INSTANCE, ResinCauldronBlock.class);
		registration.registerBlockIcon(ResinCauldronJadeProvider.INSTANCE, ResinCauldronBlock.class);
		// Runs after the providers have added their lines. It drops Jade's universal fluid lines
		// for the resin cauldron and its universal energy lines for the bare solar cable, leaving
		// other blocks untouched.
		registration.addTooltipCollectedCallback((tooltip, accessor) -> {
			if (!(accessor instanceof BlockAccessor blockAccessor)) {
				return;
			}
			Tooltip lines = tooltip.getTooltip();
			if (blockAccessor.getBlock() == ModBlocks.RESIN_CAULDRON.get()) {
				lines.remove(JadeIds.UNIVERSAL_FLUID_STORAGE);
				lines.remove(JadeIds.UNIVERSAL_FLUID_STORAGE_DEFAULT);
				lines.remove(JadeIds.UNIVERSAL_FLUID_STORAGE_DETAILED);
			}
			if (blockAccessor.getBlock() == ModBlocks.BARE_SOLAR_CABLE.get()) {
				lines.remove(JadeIds.UNIVERSAL_ENERGY_STORAGE);
				lines.remove(JadeIds.UNIVERSAL_ENERGY_STORAGE_DEFAULT);
				lines.remove(JadeIds.UNIVERSAL_ENERGY_STORAGE_DETAILED);
			}
		});
	}
}
