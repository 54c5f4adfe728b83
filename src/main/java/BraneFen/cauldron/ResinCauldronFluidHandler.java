/*
 * Exposes a cauldron's resin as a single-slot fluid store of up to 1000 mB. The handler holds no
 * fluid itself: reads and writes go to the per-level ResinCauldronStorage entry at its position.
 * Each change first records a snapshot through a ResinCauldronJournal, so the transaction can
 * later be committed or rolled back.
 */
package BraneFen.cauldron;

import BraneFen.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

final class ResinCauldronFluidHandler extends FluidStacksResourceHandler {
	private final ServerLevel level;
	private final BlockPos pos;
	private final ResinCauldronJournal journal;

	ResinCauldronFluidHandler(ServerLevel level, BlockPos pos) {
		// One slot of 1000 mB; the overridden getters and insert/extract work on storage rather
		// than on the superclass's own stacks.
		super(1, 1000);
		this.level = level;
		this.pos = pos.immutable();
		this.journal = new ResinCauldronJournal(level, this.pos);
	}

	private ResinCauldronStorage storage() {
		return ResinCauldronStorage.get(level);
	}

	@Nullable
	private ResinCauldronStorage.Entry entryOrNull() {
		return storage().get(pos);
	}

	private static boolean accepts(Fluid fluid, ServerLevel level) {
		return ModFluids.isLiquidResin(fluid) || ModFluids.isCompatLiquidResin(fluid, level.registryAccess());
	}

	@Override
	public FluidResource getResource(int slot) {
		ResinCauldronStorage.Entry entry = entryOrNull();
		// Any stored amount reports the mod's still resin fluid, even when compatible resin from
		// another source was inserted.
		if (entry != null && entry.resinMb() > 0) {
			return FluidResource.of(ModFluids.RESIN_STILL.get());
		}
		return FluidResource.EMPTY;
	}

	@Override
	public long getAmountAsLong(int slot) {
		ResinCauldronStorage.Entry entry = entryOrNull();
		return entry == null ? 0 : entry.resinMb();
	}

	@Override
	public long getCapacityAsLong(int slot, FluidResource resource) {
		return 1000L;
	}

	@Override
	public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
		// Only the mod's resin, or a fluid recognized as compatible resin through the level's
		// registry access, is accepted.
		if (resource.isEmpty() || amount <= 0 || !accepts(resource.getFluid(), level)) {
			return 0;
		}
		ResinCauldronStorage storage = storage();
		ResinCauldronStorage.Entry entry = storage.getOrCreate(pos);
		// Only the free space is filled; for example, 700 mB stored with 500 offered fills 300.
		int space = 1000 - entry.resinMb();
		int filled = Math.min(amount, space);
		if (filled <= 0) {
			return 0;
		}
		// The snapshot is taken once a nonzero fill is known and before the entry changes.
		journal.updateSnapshots(transaction);
		entry.resinMb += filled;
		storage.setDirty();
		return filled;
	}

	@Override
	public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
		if (amount <= 0) {
			return 0;
		}
		ResinCauldronStorage.Entry entry = entryOrNull();
		if (entry == null || entry.resinMb() <= 0) {
			return 0;
		}
		// An empty resource acts as a wildcard and drains whatever resin is there.
		if (!resource.isEmpty() && !accepts(resource.getFluid(), level)) {
			return 0;
		}
		int extracted = Math.min(amount, entry.resinMb());
		if (extracted <= 0) {
			return 0;
		}
		journal.updateSnapshots(transaction);
		entry.resinMb -= extracted;
		ResinCauldronStorage storage = storage();
		// An emptied entry is dropped from storage.
		if (entry.isEmpty()) {
			storage.remove(pos);
		} else {
			storage.setDirty();
		}
		return extracted;
	}

	/**
	 * Storage is marked dirty inside insert and extract, and the journal syncs the block on commit,
	 * so nothing is needed here.
	 */
	@Override
	protected void onContentsChanged(int slot, FluidStack previousContents) {
	}
}
