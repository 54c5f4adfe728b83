/*
 * Declares an energy store with long amount and capacity readings and int-sized insert and extract
 * moves carried out within a transaction.
 */
package BraneFen.transfer.solar;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface SolarEnergyHandler {
    long getAmountAsLong();

    long getCapacityAsLong();

    int insert(int amount, TransactionContext transaction);

    int extract(int amount, TransactionContext transaction);
}
