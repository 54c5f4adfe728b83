package BraneFen.world.block;

import BraneFen.world.blockentity.BasicFluidTankBlockEntity;
import BraneFen.world.tank.FluidTankTier;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Multiblock assembly for face-adjacent fluid tanks of the same tier.
 *
 * <p>A cluster is a connected group of same-tier tanks whose bounding box is
 * at most {@link #MAX_SIZE} blocks on each axis. The master (smallest
 * position) holds the cluster-wide fluid; the other members point to it.</p>
 *
 * <p>Rebuild requests are queued per level and drained in
 * {@link #onServerTick}.</p>
 */
public final class FluidTankMultiblock {
    /** Maximum bounding-box size along any axis. */
    public static final int MAX_SIZE = 32;

    /** Per-level set of pending rebuild-seed positions. */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> PENDING_REBUILDS = new ConcurrentHashMap<>();

    /**
     * Static helpers only; never instantiated.
     */
    private FluidTankMultiblock() {}

    /**
     * True for a member count of 1, 2, or any even count above 2.
     *
     * @param members member count
     * @return {@code true} iff the count is valid
     */
    public static boolean isValidMemberCount(int members) {
        // Examples: 1, 2, 4 and 6 are valid; 0, 3, 5 and negative counts are not.
        return members == 1 || members == 2 || (members > 2 && (members & 1) == 0);
    }

    /** Enqueue a rebuild for the cluster containing {@code origin}. */
    public static void scheduleRebuild(Level level, BlockPos origin) {
        if (level.isClientSide()) return;
        // Stored immutable so a mutable position passed in cannot change after queueing. The set
        // removes duplicate seeds.
        PENDING_REBUILDS.computeIfAbsent(level.dimension(), k -> ConcurrentHashMap.newKeySet()).add(origin.immutable());
    }

    /** Immediately rebuilds the cluster containing {@code origin}. */
    public static void rebuildAround(Level level, BlockPos origin) {
        if (level.isClientSide()) return;
        BlockState state = level.getBlockState(origin);
        if (!BasicFluidTankBlock.isTank(state)) return;
        List<BlockPos> cluster = collectCluster(level, origin);
        formCluster(level, cluster);
    }

    /** Drain pending rebuilds. */
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (PENDING_REBUILDS.isEmpty()) return;
        Iterator<Map.Entry<ResourceKey<Level>, Set<BlockPos>>> it = PENDING_REBUILDS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ResourceKey<Level>, Set<BlockPos>> entry = it.next();
            // The entry is removed first, so seeds queued while this level is being rebuilt go
            // into a new set and wait for a later pass.
            it.remove();
            ServerLevel level = server.getLevel(entry.getKey());
            // Seeds for a level the server does not return are dropped.
            if (level == null) continue;
            Set<BlockPos> pending = entry.getValue();
            if (pending == null || pending.isEmpty()) continue;
            // Shared visited set so seeds within the same cluster are rebuilt once.
            Set<BlockPos> processed = new HashSet<>();
            for (BlockPos seed : pending) {
                if (processed.contains(seed)) continue;
                BlockState state = level.getBlockState(seed);
                if (!BasicFluidTankBlock.isTank(state)) continue;
                // Only seeds already placed in an earlier cluster are skipped; that cluster's
                // members are kept out of this walk.
                List<BlockPos> cluster = collectCluster(level, seed, new HashSet<>(processed));
                processed.addAll(cluster);
                formCluster(level, cluster);
            }
        }
    }

    /**
     * Block-break hook: when a tank is broken, the remaining neighbouring
     * tanks are regrouped into clusters right away.
     */
    public static void onBlockBreak(BreakBlockEvent event) {
        // The event's level may be a level accessor other than a Level; those are ignored.
        if (!(event.getLevel() instanceof Level level)) return;
        if (level.isClientSide()) return;
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (BasicFluidTankBlock.isTank(state)) {
            onBlockRemoved(level, pos, state);
        }
    }

    /**
     * Regroups the tanks around a removed tank. If the removed tank was the
     * master, its stored fluid is split across the resulting clusters in
     * proportion to their block counts.
     */
    public static void onBlockRemoved(Level level, BlockPos removed, BlockState removedState) {
        if (level.isClientSide()) return;
        if (!BasicFluidTankBlock.isTank(removedState)) return;

        // Snapshot the fluid held by the removed block if it was the master.
        FluidStack fluidToRedistribute = FluidStack.EMPTY;
        FluidStack survivingMasterFluid = FluidStack.EMPTY;
        // The removed master's fluid is redistributed. When a non-master is removed, the
        // surviving old master's fluid is snapshotted in case the cluster splits.
        if (level.getBlockEntity(removed) instanceof BasicFluidTankBlockEntity be) {
            BasicFluidTankBlockEntity master = be.resolveMaster();
            if (master != null && master.getBlockPos().equals(removed)) {
                // Copied so the snapshot stays fixed while the clusters are re-formed.
                fluidToRedistribute = master.getStoredFluid().copy();
            } else if (master != null) {
                survivingMasterFluid = master.getStoredFluid().copy();
            }
        }

        FluidTankTier removedTier = BasicFluidTankBlock.tierFor(removedState);
        // Find same-tier neighbours that might now belong to separate clusters.
        Set<BlockPos> seeds = new HashSet<>();
        for (Direction dir : Direction.values()) {
            BlockPos n = removed.relative(dir);
            BlockState ns = level.getBlockState(n);
            if (!BasicFluidTankBlock.isTank(ns)) continue;
            if (BasicFluidTankBlock.tierFor(ns) != removedTier) continue;
            if (n.equals(removed)) continue;
            seeds.add(n.immutable());
        }
        // Walk each seed with a shared visited set; seeds still connected end up
        // in the same component.
        Set<BlockPos> visited = new HashSet<>();
        // Marking the removed cell visited stops the walks from passing through it while its block
        // may still be in the level.
        visited.add(removed.immutable()); // removed cell — never traverse
        List<List<BlockPos>> clusters = new ArrayList<>();
        for (BlockPos seed : seeds) {
            // A seed reached by an earlier seed's walk is still connected to it and shares that
            // component.
            if (visited.contains(seed)) continue;
            clusters.add(collectCluster(level, seed, visited));
        }
        // No same-tier tank touched the removed one, so nothing is re-formed and the snapshot is
        // discarded.
        if (clusters.isEmpty()) {
            // No surviving tank nearby — the fluid is lost.
            return;
        }
        // A split cluster shares the surviving old master's fluid instead of merging it twice.
        if (fluidToRedistribute.isEmpty() && clusters.size() > 1) {
            fluidToRedistribute = survivingMasterFluid;
        }
        // A non-master was removed without a split: the component re-forms by merging the fluid
        // of its members' old masters.
        if (fluidToRedistribute.isEmpty()) {
            for (List<BlockPos> cluster : clusters) {
                formCluster(level, cluster);
            }
            return;
        }
        // Total block count across all surviving clusters.
        int totalBlocks = 0;
        for (List<BlockPos> cluster : clusters) {
            totalBlocks += cluster.size();
        }
        // Proportional shares, with the last cluster absorbing the
        // integer-rounding remainder.
        int remaining = fluidToRedistribute.getAmount();
        for (int i = 0; i < clusters.size(); i++) {
            List<BlockPos> cluster = clusters.get(i);
            int share;
            if (i == clusters.size() - 1) {
                share = remaining;
            } else {
                // Multiplies in long so amount times size cannot overflow. Example: 1000 mB over
                // three single-block clusters gives 333, 333, and 334 for the last.
                share = (int) ((long) fluidToRedistribute.getAmount() * cluster.size() / totalBlocks);
                remaining -= share;
            }
            // Never seeds a cluster with a negative amount.
            FluidStack shareStack = fluidToRedistribute.copyWithAmount(Math.max(0, share));
            formCluster(level, cluster, shareStack);
        }
    }

    /** BFS the face-adjacent same-tier component starting at {@code start}. */
    public static List<BlockPos> collectCluster(Level level, BlockPos start) {
        return collectCluster(level, start, new HashSet<>());
    }

    /**
     * BFS with a shared visited set — used when collecting several seeds so
     * that the walks don't overlap.
     */
    public static List<BlockPos> collectCluster(Level level, BlockPos start, Set<BlockPos> visited) {
        List<BlockPos> result = new ArrayList<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        BlockState startState = level.getBlockState(start);
        FluidTankTier tier = BasicFluidTankBlock.tierFor(startState);
        // A non-tank or tierless start returns an empty list and is not marked visited.
        if (!BasicFluidTankBlock.isTank(startState)) return result;
        if (tier == null) return result;
        queue.add(start.immutable());
        visited.add(start.immutable());
        // Track the candidate cluster's bbox so we can enforce the size cap
        // BEFORE expanding.
        int minX = start.getX(), minY = start.getY(), minZ = start.getZ();
        int maxX = start.getX(), maxY = start.getY(), maxZ = start.getZ();
        while (!queue.isEmpty()) {
            BlockPos cur = queue.removeFirst();
            result.add(cur);
            for (Direction dir : Direction.values()) {
                BlockPos next = cur.relative(dir);
                // Marks every probed cell visited, including non-tanks and other tiers, so each
                // cell is read at most once per shared set.
                if (!visited.add(next.immutable())) continue;
                BlockState ns = level.getBlockState(next);
                if (!BasicFluidTankBlock.isTank(ns)) continue;
                if (BasicFluidTankBlock.tierFor(ns) != tier) continue;
                // Tentatively expand the bbox; reject if it would exceed 32³.
                int nMinX = Math.min(minX, next.getX());
                int nMinY = Math.min(minY, next.getY());
                int nMinZ = Math.min(minZ, next.getZ());
                int nMaxX = Math.max(maxX, next.getX());
                int nMaxY = Math.max(maxY, next.getY());
                int nMaxZ = Math.max(maxZ, next.getZ());
                // Example: a line of 32 tanks along X fits, but the 33rd makes the span 33 and is
                // rejected.
                if (nMaxX - nMinX + 1 > MAX_SIZE
                        || nMaxY - nMinY + 1 > MAX_SIZE
                        || nMaxZ - nMinZ + 1 > MAX_SIZE) {
                    // A rejected cell is unmarked so a later walk with a shared set can claim it
                    // in another cluster.
                    visited.remove(next.immutable());
                    continue;
                }
                // The box only grows once a cell is accepted. Which cells end up over the cap
                // depends on the breadth-first visiting order.
                minX = nMinX; minY = nMinY; minZ = nMinZ;
                maxX = nMaxX; maxY = nMaxY; maxZ = nMaxZ;
                queue.add(next.immutable());
            }
        }
        return result;
    }

    /**
     * Assemble the given members into a single cluster: pick a master,
     * gather the fluid of the members' previous masters, and re-assign each
     * member.
     *
     * <p>Fluids of the same type are summed; when the types differ, the
     * larger amount is kept and the other is dropped.</p>
     */
    public static void formCluster(Level level, List<BlockPos> members) {
        formCluster(level, members, null);
    }

    /**
     * As {@link #formCluster(Level, List)} but with an explicit fluid to seed
     * the new master's tank with. Used by {@link #onBlockRemoved} to hand each
     * resulting cluster its share of the removed master's fluid.
     *
     * <p>Pass {@code null} to merge the fluid of the members' previous
     * masters instead.</p>
     */
    public static void formCluster(Level level, List<BlockPos> members, @Nullable FluidStack forcedFluid) {
        if (members.isEmpty()) return;
        // Pick master = smallest BlockPos by compareTo.
        BlockPos masterPos = members.getFirst();
        for (BlockPos p : members) {
            if (p.compareTo(masterPos) < 0) masterPos = p;
        }
        // Collect fluid before re-assignment.
        FluidStack collected = FluidStack.EMPTY;
        if (forcedFluid != null) {
            // The caller already computed the amount for this cluster.
            collected = forcedFluid.isEmpty() ? FluidStack.EMPTY : forcedFluid.copy();
        } else {
            Set<BlockPos> seenMasters = new HashSet<>();
            for (BlockPos p : members) {
                if (!(level.getBlockEntity(p) instanceof BasicFluidTankBlockEntity be)) continue;
                BlockPos oldMaster = be.getMasterPos();
                // A member with no master pointer is treated as its own master.
                if (oldMaster == null) oldMaster = p;
                // Each old master's fluid is counted once, however many members pointed to it.
                if (!seenMasters.add(oldMaster.immutable())) continue;
                FluidStack fromMaster = FluidStack.EMPTY;
                // The old master's fluid is used only while it still reports being a master.
                // Otherwise it falls back to this member's own fluid when the member is a master.
                if (level.getBlockEntity(oldMaster) instanceof BasicFluidTankBlockEntity masterBe && masterBe.isMaster()) {
                    fromMaster = masterBe.getStoredFluid();
                } else if (be.isMaster()) {
                    fromMaster = be.getStoredFluid();
                }
                if (fromMaster.isEmpty()) continue;
                if (collected.isEmpty()) {
                    collected = fromMaster.copy();
                } else if (FluidStack.isSameFluidSameComponents(collected, fromMaster)) {
                    // Saturates instead of wrapping, so a very large merge stays at
                    // Integer.MAX_VALUE.
                    int merged = saturateAdd(collected.getAmount(), fromMaster.getAmount());
                    collected = collected.copyWithAmount(merged);
                } else {
                    // Different fluid type — keep the larger amount, drop the smaller.
                    if (fromMaster.getAmount() > collected.getAmount()) {
                        collected = fromMaster.copy();
                    }
                }
            }
        }
        // Default used when the master position has neither a tank block entity nor a known tier.
        int capacityPerBlock = BasicFluidTankBlockEntity.CAPACITY_MB;
        // Derive per-block capacity from the master (all members share the tier).
        if (level.getBlockEntity(masterPos) instanceof BasicFluidTankBlockEntity masterBe) {
            capacityPerBlock = masterBe.capacityPerBlock();
        } else {
            FluidTankTier tier = BasicFluidTankBlock.tierFor(level.getBlockState(masterPos));
            if (tier != null) capacityPerBlock = tier.capacityPerBlock();
        }
        // Member count per Y layer; capacityBelow is the cumulative capacity
        // of all lower layers.
        Map<Integer, Integer> countByY = new HashMap<>();
        for (BlockPos p : members) {
            // Example: 1000 mB per block, four members at y=10 and two at y=11. A y=11 member gets
            // capacityBelow 4000 and layerCapacity 2000.
            countByY.merge(p.getY(), 1, Integer::sum);
        }
        for (BlockPos p : members) {
            if (!(level.getBlockEntity(p) instanceof BasicFluidTankBlockEntity be)) continue;
            int y = p.getY();
            int capacityBelow = 0;
            // Every layer is scanned for each member, so the cost is members times layers.
            for (Map.Entry<Integer, Integer> entry : countByY.entrySet()) {
                if (entry.getKey() < y) {
                    capacityBelow = saturateAdd(capacityBelow, saturateMul(capacityPerBlock, entry.getValue()));
                }
            }
            int layerCapacity = saturateMul(capacityPerBlock, countByY.getOrDefault(y, 1));
            // Only the master receives the collected fluid; every other member is handed an empty
            // stack.
            be.assignToCluster(
                    masterPos,
                    members.size(),
                    p.equals(masterPos) ? collected : FluidStack.EMPTY,
                    capacityBelow,
                    layerCapacity
            );
        }
    }

    /** Resolve the master BE for any member position. */
    @Nullable
    public static BasicFluidTankBlockEntity getMaster(Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof BasicFluidTankBlockEntity be) {
            return be.resolveMaster();
        }
        return null;
    }

    /**
     * Returns true if {@code player} is within 64 blocks of the cluster
     * master, or inside an estimated box around the cluster.
     */
    public static boolean isPlayerNearCluster(Level level, BlockPos masterPos, Player player) {
        if (!(level.getBlockEntity(masterPos) instanceof BasicFluidTankBlockEntity master)) return false;
        // A position that is no longer a master does not count as a cluster.
        if (!master.isMaster()) return false;
        double maxDistSq = 64.0 * 64.0;
        BlockPos playerPos = player.blockPosition();
        // Squared distance from the master's block centre to the player, compared against 64
        // blocks squared.
        if (masterPos.distToCenterSqr(player.getX(), player.getY(), player.getZ()) <= maxDistSq) {
            return true;
        }
        // Otherwise accept the player if within 8 blocks of a box around the
        // master sized from the member count.
        int size = master.getMemberCount();
        // Example: 8 members gives cube root 2, so extent 4, and with the 8-block margin the
        // player must be within 12 blocks of the master on each axis. The result is clamped to the
        // range 1 to MAX_SIZE.
        int extent = Math.min(MAX_SIZE, Math.max(1, (int) Math.cbrt(size) + 2));
        BlockPos min = masterPos.offset(-extent, -extent, -extent);
        BlockPos max = masterPos.offset(extent, extent, extent);
        return playerPos.getX() >= min.getX() - 8 && playerPos.getX() <= max.getX() + 8
                && playerPos.getY() >= min.getY() - 8 && playerPos.getY() <= max.getY() + 8
                && playerPos.getZ() >= min.getZ() - 8 && playerPos.getZ() <= max.getZ() + 8;
    }

    /**
     * Clamps only results above Integer.MAX_VALUE. For example, 2,000,000,000 + 2,000,000,000
     * gives Integer.MAX_VALUE instead of a negative wrap.
     */
    private static int saturateAdd(int a, int b) {
        long sum = (long) a + (long) b;
        if (sum > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) sum;
    }

    /**
     * Same upper clamp as saturateAdd, applied to products such as capacity per block times layer
     * count.
     */
    private static int saturateMul(int a, int b) {
        long product = (long) a * (long) b;
        if (product > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) product;
    }
}
