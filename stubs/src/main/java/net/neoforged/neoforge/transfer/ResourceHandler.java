// Stand-in for net.neoforged.neoforge.transfer.ResourceHandler (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer;

public interface ResourceHandler<T> {
}
