// Stand-in for net.neoforged.neoforge.capabilities.BlockCapability (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.capabilities;

public class BlockCapability<T, C> {
}
