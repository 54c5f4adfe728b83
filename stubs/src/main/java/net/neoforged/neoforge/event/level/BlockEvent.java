// Stand-in for net.neoforged.neoforge.event.level.BlockEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.event.level;

public class BlockEvent {
}
