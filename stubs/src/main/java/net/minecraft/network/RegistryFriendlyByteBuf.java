// Stand-in for net.minecraft.network.RegistryFriendlyByteBuf (outside code not served here): only what the mod calls.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
