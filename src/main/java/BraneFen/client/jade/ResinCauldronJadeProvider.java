/*
 * Client tooltip provider for resin cauldrons. It swaps the icon for a vanilla cauldron item and
 * adds resin, soaking and ready lines built from the server data that ResinCauldronJadeData
 * writes.
 */
package BraneFen.client.jade;

import BraneFen.world.block.ResinCauldronBlock;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.Element;
import snownee.jade.api.ui.JadeUI;

public enum ResinCauldronJadeProvider implements IComponentProvider<BlockAccessor> {
	INSTANCE;

	private static final Identifier ID = Identifier.fromNamespaceAndPath("electrical_power", "resin_cauldron");

	@Override
	public Element getIcon(BlockAccessor accessor, IPluginConfig config, Element currentIcon) {
		// The icon ignores both the current icon and the accessor, so every registered cauldron
		// shows the same item.
		return JadeUI.item(new ItemStack(Blocks.CAULDRON));
	}

	@Override
	public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
		if (!(accessor.getBlock() instanceof ResinCauldronBlock)) {
			return;
		}
		CompoundTag t = accessor.getServerData();
		// A missing resin_mb key means the server sent no entry, so no lines are added.
		if (t == null || !t.contains("resin_mb")) {
			return;
		}
		int resin = t.getInt("resin_mb").orElse(0);
		// Resin is shown against a fixed capacity of 1000.
		tooltip.add(Component.translatable("message.electrical_power.jade.resin_cauldron.resin", resin,
				1000));
		int soaking = t.getInt("soaking").orElse(0);
		// Soaking and finished lines appear only for positive counts, so an idle cauldron shows
		// just the resin line.
		if (soaking > 0) {
			tooltip.add(Component.translatable("message.electrical_power.jade.resin_cauldron.soaking", soaking));
		}
		int finished = t.getInt("finished").orElse(0);
		if (finished > 0) {
			tooltip.add(Component.translatable("message.electrical_power.jade.resin_cauldron.ready", finished));
		}
	}

	@Override
	public Identifier getUid() {
		return ID;
	}
}
