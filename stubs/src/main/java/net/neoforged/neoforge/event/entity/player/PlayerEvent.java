// Stand-in for net.neoforged.neoforge.event.entity.player.PlayerEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerEvent {
}
