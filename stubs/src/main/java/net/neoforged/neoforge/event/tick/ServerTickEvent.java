// Stand-in for net.neoforged.neoforge.event.tick.ServerTickEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.event.tick;

public class ServerTickEvent {
}
