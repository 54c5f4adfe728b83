package BraneFen.cauldron;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;

/**
 * Journals one cauldron's storage entry for the pipe handlers, so a transfer in a transaction that
 * is closed without commit leaves the cauldron as it was.
 */
final class ResinCauldronJournal extends SnapshotJournal<ResinCauldronStorage.Entry> {
	private final ServerLevel level;
	private final BlockPos pos;

	ResinCauldronJournal(ServerLevel level, BlockPos pos) {
		this.level = level;
		this.pos = pos;
	}

	@Override
	protected ResinCauldronStorage.Entry createSnapshot() {
		ResinCauldronStorage.Entry copy = new ResinCauldronStorage.Entry();
		ResinCauldronStorage.Entry entry = ResinCauldronStorage.get(level).get(pos);
		if (entry != null) {
			copy.resinMb = entry.resinMb;
			copy.soakTicksLeft.addAll(entry.soakTicksLeft);
			copy.finishedCount = entry.finishedCount;
		}
		return copy;
	}

	@Override
	protected void revertToSnapshot(ResinCauldronStorage.Entry snapshot) {
		ResinCauldronStorage storage = ResinCauldronStorage.get(level);
		if (snapshot.isEmpty()) {
			storage.remove(pos);
		} else {
			ResinCauldronStorage.Entry entry = storage.getOrCreate(pos);
			entry.resinMb = snapshot.resinMb;
			entry.soakTicksLeft.clear();
			entry.soakTicksLeft.addAll(snapshot.soakTicksLeft);
			entry.finishedCount = snapshot.finishedCount;
			storage.setDirty();
		}
	}

	/** The block follows the stored entry once the whole transfer is committed. */
	@Override
	protected void onRootCommit(ResinCauldronStorage.Entry originalState) {
		ResinCauldronStorage.Entry entry = ResinCauldronStorage.get(level).get(pos);
		ResinCauldronVisual.sync(level, pos, entry == null ? new ResinCauldronStorage.Entry() : entry);
	}
}
