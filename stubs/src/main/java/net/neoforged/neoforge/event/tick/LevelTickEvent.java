// Stand-in for net.neoforged.neoforge.event.tick.LevelTickEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.event.tick;

public class LevelTickEvent {
}
