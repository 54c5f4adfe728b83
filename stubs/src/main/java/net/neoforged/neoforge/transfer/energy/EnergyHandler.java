// Stand-in for net.neoforged.neoforge.transfer.energy.EnergyHandler (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** Stores energy; insert and extract return the amount moved and are undone with the transaction. */
public interface EnergyHandler {
    long getAmountAsLong();

    long getCapacityAsLong();

    default int getAmountAsInt() {
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, getAmountAsLong()));
    }

    default int getCapacityAsInt() {
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, getCapacityAsLong()));
    }

    int insert(int amount, TransactionContext transaction);

    int extract(int amount, TransactionContext transaction);
}
