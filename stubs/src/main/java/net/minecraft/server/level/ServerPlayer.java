// Stand-in for net.minecraft.server.level.ServerPlayer (outside code not served here): only what the mod calls.
package net.minecraft.server.level;

public class ServerPlayer {
}
