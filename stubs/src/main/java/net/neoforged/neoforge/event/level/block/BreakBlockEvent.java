// Stand-in for net.neoforged.neoforge.event.level.block.BreakBlockEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.event.level.block;

public class BreakBlockEvent {
}
