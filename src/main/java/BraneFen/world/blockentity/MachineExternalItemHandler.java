/*
 * Wraps a machine's item storage for external callers, reading resources and amounts straight from
 * the backing handler while two slot predicates decide which slots accept insertion and which
 * allow extraction. Every read and write is forwarded to the backing handler, so this class keeps
 * no item state of its own; the slot count given to the parent is read from the backing handler
 * once, at construction.
 */
package BraneFen.world.blockentity;

import java.util.function.IntPredicate;

import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Exposes a tiered machine's internal {@link ItemStacksResourceHandler} to pipes,
 * hoppers, and automation while keeping GUI-only slots isolated from side I/O.
 */
public final class MachineExternalItemHandler extends ItemStacksResourceHandler {

    private final ItemStacksResourceHandler backing;
    private final IntPredicate canInsert;
    private final IntPredicate canExtract;

    public MachineExternalItemHandler(ItemStacksResourceHandler backing,
                                      IntPredicate canInsert,
                                      IntPredicate canExtract) {
        super(backing.size());
        this.backing = backing;
        this.canInsert = canInsert;
        this.canExtract = canExtract;
    }

    @Override
    public ItemResource getResource(int slot) {
        return backing.getResource(slot);
    }

    @Override
    public long getAmountAsLong(int slot) {
        return backing.getAmountAsLong(slot);
    }

    /**
     * A slot closed to insertion reports its current amount as its capacity, so it looks full: a
     * slot holding 12 items reports capacity 12 and has no room left.
     */
    @Override
    public long getCapacityAsLong(int slot, ItemResource resource) {
        if (!canInsert.test(slot)) {
            return backing.getAmountAsLong(slot);
        }
        return backing.getCapacityAsLong(slot, resource);
    }

    @Override
    public boolean isValid(int slot, ItemResource resource) {
        return canInsert.test(slot) && backing.isValid(slot, resource);
    }

    @Override
    public int insert(int slot, ItemResource resource, int amount, TransactionContext transaction) {
        // A gated slot reports zero moved and leaves the transaction untouched; extract below
        // follows the same pattern with its own predicate.
        if (!canInsert.test(slot)) {
            return 0;
        }
        return backing.insert(slot, resource, amount, transaction);
    }

    @Override
    public int extract(int slot, ItemResource resource, int amount, TransactionContext transaction) {
        if (!canExtract.test(slot)) {
            return 0;
        }
        return backing.extract(slot, resource, amount, transaction);
    }
}
