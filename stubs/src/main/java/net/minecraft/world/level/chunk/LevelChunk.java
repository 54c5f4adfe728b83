// Stand-in for net.minecraft.world.level.chunk.LevelChunk (outside code not served here): only what the mod calls.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
