// Stand-in for net.neoforged.neoforge.data.event.GatherDataEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.data.event;

public class GatherDataEvent {
}
