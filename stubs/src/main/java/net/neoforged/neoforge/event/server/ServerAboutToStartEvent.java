// Stand-in for net.neoforged.neoforge.event.server.ServerAboutToStartEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.event.server;

public class ServerAboutToStartEvent {
}
