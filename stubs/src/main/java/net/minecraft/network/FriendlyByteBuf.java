// Stand-in for net.minecraft.network.FriendlyByteBuf (outside code not served here): only what the mod calls.
package net.minecraft.network;

public class FriendlyByteBuf {
}
