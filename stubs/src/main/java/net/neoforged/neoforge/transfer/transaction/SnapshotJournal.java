// Stand-in for net.neoforged.neoforge.transfer.transaction.SnapshotJournal (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer.transaction;

public abstract class SnapshotJournal<T> {
}
