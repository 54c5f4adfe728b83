/*
 * Exposes the cauldron's paper processing as a single item slot backed by the per-level
 * ResinCauldronStorage entry. Inserting plain paper spends 100 mB of resin per sheet and queues
 * the sheet for soaking, while the slot reports and extracts only finished resin-impregnated
 * paper. Changes are snapshotted through a ResinCauldronJournal for the transaction.
 */
package BraneFen.cauldron;

import BraneFen.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

final class ResinCauldronItemHandler extends ItemStacksResourceHandler {
	private final ServerLevel level;
	private final BlockPos pos;
	private final ResinCauldronJournal journal;

	ResinCauldronItemHandler(ServerLevel level, BlockPos pos) {
		super(1);
		this.level = level;
		this.pos = pos.immutable();
		this.journal = new ResinCauldronJournal(level, this.pos);
	}

	private ResinCauldronStorage storage() {
		return ResinCauldronStorage.get(level);
	}

	/**
	 * Soaking sheets are not shown in the slot; only finished paper counts as its content.
	 */
	@Override
	public ItemResource getResource(int slot) {
		ResinCauldronStorage.Entry entry = storage().get(pos);
		if (entry != null && entry.finishedCount() > 0) {
			return ItemResource.of(ModItems.RESIN_IMPREGNATED_PAPER.get());
		}
		return ItemResource.EMPTY;
	}

	@Override
	public long getAmountAsLong(int slot) {
		ResinCauldronStorage.Entry entry = storage().get(pos);
		return entry == null ? 0 : entry.finishedCount();
	}

	@Override
	public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
		if (resource.isEmpty() || amount <= 0 || !resource.is(Items.PAPER)) {
			return 0;
		}
		ResinCauldronStorage storage = storage();
		ResinCauldronStorage.Entry entry = storage.getOrCreate(pos);
		// The snapshot is taken before the loop, even when no sheet ends up inserted.
		journal.updateSnapshots(transaction);
		int inserted = 0;
		// Each sheet needs 100 mB; for example, 350 mB with 5 sheets offered inserts 3 and leaves
		// 50 mB.
		for (int i = 0; i < amount && entry.resinMb() >= 100; i++) {
			entry.resinMb -= 100;
			entry.soakTicksLeft.add(1200);
			inserted++;
		}
		if (inserted <= 0) {
			return 0;
		}
		storage.setDirty();
		return inserted;
	}

	@Override
	public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
		if (amount <= 0) {
			return 0;
		}
		ResinCauldronStorage.Entry entry = storage().get(pos);
		if (entry == null || entry.finishedCount() <= 0) {
			return 0;
		}
		// An empty resource matches any content; any other item type is refused.
		if (!resource.isEmpty() && !resource.is(ModItems.RESIN_IMPREGNATED_PAPER.get())) {
			return 0;
		}
		int extracted = Math.min(amount, entry.finishedCount());
		if (extracted <= 0) {
			return 0;
		}
		journal.updateSnapshots(transaction);
		entry.finishedCount -= extracted;
		ResinCauldronStorage storage = storage();
		// An emptied entry is removed from storage.
		if (entry.isEmpty()) {
			storage.remove(pos);
		} else {
			storage.setDirty();
		}
		return extracted;
	}

	/**
	 * Accepts empty, plain paper for insertion, and finished paper for extraction.
	 */
	@Override
	public boolean isValid(int slot, ItemResource resource) {
		return resource.isEmpty()
				|| resource.is(Items.PAPER)
				|| resource.is(ModItems.RESIN_IMPREGNATED_PAPER.get());
	}
}
