// Stand-in for net.neoforged.neoforge.transfer.transaction.Transaction (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Nested transactions on the current thread. Journals that changed something in a transaction are told
 * when it closes: committed changes move to the parent (or end in onRootCommit for the root), changes of
 * a transaction closed without commit are reverted.
 */
public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<Transaction> CURRENT = new ThreadLocal<>();

    @Nullable private final Transaction parent;
    private final int depth;
    private final List<SnapshotJournal<?>> journals = new ArrayList<>();
    private final List<Runnable> rootCommitCallbacks;
    private boolean open = true;

    private Transaction(@Nullable Transaction parent) {
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
        this.rootCommitCallbacks = parent == null ? new ArrayList<>() : parent.rootCommitCallbacks;
    }

    public static Transaction openRoot() {
        if (CURRENT.get() != null) {
            throw new IllegalStateException("A transaction is already open on this thread; open a nested one with Transaction.open(parent)");
        }
        Transaction tx = new Transaction(null);
        CURRENT.set(tx);
        return tx;
    }

    public static Transaction open(@Nullable TransactionContext parent) {
        if (parent == null) {
            return openRoot();
        }
        Transaction p = (Transaction) parent;
        if (!p.open) {
            throw new IllegalStateException("The parent transaction is closed");
        }
        if (CURRENT.get() != p) {
            throw new IllegalStateException("The parent transaction already has an open nested transaction");
        }
        Transaction tx = new Transaction(p);
        CURRENT.set(tx);
        return tx;
    }

    @Nullable
    public static TransactionContext getCurrentOpenedTransaction() {
        return CURRENT.get();
    }

    @Override
    public int depth() {
        return depth;
    }

    void addJournal(SnapshotJournal<?> journal) {
        journals.add(journal);
    }

    void addRootCommitCallback(Runnable callback) {
        rootCommitCallbacks.add(callback);
    }

    public void commit() {
        finish(true);
    }

    /** Closing a transaction that was not committed rolls back everything done in it. */
    @Override
    public void close() {
        if (open) {
            finish(false);
        }
    }

    private void finish(boolean commit) {
        if (!open) {
            throw new IllegalStateException("The transaction is already closed");
        }
        if (CURRENT.get() != this) {
            throw new IllegalStateException("A nested transaction is still open");
        }
        open = false;
        // Journals are told in reverse order of their first change in this transaction.
        for (int i = journals.size() - 1; i >= 0; i--) {
            journals.get(i).onClose(this, commit);
        }
        journals.clear();
        CURRENT.set(parent);
        if (parent == null) {
            List<Runnable> callbacks = new ArrayList<>(rootCommitCallbacks);
            rootCommitCallbacks.clear();
            if (commit) {
                for (Runnable callback : callbacks) {
                    callback.run();
                }
            }
        }
    }

    @Nullable
    Transaction parent() {
        return parent;
    }
}
