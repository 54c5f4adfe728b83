/*
 * Shows one slot of a backing handler as a single-slot handler. Every read, extract and validity
 * check goes to that backing slot whatever slot index is given, and inserts are always refused.
 */
package BraneFen.world.blockentity;

import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class LaserDrillOutputHandler extends ItemStacksResourceHandler {
    private final ItemStacksResourceHandler backing;
    private final int outputSlot;

    public LaserDrillOutputHandler(ItemStacksResourceHandler backing, int outputSlot) {
        super(1);
        this.backing = backing;
        this.outputSlot = outputSlot;
    }

    @Override public ItemResource getResource(int slot) {
        return backing.getResource(outputSlot);
    }

    @Override public int getAmountAsInt(int slot) {
        return backing.getAmountAsInt(outputSlot);
    }

    @Override public long getAmountAsLong(int slot) {
        return backing.getAmountAsLong(outputSlot);
    }

    /**
     * Always 0, so outside callers can only take from this slot, never fill it.
     */
    @Override public int insert(int slot, ItemResource resource, int amount, TransactionContext tx) {
        return 0;
    }

    @Override public int extract(int slot, ItemResource resource, int amount, TransactionContext tx) {
        return backing.extract(outputSlot, resource, amount, tx);
    }

    @Override public boolean isValid(int slot, ItemResource resource) {
        return backing.isValid(outputSlot, resource);
    }
}
