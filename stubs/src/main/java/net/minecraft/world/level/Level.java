// Stand-in for net.minecraft.world.level.Level (outside code not served here): only what the mod calls.
package net.minecraft.world.level;

public abstract class Level {
}
