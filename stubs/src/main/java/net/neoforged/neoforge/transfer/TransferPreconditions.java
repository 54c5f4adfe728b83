// Stand-in for net.neoforged.neoforge.transfer.TransferPreconditions (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer;

public class TransferPreconditions {
}
