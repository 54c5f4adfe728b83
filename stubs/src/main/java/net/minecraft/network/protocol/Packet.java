// Stand-in for net.minecraft.network.protocol.Packet (outside code not served here): only what the mod calls.
package net.minecraft.network.protocol;

/** A packet bound for a listener of type T; in-process, nothing is sent over a wire. */
public interface Packet<T> {
}
