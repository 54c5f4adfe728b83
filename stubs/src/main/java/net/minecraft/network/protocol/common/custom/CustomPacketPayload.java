// Stand-in for net.minecraft.network.protocol.common.custom.CustomPacketPayload (outside code not served here): only what the mod calls.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
}
