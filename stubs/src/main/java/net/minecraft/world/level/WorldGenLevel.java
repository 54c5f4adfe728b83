// Stand-in for net.minecraft.world.level.WorldGenLevel (outside code not served here): only what the mod calls.
package net.minecraft.world.level;

public interface WorldGenLevel {
}
