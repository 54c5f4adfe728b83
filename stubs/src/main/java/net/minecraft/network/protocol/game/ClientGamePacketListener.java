// Stand-in for net.minecraft.network.protocol.game.ClientGamePacketListener (outside code not served here): only what the mod calls.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
