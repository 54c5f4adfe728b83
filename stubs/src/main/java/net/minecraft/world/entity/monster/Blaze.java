// Stand-in for net.minecraft.world.entity.monster.Blaze (outside code not served here): only what the mod calls.
package net.minecraft.world.entity.monster;

public class Blaze {
}
