// Stand-in for net.neoforged.neoforge.event.entity.player.PlayerInteractEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerInteractEvent {
}
