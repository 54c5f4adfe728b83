// Stand-in for net.minecraft.world.level.chunk.ChunkGenerator (outside code not served here): only what the mod calls.
package net.minecraft.world.level.chunk;

public abstract class ChunkGenerator {
}
