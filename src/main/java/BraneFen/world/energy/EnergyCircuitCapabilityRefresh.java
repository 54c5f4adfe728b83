/*
 * Collects block positions per dimension and handles them at the end of a server tick.
 * scheduleAround records the origin and its six neighbours in a concurrent set, keyed by the
 * level's dimension. onServerTick removes each dimension's entry and invalidates capabilities at
 * every queued position that is loaded. It then has energy and relay cables among those positions
 * recompute their connections, and finally invalidates the whole level in EnergyNetworkEngine.
 */
package BraneFen.world.energy;

import BraneFen.world.block.EnergyRelayCableBlock;
import BraneFen.world.block.SimpleNetworkConduitBlock;
import BraneFen.world.block.V2EnergyCableBlock;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class EnergyCircuitCapabilityRefresh {
    private static final Map<ResourceKey<Level>, Set<BlockPos>> PENDING = new ConcurrentHashMap<>();

    private EnergyCircuitCapabilityRefresh() {
    }

    public static void scheduleAround(Level level, BlockPos origin) {
        if (level == null || level.isClientSide()) {
            return;
        }
        // Concurrent key sets allow positions to be added while another set is being iterated,
        // without a ConcurrentModificationException.
        Set<BlockPos> pending = PENDING.computeIfAbsent(level.dimension(), k -> ConcurrentHashMap.newKeySet());
        // Immutable copies keep a mutable BlockPos from changing after it is stored, which would
        // break the set's hashing.
        pending.add(origin.immutable());
        for (Direction dir : Direction.values()) {
            pending.add(origin.relative(dir).immutable());
        }
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (PENDING.isEmpty()) {
            return;
        }
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<ResourceKey<Level>, Set<BlockPos>>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ResourceKey<Level>, Set<BlockPos>> entry = it.next();
            // The entry is removed before it is processed, so positions scheduled during
            // processing go into a new set rather than the one being walked.
            it.remove();
            ServerLevel level = server.getLevel(entry.getKey());
            // If the dimension is no longer loaded, its queued positions are dropped.
            if (level == null) {
                continue;
            }
            Set<BlockPos> positions = entry.getValue();
            if (positions == null || positions.isEmpty()) {
                continue;
            }
            // Every queued capability is invalidated before any cable recomputes its connections
            // in the second pass.
            for (BlockPos pos : positions) {
                // Positions in unloaded chunks are skipped rather than read.
                if (!level.hasChunkAt(pos)) {
                    continue;
                }
                level.invalidateCapabilities(pos);
            }
            for (BlockPos pos : positions) {
                if (!level.hasChunkAt(pos)) {
                    continue;
                }
                BlockState state = level.getBlockState(pos);
                Block block = state.getBlock();
                // Only the two cable types recompute connections; other blocks at queued positions
                // just had their capabilities invalidated.
                if (block instanceof V2EnergyCableBlock || block instanceof EnergyRelayCableBlock) {
                    ((SimpleNetworkConduitBlock) block).recalculateConnectionsOnly(level, pos);
                }
            }
            // The level-wide invalidation runs once per dimension, after all of its positions.
            EnergyNetworkEngine.invalidateLevel(level);
        }
    }
}
