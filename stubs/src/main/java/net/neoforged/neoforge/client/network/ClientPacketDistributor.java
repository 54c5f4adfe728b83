// Stand-in for net.neoforged.neoforge.client.network.ClientPacketDistributor (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.client.network;

public class ClientPacketDistributor {
}
