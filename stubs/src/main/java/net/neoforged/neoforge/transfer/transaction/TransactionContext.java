// Stand-in for net.neoforged.neoforge.transfer.transaction.TransactionContext (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
}
