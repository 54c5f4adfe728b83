// Stand-in for net.neoforged.neoforge.transfer.StacksResourceHandler (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer;

public abstract class StacksResourceHandler<S, T> {
}
