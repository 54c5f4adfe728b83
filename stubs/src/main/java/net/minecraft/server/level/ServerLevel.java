// Stand-in for net.minecraft.server.level.ServerLevel (outside code not served here): only what the mod calls.
package net.minecraft.server.level;

public class ServerLevel {
}
