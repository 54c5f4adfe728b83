/*
 * Sends a visual item trip to nearby clients. It traces the pipe path from a starting pipe and
 * push face, then works out the final output face and the destination block. One payload goes to
 * each player watching any chunk that the path or destination lies in. An empty stack, an empty
 * path or an air destination sends nothing.
 */
package BraneFen.network;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ItemPipeTravelNetworking {
    private ItemPipeTravelNetworking() {
    }

    public static void sendFromPipe(ServerLevel level, BlockPos start, Direction pull, Direction push,
            ItemStack stack, long startGameTime, int ticksPerSegment) {
        if (stack.isEmpty()) {
            return;
        }
        List<BlockPos> path = ItemPipeTravelPath.trace(level, start, push);
        if (path.isEmpty()) {
            return;
        }
        Direction finalOut = ItemPipeTravelPath.destinationOut(level, path, push);
        BlockPos destination = ItemPipeTravelPath.destinationPos(path, finalOut);
        // A trip that ends in air is not shown.
        if (level.getBlockState(destination).isAir()) {
            return;
        }
        ItemPipeTravelPayload payload = new ItemPipeTravelPayload(
                stack, path, pull, push, finalOut, destination, startGameTime, ticksPerSegment);
        // The set removes duplicate chunks, and a player tracking several of these chunks is
        // collected once and gets a single copy.
        Set<ChunkPos> chunks = new HashSet<>();
        for (BlockPos pos : path) {
            // Shifting right by 4 turns block coordinates into chunk coordinates, rounding down
            // for negatives: x = 33 gives chunk 2, and x = -1 gives chunk -1.
            chunks.add(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4));
        }
        // The destination can lie in a chunk the path never enters, so it is added separately.
        chunks.add(new ChunkPos(destination.getX() >> 4, destination.getZ() >> 4));
        Set<ServerPlayer> players = new HashSet<>();
        for (ChunkPos chunk : chunks) {
            players.addAll(level.getChunkSource().chunkMap.getPlayers(chunk, false));
        }
        for (ServerPlayer player : players) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }
}
