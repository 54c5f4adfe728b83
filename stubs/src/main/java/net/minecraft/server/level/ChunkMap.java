// Stand-in for net.minecraft.server.level.ChunkMap (outside code not served here): which players watch a chunk.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    /** Chunks within this distance (in chunks) of a player are watched by it. */
    public static final int VIEW_DISTANCE = 10;
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean boundaryOnly) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            ChunkPos at = new ChunkPos(player.blockPosition());
            int d = Math.max(Math.abs(at.x() - pos.x()), Math.abs(at.z() - pos.z()));
            if (boundaryOnly ? d == VIEW_DISTANCE : d <= VIEW_DISTANCE) {
                out.add(player);
            }
        }
        return out;
    }
}
