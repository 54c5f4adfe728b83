// Stand-in for net.minecraft.world.level.levelgen.Heightmap (outside code not served here): only what the mod calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
}
