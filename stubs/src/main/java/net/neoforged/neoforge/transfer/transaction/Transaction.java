// Stand-in for net.neoforged.neoforge.transfer.transaction.Transaction (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer.transaction;

public class Transaction {
}
