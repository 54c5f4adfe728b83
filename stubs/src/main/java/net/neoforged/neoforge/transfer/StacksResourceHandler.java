// Stand-in for net.neoforged.neoforge.transfer.StacksResourceHandler (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * A handler that keeps one stack (S) per index. Inserts and extracts are journaled per index; each index
 * changed in a committed root transaction gets onContentsChanged(index, contents before it).
 */
public abstract class StacksResourceHandler<S, T> implements ResourceHandler<T> {
    protected final List<S> stacks;
    private final List<IndexJournal> journals = new ArrayList<>();

    protected StacksResourceHandler(int size, S emptyStack) {
        this.stacks = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            stacks.add(emptyStack);
            journals.add(new IndexJournal(i));
        }
    }

    protected abstract T getResourceFrom(S stack);

    protected abstract int getAmountFrom(S stack);

    protected abstract S getStackFrom(T resource, int amount);

    protected abstract S copyOf(S stack);

    protected abstract boolean isEmptyResource(T resource);

    /** Whether the stack holds exactly this resource. */
    public abstract boolean matches(S stack, T resource);

    protected abstract int getCapacity(int index, T resource);

    protected void onContentsChanged(int index, S previousContents) {
    }

    @Override
    public int size() {
        return stacks.size();
    }

    @Override
    public T getResource(int index) {
        return getResourceFrom(stacks.get(index));
    }

    @Override
    public long getAmountAsLong(int index) {
        return getAmountFrom(stacks.get(index));
    }

    @Override
    public long getCapacityAsLong(int index, T resource) {
        return getCapacity(index, resource);
    }

    @Override
    public boolean isValid(int index, T resource) {
        return true;
    }

    /** Replaces the contents of an index outside any transaction. */
    public void set(int index, T resource, int amount) {
        S previous = stacks.get(index);
        stacks.set(index, isEmptyResource(resource) || amount <= 0 ? getStackFrom(resource, 0) : getStackFrom(resource, amount));
        onContentsChanged(index, previous);
    }

    @Override
    public int insert(int index, T resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonNegative(amount);
        // An empty resource makes this return 0, unlike NeoForge's StacksResourceHandler, which
        // rejects an empty resource with an IllegalArgumentException, as its other transfer
        // methods do.
        if (amount == 0 || isEmptyResource(resource) || !isValid(index, resource)) {
            return 0;
        }
        S current = stacks.get(index);
        int currentAmount = getAmountFrom(current);
        if (currentAmount > 0 && !matches(current, resource)) {
            return 0;
        }
        long room = (long) getCapacity(index, resource) - currentAmount;
        int inserted = (int) Math.max(0, Math.min(amount, room));
        if (inserted > 0) {
            journals.get(index).updateSnapshots(transaction);
            stacks.set(index, getStackFrom(resource, currentAmount + inserted));
        }
        return inserted;
    }

    @Override
    public int extract(int index, T resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonNegative(amount);
        // Here, too, an empty resource gives 0 instead of the IllegalArgumentException that
        // NeoForge throws.
        if (amount == 0 || isEmptyResource(resource)) {
            return 0;
        }
        S current = stacks.get(index);
        int currentAmount = getAmountFrom(current);
        if (currentAmount <= 0 || !matches(current, resource)) {
            return 0;
        }
        int extracted = Math.min(amount, currentAmount);
        journals.get(index).updateSnapshots(transaction);
        stacks.set(index, getStackFrom(getResourceFrom(current), currentAmount - extracted));
        return extracted;
    }

    private final class IndexJournal extends SnapshotJournal<S> {
        private final int index;

        IndexJournal(int index) {
            this.index = index;
        }

        @Override
        protected S createSnapshot() {
            return copyOf(stacks.get(index));
        }

        @Override
        protected void revertToSnapshot(S snapshot) {
            stacks.set(index, snapshot);
        }

        @Override
        protected void onRootCommit(S originalState) {
            onContentsChanged(index, originalState);
        }
    }
}
