/*
 * Wraps a machine's fluid tank handler for one block face so that only a single tank index is
 * reachable, and only when both the fixed per-face flags given at construction and the machine's
 * live IO configuration allow it. Reads of resource and amount go straight to the delegate.
 * Insert, extract, validity and capacity pass through canInsert or canExtract, which query
 * machine.ioConfig() on every call, so configuration changes apply without rebuilding the wrapper.
 * A refused operation returns 0 and leaves the delegate untouched.
 */
package BraneFen.machine.io;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class MachineIoSideFluidHandler extends FluidStacksResourceHandler {
    private final FluidStacksResourceHandler delegate;
    private final Direction side;
    private final MachineIoConfigurable machine;
    private final int tankIndex;
    private final boolean baseAllowsInsert;
    private final boolean baseAllowsExtract;

    public MachineIoSideFluidHandler(
            FluidStacksResourceHandler delegate,
            Direction side,
            MachineIoConfigurable machine,
            int tankIndex,
            boolean baseAllowsInsert,
            boolean baseAllowsExtract
    ) {
        // The superclass gets at least one slot and the delegate's tank-0 capacity clamped to int
        // range; a capacity of 5,000,000,000 becomes Integer.MAX_VALUE. The overridden accessors
        // below read the delegate, not this inherited storage.
        super(Math.max(1, delegate.size()), (int) Math.min(Integer.MAX_VALUE, delegate.getCapacityAsLong(0, FluidResource.EMPTY)));
        this.delegate = delegate;
        this.side = side;
        this.machine = machine;
        this.tankIndex = tankIndex;
        this.baseAllowsInsert = baseAllowsInsert;
        this.baseAllowsExtract = baseAllowsExtract;
    }

    private boolean canInsert(int index) {
        // Any index other than tankIndex is refused, so a multi-tank delegate exposes exactly one
        // tank through each wrapper.
        return index == tankIndex && baseAllowsInsert && machine.ioConfig().allowsFluidInsert(side, tankIndex, machine.ioChannels());
    }

    private boolean canExtract(int index) {
        return index == tankIndex && baseAllowsExtract && machine.ioConfig().allowsFluidExtract(side, tankIndex, machine.ioChannels());
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public FluidResource getResource(int slot) {
        return delegate.getResource(slot);
    }

    @Override
    public int getAmountAsInt(int slot) {
        return delegate.getAmountAsInt(slot);
    }

    @Override
    public long getAmountAsLong(int slot) {
        return delegate.getAmountAsLong(slot);
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        // With insertion blocked, capacity is reported as the current amount, so the tank looks
        // full and callers that compute free space see zero room.
        if (!canInsert(index)) {
            return delegate.getAmountAsLong(index);
        }
        return delegate.getCapacityAsLong(index, resource);
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        return canInsert(index) && delegate.isValid(index, resource);
    }

    @Override
    public int insert(int slot, FluidResource resource, int amount, TransactionContext tx) {
        // Refusal happens before the delegate sees the call, so nothing is recorded in the
        // transaction.
        if (!canInsert(slot)) {
            return 0;
        }
        return delegate.insert(slot, resource, amount, tx);
    }

    @Override
    public int extract(int slot, FluidResource resource, int amount, TransactionContext tx) {
        if (!canExtract(slot)) {
            return 0;
        }
        return delegate.extract(slot, resource, amount, tx);
    }
}
