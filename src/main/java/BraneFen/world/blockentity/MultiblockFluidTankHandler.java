/*
 * Holds one fluid tank for a multiblock IO port, with a capacity of at least 1 mB and a flag that,
 * when off, makes insert and extract move nothing while reads still work. Each content change runs
 * the optional callback given at construction.
 */
package BraneFen.world.blockentity;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Single-tank fluid store for multiblock IO ports (insert/extract gated by the IO flag). */
final class MultiblockFluidTankHandler extends FluidStacksResourceHandler {
    private final Runnable onChanged;
    private boolean ioEnabled = true;

    MultiblockFluidTankHandler(int capacityMb, Runnable onChanged) {
        super(1, Math.max(1, capacityMb));
        this.onChanged = onChanged;
    }

    void reconfigure(int capacityMb, boolean ioEnabled) {
        // Writes the parent's capacity field directly; as in the constructor, a requested 0 or
        // negative capacity becomes 1.
        this.capacity = Math.max(1, capacityMb);
        this.ioEnabled = ioEnabled;
    }

    int capacityMb() {
        return this.capacity;
    }

    boolean isIoEnabled() {
        return ioEnabled;
    }

    void setIoEnabled(boolean ioEnabled) {
        this.ioEnabled = ioEnabled;
    }

    @Override
    protected void onContentsChanged(int slot, FluidStack previousContents) {
        // The callback may be null, in which case changes go unreported.
        if (onChanged != null) {
            onChanged.run();
        }
    }

    @Override
    public int insert(int slot, FluidResource resource, int amount, TransactionContext tx) {
        if (!ioEnabled) {
            return 0;
        }
        return super.insert(slot, resource, amount, tx);
    }

    @Override
    public int extract(int slot, FluidResource resource, int amount, TransactionContext tx) {
        if (!ioEnabled) {
            return 0;
        }
        return super.extract(slot, resource, amount, tx);
    }
}
