// Stand-in for net.neoforged.neoforge.transfer.transaction.SnapshotJournal (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps at most one snapshot per open transaction depth: the state before the first change made in that
 * transaction. Rollback reverts to it; commit hands it to the parent (unless the parent has its own),
 * and the root commit reports the state from before the whole root transaction to onRootCommit.
 */
public abstract class SnapshotJournal<T> {
    private final List<Object[]> snapshots = new ArrayList<>();

    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    protected void onRootCommit(T originalState) {
    }

    public void updateSnapshots(TransactionContext transaction) {
        Transaction tx = (Transaction) transaction;
        int depth = tx.depth();
        while (snapshots.size() <= depth) {
            snapshots.add(null);
        }
        if (snapshots.get(depth) == null) {
            snapshots.set(depth, new Object[]{createSnapshot()});
            tx.addJournal(this);
        }
    }

    @SuppressWarnings("unchecked")
    void onClose(Transaction tx, boolean commit) {
        int depth = tx.depth();
        T snapshot = (T) snapshots.get(depth)[0];
        snapshots.set(depth, null);
        if (!commit) {
            revertToSnapshot(snapshot);
            return;
        }
        Transaction parent = tx.parent();
        if (parent != null) {
            if (snapshots.get(depth - 1) == null) {
                snapshots.set(depth - 1, new Object[]{snapshot});
                parent.addJournal(this);
            }
        } else {
            tx.addRootCommitCallback(() -> onRootCommit(snapshot));
        }
    }
}
