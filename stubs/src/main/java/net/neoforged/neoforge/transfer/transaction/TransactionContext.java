// Stand-in for net.neoforged.neoforge.transfer.transaction.TransactionContext (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer.transaction;

/** A transaction that handlers may journal their changes in; only Transaction implements it. */
public interface TransactionContext {
    /** 0 for a root transaction, parent depth + 1 for a nested one. */
    int depth();
}
