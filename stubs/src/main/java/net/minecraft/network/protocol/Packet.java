// Stand-in for net.minecraft.network.protocol.Packet (outside code not served here): only what the mod calls.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
