/*
 * Server-side Jade data provider that copies a resin cauldron's stored resin amount and its
 * soaking and finished counts into the tag sent to the client tooltip.
 */
package BraneFen.client.jade;

import BraneFen.cauldron.ResinCauldronStorage;
import BraneFen.registry.ModBlocks;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IServerDataProvider;

public enum ResinCauldronJadeData implements IServerDataProvider<BlockAccessor> {
	INSTANCE;

	private static final Identifier ID = Identifier.fromNamespaceAndPath("electrical_power", "resin_cauldron_data");

	@Override
	public void appendServerData(CompoundTag tag, BlockAccessor accessor) {
		// Storage is read from the server level, so on any other level nothing is written.
		if (!(accessor.getLevel() instanceof ServerLevel serverLevel)) {
			return;
		}
		ResinCauldronStorage.Entry e = ResinCauldronStorage.get(serverLevel).get(accessor.getPosition());
		// Positions with no storage entry send an empty tag, which the client provider treats as
		// no data.
		if (e == null) {
			return;
		}
		tag.putInt("resin_mb", e.resinMb());
		tag.putInt("soaking", e.soakingCount());
		tag.putInt("finished", e.finishedCount());
	}

	@Override
	public Identifier getUid() {
		return ID;
	}

	@Override
	public boolean shouldRequestData(BlockAccessor accessor) {
		return accessor.getBlock() == ModBlocks.RESIN_CAULDRON.get();
	}
}
