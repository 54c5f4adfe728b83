// Stand-in for net.neoforged.neoforge.transfer.IndexModifier (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer;

public interface IndexModifier {
}
