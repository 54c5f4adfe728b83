/*
 * Starts a visual fluid-travel event from a pipe. It traces the pipe chain upstream along pull and
 * downstream along push, picks the exit side of the last pipe, sets the flow visual on each pipe
 * in the path server-side, then sends one FluidPipeTravelPayload to every player tracking a chunk
 * that holds a path block or the destination. The class keeps no state; everything is recomputed
 * per call.
 */
package BraneFen.network;

import BraneFen.world.blockentity.FluidPipeBlockEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FluidPipeTravelNetworking {
    private FluidPipeTravelNetworking() {
    }

    public static void sendFromPipe(
            ServerLevel level,
            BlockPos start,
            Direction pull,
            Direction push,
            FluidStack fluid,
            long startGameTime,
            int flowThroughputMb
    ) {
        // An empty stack has nothing to show, so no tracing or packets happen.
        if (fluid.isEmpty()) {
            return;
        }
        List<BlockPos> path = FluidPipeTravelPath.traceFull(level, start, pull, push);
        if (path.isEmpty()) {
            return;
        }
        // Throughput is at least 1; 0 or a negative value becomes 1.
        int throughput = Math.max(1, flowThroughputMb);
        // finalOut is computed before the visuals so the last pipe's outgoing side matches the
        // destination sent to clients.
        Direction finalOut = FluidPipeTravelPath.destinationOut(level, path, push);
        applyFlowVisualToPath(level, path, fluid, pull, finalOut, startGameTime);
        BlockPos destination = FluidPipeTravelPath.destinationPos(path, finalOut);
        FluidPipeTravelPayload payload = new FluidPipeTravelPayload(
                fluid,
                path,
                pull,
                push,
                finalOut,
                destination,
                startGameTime,
                throughput,
                2
        );
        // A set removes duplicates, so a player tracking several chunks along the path gets one
        // packet.
        Set<ServerPlayer> players = new HashSet<>();
        collectTrackingPlayers(level, path, destination, players);
        for (ServerPlayer player : players) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    private static void collectTrackingPlayers(
            ServerLevel level,
            List<BlockPos> path,
            BlockPos destination,
            Set<ServerPlayer> players
    ) {
        Set<ChunkPos> chunks = new HashSet<>();
        for (BlockPos pos : path) {
            // Shifting right by 4 is floor division by 16, giving chunk coordinates even for
            // negatives: x = 17 gives 1, x = -1 gives -1.
            chunks.add(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4));
        }
        chunks.add(new ChunkPos(destination.getX() >> 4, destination.getZ() >> 4));
        for (ChunkPos chunk : chunks) {
            // Passing false returns all players tracking the chunk, not only those at the edge of
            // view distance.
            for (ServerPlayer player : level.getChunkSource().chunkMap.getPlayers(chunk, false)) {
                players.add(player);
            }
        }
    }

    private static void applyFlowVisualToPath(
            ServerLevel level,
            List<BlockPos> path,
            FluidStack fluid,
            Direction pull,
            Direction finalOut,
            long travelStartGameTime
    ) {
        for (int i = 0; i < path.size(); i++) {
            BlockPos pos = path.get(i);
            if (!(level.getBlockEntity(pos) instanceof FluidPipeBlockEntity pipe)) {
                continue;
            }
            // Index 0 enters from pull; later pipes enter from the side facing the previous path
            // entry.
            Direction flowFrom = FluidPipeTravelPath.flowEnterDirection(path, i, pull);
            Direction flowTo = segmentFlowOut(path, i, finalOut);
            pipe.applyFlowVisual(fluid, flowFrom, flowTo, travelStartGameTime);
        }
    }

    private static Direction segmentFlowOut(List<BlockPos> path, int index, Direction finalOut) {
        // The last pipe flows toward finalOut; any other points at the next entry, e.g. (0,0,0)
        // followed by (1,0,0) gives EAST.
        if (index >= path.size() - 1) {
            return finalOut;
        }
        return directionBetween(path.get(index), path.get(index + 1));
    }

    /**
     * Matches the offset against each direction's unit step; positions that are not adjacent fall
     * back to NORTH.
     */
    private static Direction directionBetween(BlockPos from, BlockPos to) {
        int dx = to.getX() - from.getX();
        int dy = to.getY() - from.getY();
        int dz = to.getZ() - from.getZ();
        for (Direction direction : Direction.values()) {
            if (direction.getStepX() == dx && direction.getStepY() == dy && direction.getStepZ() == dz) {
                return direction;
            }
        }
        return Direction.NORTH;
    }
}
