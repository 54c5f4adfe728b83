// Stand-in for net.minecraft.world.entity.player.Player (outside code not served here): only what the mod calls.
package net.minecraft.world.entity.player;

public abstract class Player {
}
