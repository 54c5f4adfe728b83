// Stand-in for net.neoforged.neoforge.network.PacketDistributor (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
