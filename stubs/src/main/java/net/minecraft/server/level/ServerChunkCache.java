// Stand-in for net.minecraft.server.level.ServerChunkCache (outside code not served here): a ServerLevel's chunk source.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ServerLevel level;
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    /** The chunk if it has been created, without creating it. */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.getChunkIfPresent(chunkX, chunkZ);
    }

    /** Records a block that changed since the last {@link #takeChangedBlocks} (the game sends these to watchers). */
    public void blockChanged(BlockPos pos) {
        changedBlocks.add(pos.immutable());
    }

    public Set<BlockPos> takeChangedBlocks() {
        Set<BlockPos> out = Set.copyOf(changedBlocks);
        changedBlocks.clear();
        return out;
    }
}
