// Stand-in for net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket (outside code not served here): only what the mod calls.
package net.minecraft.network.protocol.game;

public class ClientboundBlockEntityDataPacket {
}
