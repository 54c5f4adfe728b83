package BraneFen.world.blockentity;

import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * View over a tank that outside callers may fill but never drain. Reads pass through, inserts go
 * to the tank, and extracts always move 0. The fluid itself stays in the tank.
 */
final class InsertOnlyFluidView extends FluidStacksResourceHandler {
    private final FluidStacksResourceHandler tank;

    InsertOnlyFluidView(FluidStacksResourceHandler tank) {
        // Tank 0's capacity is clamped to int range for the parent's unused storage.
        super(Math.max(1, tank.size()), (int) Math.min(Integer.MAX_VALUE, tank.getCapacityAsLong(0, FluidResource.EMPTY)));
        this.tank = tank;
    }

    @Override
    public int size() {
        return tank.size();
    }

    @Override
    public FluidResource getResource(int slot) {
        return tank.getResource(slot);
    }

    @Override
    public long getAmountAsLong(int slot) {
        return tank.getAmountAsLong(slot);
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        return tank.getCapacityAsLong(index, resource);
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        return tank.isValid(index, resource);
    }

    @Override
    public int insert(int slot, FluidResource resource, int amount, TransactionContext tx) {
        return tank.insert(slot, resource, amount, tx);
    }

    @Override
    public int extract(int slot, FluidResource resource, int amount, TransactionContext tx) {
        return 0;
    }
}
