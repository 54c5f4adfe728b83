// Stand-in for net.minecraft.world.entity.player.Inventory (outside code not served here): only what the mod calls.
package net.minecraft.world.entity.player;

public class Inventory {
}
