package BraneFen.world.block;

import BraneFen.config.BraneFenConfig;
import BraneFen.world.blockentity.EnergyMonitorBlockEntity;
import BraneFen.world.monitor.EnergyMonitorDisplayPrefs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Server-safe static helpers for multiblock cluster formation/splitting.
 *
 * <p>Formation is deferred: block placed/broken events only enqueue the affected position into
 * {@link #PENDING_REBUILDS}. A `ServerTickEvent.Post` handler drains the queue once per server
 * tick and runs flood-fill + rectangle validation once for the whole batch.
 */
public final class EnergyMonitorMultiblock {

    /** Per-dimension set of positions whose cluster needs re-formation on the next tick. */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> PENDING_REBUILDS =
            new ConcurrentHashMap<>();

    private EnergyMonitorMultiblock() {}

    // =====================================================================
    //  Public API
    // =====================================================================

    /** Enqueue {@code origin} for cluster re-formation on the next server tick. Idempotent. */
    public static void scheduleRebuild(Level level, BlockPos origin) {
        if (level.isClientSide()) return;
        // Server side only. A concurrent key set lets positions be added while the tick handler
        // drains; immutable() keeps a mutable cursor from changing the stored key.
        PENDING_REBUILDS.computeIfAbsent(level.dimension(), k -> ConcurrentHashMap.newKeySet())
                .add(origin.immutable());
    }

    /** Drain pending rebuilds and form the clusters they touch. */
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Fast path: most ticks have nothing queued.
        if (PENDING_REBUILDS.isEmpty()) return;
        Iterator<Map.Entry<ResourceKey<Level>, Set<BlockPos>>> it = PENDING_REBUILDS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ResourceKey<Level>, Set<BlockPos>> entry = it.next();
            // Removing the entry before forming means rebuilds scheduled while this dimension
            // forms go into a fresh set for the next tick instead of the set being drained.
            it.remove();
            ServerLevel level = server.getLevel(entry.getKey());
            // The dimension may no longer be loaded; its queued positions are dropped.
            if (level == null) continue;
            Set<BlockPos> pending = entry.getValue();
            if (pending == null || pending.isEmpty()) continue;
            formPendingClusters(level, pending);
        }
    }

    /**
     * Walk the pending set once and form every cluster it touches. Already-claimed positions
     * are skipped via a {@code processed} set so overlapping neighbor seeds don't re-flood.
     */
    private static void formPendingClusters(ServerLevel level, Set<BlockPos> pending) {
        Set<BlockPos> processed = new HashSet<>();
        ArrayDeque<BlockPos> seeds = new ArrayDeque<>();
        for (BlockPos seed : pending) seeds.add(seed.immutable());
        while (!seeds.isEmpty()) {
            BlockPos seed = seeds.removeFirst();
            if (processed.contains(seed)) continue;
            BlockState state = level.getBlockState(seed);
            // The queued position may have been broken or replaced since it was scheduled.
            if (!(state.getBlock() instanceof EnergyMonitorBlock)) continue;
            Direction facing = state.getValue(EnergyMonitorBlock.FACING);
            List<BlockPos> cluster = collectCluster(level, seed, facing, processed);
            // Empty only when the seed was already claimed by an earlier flood-fill in this batch.
            if (cluster.isEmpty()) continue;
            formCluster(level, cluster);
            // Push wall-adjacent same-facing neighbors of every cluster cell back onto the
            // seed queue. Cells clipped off by collectCluster are no longer in processed,
            // so they come back as new seeds and form their own clusters.
            for (BlockPos p : cluster) {
                // Cells clipped off by the size cap were released from processed, so this loop
                // finds them again as seeds.
                for (Direction dir : wallNeighborDirections(facing)) {
                    BlockPos n = p.relative(dir).immutable();
                    if (processed.contains(n)) continue;
                    BlockState ns = level.getBlockState(n);
                    if (ns.getBlock() instanceof EnergyMonitorBlock
                            && ns.getValue(EnergyMonitorBlock.FACING) == facing) {
                        seeds.add(n);
                    }
                }
            }
        }
    }

    /**
     * Pre-removal hook: schedule the same-facing neighbors of the about-to-be-broken
     * position for re-formation.
     */
    public static void onBlockBreak(BreakBlockEvent event) {
        // Both this hook and onBlockRemovedAfter schedule the same neighbors. The pending set
        // absorbs the duplicates.
        if (!(event.getLevel() instanceof Level level) || level.isClientSide()) return;
        BlockState state = event.getState();
        if (state.getBlock() instanceof EnergyMonitorBlock) {
            scheduleNeighborRebuilds(level, event.getPos(), state);
        }
    }

    /** Post-removal hook: re-evaluate the cluster's neighbors via the pending-rebuild queue. */
    public static void onBlockRemovedAfter(Level level, BlockPos removed, BlockState removedState) {
        if (level.isClientSide()) return;
        if (!(removedState.getBlock() instanceof EnergyMonitorBlock)) return;
        scheduleNeighborRebuilds(level, removed, removedState);
        // Refresh visual connection facades on the surviving cells that touched the removed one.
        Direction facing = removedState.getValue(EnergyMonitorBlock.FACING);
        // Connections are refreshed for every adjacent monitor, whatever its facing, because any
        // of them may have drawn a connection to the removed cell.
        for (Direction dir : wallNeighborDirections(facing)) {
            BlockPos n = removed.relative(dir);
            if (level.getBlockState(n).getBlock() instanceof EnergyMonitorBlock) {
                EnergyMonitorBlock.updateConnections(level, n);
            }
        }
    }

    private static void scheduleNeighborRebuilds(Level level, BlockPos removed, BlockState removedState) {
        Direction facing = removedState.getValue(EnergyMonitorBlock.FACING);
        for (Direction dir : wallNeighborDirections(facing)) {
            BlockPos n = removed.relative(dir);
            BlockState ns = level.getBlockState(n);
            if (ns.getBlock() instanceof EnergyMonitorBlock
                    && ns.getValue(EnergyMonitorBlock.FACING) == facing) {
                scheduleRebuild(level, n);
            }
        }
    }

    /** Alias for {@link #onBlockRemovedAfter}. */
    public static void onBlockRemoved(Level level, BlockPos removed, BlockState removedState) {
        onBlockRemovedAfter(level, removed, removedState);
    }

    // =====================================================================
    //  Neighbor enumeration along the wall plane
    // =====================================================================

    /** Cardinal neighbor directions in the wall plane for a monitor with this FACING. */
    public static Direction[] wallNeighborDirections(Direction facing) {
        return switch (facing) {
            case NORTH, SOUTH -> new Direction[]{Direction.UP, Direction.DOWN, Direction.WEST, Direction.EAST};
            case EAST, WEST -> new Direction[]{Direction.UP, Direction.DOWN, Direction.NORTH, Direction.SOUTH};
            // Any other facing uses the EAST/WEST set. isFilledRectangle rejects such clusters, so
            // they always form as solo screens.
            default -> new Direction[]{Direction.UP, Direction.DOWN, Direction.NORTH, Direction.SOUTH};
        };
    }

    // =====================================================================
    //  Cluster collection
    // =====================================================================

    /** Flood-fill with a fresh visited set and clip the result to the configured maximum size. */
    public static List<BlockPos> collectCluster(Level level, BlockPos start, Direction facing) {
        return collectCluster(level, start, facing, new HashSet<>());
    }

    /**
     * Flood-fill cardinal neighbors in the wall plane, restricted to same-facing monitors,
     * with a shared {@code visited} set so overlapping calls (one per pending position) don't
     * re-walk the same blocks. If the result is a filled rectangle larger than maxW × maxH,
     * it is clipped to the sub-rectangle anchored at the bbox's minimum corner. Cells outside
     * the kept sub-rectangle are removed from {@code visited} so a later flood-fill from the
     * same pending queue can pick them up as a fresh cluster.
     */
    public static List<BlockPos> collectCluster(Level level, BlockPos start, Direction facing, Set<BlockPos> visited) {
        List<BlockPos> all = collectConnected(level, start, facing, visited);
        if (all.isEmpty()) return all;
        return clipToMaxRectangle(facing, all, visited);
    }

    /** Pure flood-fill with the shared {@code visited} set; no clipping. */
    public static List<BlockPos> collectConnected(Level level, BlockPos start, Direction facing, Set<BlockPos> visited) {
        List<BlockPos> result = new ArrayList<>();
        // A start already claimed by another cluster yields an empty list.
        if (visited.contains(start.immutable())) return result;
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start.immutable());
        visited.add(start.immutable());
        while (!queue.isEmpty()) {
            BlockPos cur = queue.removeFirst();
            result.add(cur);
            for (Direction dir : wallNeighborDirections(facing)) {
                BlockPos next = cur.relative(dir).immutable();
                // Set.add doubles as the check and the claim, so each cell is enqueued at most
                // once.
                if (!visited.add(next)) continue;
                BlockState ns = level.getBlockState(next);
                if (ns.getBlock() instanceof EnergyMonitorBlock
                        && ns.getValue(EnergyMonitorBlock.FACING) == facing) {
                    queue.add(next);
                } else {
                    // Cells that are not same-facing monitors are released from the shared visited
                    // set. A monitor facing another way must stay unclaimed so it can seed its own
                    // cluster later.
                    visited.remove(next);
                }
            }
        }
        return result;
    }

    /** Clip a filled-rectangle flood-fill result that exceeds the configured wall cap to its min-corner max sub-rect. */
    public static List<BlockPos> clipToMaxRectangle(Direction facing, List<BlockPos> members, Set<BlockPos> visited) {
        if (members.isEmpty()) return members;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : members) {
            minX = Math.min(minX, p.getX()); minY = Math.min(minY, p.getY()); minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX()); maxY = Math.max(maxY, p.getY()); maxZ = Math.max(maxZ, p.getZ());
        }
        BlockPos minCorner = new BlockPos(minX, minY, minZ);
        BlockPos maxCorner = new BlockPos(maxX, maxY, maxZ);
        // Only filled rectangles are clipped. Other shapes are returned whole and become solo
        // screens in formCluster.
        if (!isFilledRectangle(facing, minCorner, maxCorner, members)) return members;
        int height = maxY - minY + 1;
        int width = switch (facing) {
            case NORTH, SOUTH -> maxX - minX + 1;
            default -> maxZ - minZ + 1;
        };
        int maxW = BraneFenConfig.energyMonitorMaxWidth();
        int maxH = BraneFenConfig.energyMonitorMaxHeight();
        // Example: a 10×3 wall with caps 8×4 gives clipW 8 and clipH 3, so 24 cells at the min
        // corner are kept. The 6 cells in the two far columns are released to form their own
        // cluster.
        if (width <= maxW && height <= maxH) return members;
        // Keep the min-corner sub-rect of size min(width, maxW) × min(height, maxH).
        int clipW = Math.min(width, maxW);
        int clipH = Math.min(height, maxH);
        Set<BlockPos> keep = new HashSet<>(clipW * clipH * 2);
        switch (facing) {
            case NORTH, SOUTH -> {
                for (int y = minY; y < minY + clipH; y++)
                    for (int x = minX; x < minX + clipW; x++)
                        keep.add(new BlockPos(x, y, minZ));
            }
            // EAST/WEST walls vary in Z at a fixed X. Other facings never reach this point because
            // isFilledRectangle rejects them.
            default -> {
                for (int y = minY; y < minY + clipH; y++)
                    for (int z = minZ; z < minZ + clipW; z++)
                        keep.add(new BlockPos(minX, y, z));
            }
        }
        List<BlockPos> clipped = new ArrayList<>(keep.size());
        for (BlockPos p : members) {
            if (keep.contains(p)) {
                clipped.add(p);
            } else {
                // Released cells can be flooded again as a fresh cluster from the same pending
                // batch.
                visited.remove(p.immutable());
            }
        }
        return clipped;
    }

    /**
     * Return the W and H of the wall rectangle the cluster spans, oriented for its facing.
     * W is the horizontal extent in the wall plane (X for N/S facing, Z otherwise), H is the
     * vertical extent (always Y).
     */
    public static int[] wallSize(Direction facing, BlockPos min, BlockPos max) {
        // Example: NORTH facing, min (2,64,5), max (4,66,5) gives {3, 3}.
        int height = max.getY() - min.getY() + 1;
        int width = switch (facing) {
            case NORTH, SOUTH -> max.getX() - min.getX() + 1;
            default -> max.getZ() - min.getZ() + 1;
        };
        return new int[] { width, height };
    }

    /**
     * Form the cluster into a master + members. If the connected set is an axis-aligned filled
     * rectangle in the wall plane, the members point at a single master cell.
     * Otherwise, every cluster member is independently treated as solo (its own master).
     */
    public static void formCluster(Level level, List<BlockPos> members) {
        if (members.isEmpty()) return;
        // All members share one facing because collectConnected only follows same-facing cells.
        Direction facing = level.getBlockState(members.getFirst()).getValue(EnergyMonitorBlock.FACING);
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : members) {
            minX = Math.min(minX, p.getX()); minY = Math.min(minY, p.getY()); minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX()); maxY = Math.max(maxY, p.getY()); maxZ = Math.max(maxZ, p.getZ());
        }
        BlockPos minCorner = new BlockPos(minX, minY, minZ);
        BlockPos maxCorner = new BlockPos(maxX, maxY, maxZ);
        if (!isFilledRectangle(facing, minCorner, maxCorner, members)) {
            formSoloScreens(level, members);
            return;
        }
        BlockPos masterPos = pickMaster(members);
        // The payload is gathered from all members once, before any cell is reassigned, and every
        // cell receives the same instance.
        EnergyMonitorBlockEntity.MasterPayload payload = EnergyMonitorBlockEntity.collectMasterPayload(level, members);
        for (BlockPos p : members) {
            if (level.getBlockEntity(p) instanceof EnergyMonitorBlockEntity be) {
                be.assignToCluster(masterPos, members.size(), minCorner, maxCorner, payload);
            }
            // Connections are refreshed even when the block entity is missing.
            EnergyMonitorBlock.updateConnections(level, p);
        }
    }

    /**
     * Returns true iff {@code members} exactly fills the (W, H) rectangle spanned by
     * {@code (min, max)} in the wall plane of {@code facing}.
     */
    public static boolean isFilledRectangle(Direction facing, BlockPos min, BlockPos max, List<BlockPos> members) {
        Set<BlockPos> set = new HashSet<>(members.size() * 2);
        for (BlockPos p : members) set.add(p.immutable());
        int height = max.getY() - min.getY() + 1;
        // A max corner below the min corner cannot span a rectangle.
        if (height < 1) return false;
        switch (facing) {
            case NORTH, SOUTH -> {
                // A NORTH/SOUTH wall must lie in a single Z plane.
                if (min.getZ() != max.getZ()) return false;
                int width = max.getX() - min.getX() + 1;
                // Example: a 3 wide, 2 high wall needs exactly 6 members. A duplicate entry makes
                // the count mismatch and fails the check.
                if (members.size() != width * height) return false;
                for (int y = min.getY(); y <= max.getY(); y++) {
                    for (int x = min.getX(); x <= max.getX(); x++) {
                        if (!set.contains(new BlockPos(x, y, min.getZ()))) return false;
                    }
                }
            }
            case EAST, WEST -> {
                if (min.getX() != max.getX()) return false;
                int width = max.getZ() - min.getZ() + 1;
                if (members.size() != width * height) return false;
                for (int y = min.getY(); y <= max.getY(); y++) {
                    for (int z = min.getZ(); z <= max.getZ(); z++) {
                        if (!set.contains(new BlockPos(min.getX(), y, z))) return false;
                    }
                }
            }
            // UP, DOWN and any other facing never form a multi-cell rectangle.
            default -> { return false; }
        }
        return true;
    }

    /**
     * Each cell becomes its own solo master, and every cell shares the cluster prefs and a
     * copy of the history. Only the card-holder cell keeps the collected stack; the rest get
     * an empty stack.
     */
    private static void formSoloScreens(Level level, List<BlockPos> members) {
        EnergyMonitorBlockEntity.MasterPayload payload = EnergyMonitorBlockEntity.collectMasterPayload(level, members);
        // The master-picked cell keeps the full payload.
        BlockPos cardHolder = pickMaster(members);
        EnergyMonitorDisplayPrefs prefs = payload.prefs();
        List<Integer> history = payload.history();
        for (BlockPos p : members) {
            EnergyMonitorBlockEntity.MasterPayload pl;
            if (p.equals(cardHolder)) {
                pl = payload;
            } else {
                // Each non-holder cell gets its own copy of the history list rather than sharing
                // one list.
                pl = new EnergyMonitorBlockEntity.MasterPayload(ItemStack.EMPTY, prefs, List.copyOf(history));
            }
            if (level.getBlockEntity(p) instanceof EnergyMonitorBlockEntity be) {
                // Every cell is its own master, with size 1 and both corners at itself.
                be.assignToCluster(p, 1, p, p, pl);
            }
            EnergyMonitorBlock.updateConnections(level, p);
        }
    }

    /** Pick the lowest-Y, then lowest-X, then lowest-Z cell — that one is the master. */
    public static BlockPos pickMaster(List<BlockPos> members) {
        // members must be non-empty, since getFirst throws on an empty list. The callers check for
        // emptiness first.
        BlockPos master = members.getFirst();
        for (BlockPos p : members) {
            // Ordered by Y, then X, then Z. Example: among (3,64,0), (1,64,2) and (1,64,1), the
            // master is (1,64,1).
            if (p.getY() < master.getY()) { master = p; continue; }
            if (p.getY() == master.getY()) {
                if (p.getX() < master.getX()) { master = p; continue; }
                if (p.getX() == master.getX() && p.getZ() < master.getZ()) { master = p; }
            }
        }
        return master.immutable();
    }

    // =====================================================================
    //  Master lookup
    // =====================================================================

    /** Resolve a BE position to its cluster master, or null if the BE is missing. */
    @Nullable
    public static EnergyMonitorBlockEntity getMaster(Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof EnergyMonitorBlockEntity be) {
            return be.resolveMaster();
        }
        return null;
    }

    /**
     * Returns true if the player is within 64 blocks of the cluster master, or within 8 blocks
     * of the cluster bounds.
     */
    public static boolean isPlayerNearCluster(Level level, BlockPos anyPos, Player player) {
        EnergyMonitorBlockEntity master = getMaster(level, anyPos);
        if (master == null) return false;
        // 4096 is 64 squared, measured to the master block's center.
        final double maxDistSq = 4096.0;
        if (master.getBlockPos().distToCenterSqr(player.getX(), player.getY(), player.getZ()) <= maxDistSq) return true;
        BlockPos min = master.getMinCorner();
        BlockPos max = master.getMaxCorner();
        // Without stored corners, only the distance to the master counts.
        if (min == null || max == null) return false;
        BlockPos playerPos = player.blockPosition();
        int pad = 8;
        // The pad box uses the player's block coordinates and is inclusive on both sides.
        return playerPos.getX() >= min.getX() - pad && playerPos.getX() <= max.getX() + pad
                && playerPos.getY() >= min.getY() - pad && playerPos.getY() <= max.getY() + pad
                && playerPos.getZ() >= min.getZ() - pad && playerPos.getZ() <= max.getZ() + pad;
    }
}
