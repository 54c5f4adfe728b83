// Stand-in for net.neoforged.neoforge.transfer.TransferPreconditions (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer;

public final class TransferPreconditions {
    private TransferPreconditions() {
    }

    public static void checkNonNegative(int amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("Expected amount to be non-negative, got " + amount);
        }
    }
}
