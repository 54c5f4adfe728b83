// Stand-in for net.minecraft.server.MinecraftServer (outside code not served here): only what the mod calls.
package net.minecraft.server;

public abstract class MinecraftServer {
}
