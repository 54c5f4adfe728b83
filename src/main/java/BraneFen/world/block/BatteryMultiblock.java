package BraneFen.world.block;

import BraneFen.world.battery.BatteryTier;
import BraneFen.world.blockentity.BatteryBlockEntity;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Utility that groups face-adjacent batteries of the same {@link BatteryTier} into a single clustered multiblock. A cluster is limited to 32
 * blocks on each axis and has a master block-entity (the member with the smallest position by {@link BlockPos#compareTo}) that holds the
 * cluster's energy.
 */
public final class BatteryMultiblock {
    /** Per-dimension set of dirty positions planned for rebuild, flushed in {@link #onServerTick}. */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> PENDING_REBUILDS = new ConcurrentHashMap<>();

    private BatteryMultiblock() {
    }

    /**
     * Returns whether a cluster of the given member count is valid: 1, 2 or any even count above 2.
     */
    public static boolean isValidMemberCount(int count) {
        if (count == 1 || count == 2) {
            return true;
        }
        // Odd counts above 2 are invalid: 3 and 5 fail, 4 and 6 pass.
        return count > 2 && (count & 1) == 0;
    }

    /** Schedules a deferred rebuild around {@code origin}; processed on the next server tick. */
    public static void scheduleRebuild(Level level, BlockPos origin) {
        if (level.isClientSide()) {
            return;
        }
        // Positions are stored immutable because a caller's BlockPos may be mutable and change
        // after this call.
        PENDING_REBUILDS.computeIfAbsent(level.dimension(), k -> ConcurrentHashMap.newKeySet()).add(origin.immutable());
    }

    /** Synchronously rebuilds the cluster containing {@code origin}. */
    public static void rebuildAround(Level level, BlockPos origin) {
        if (level.isClientSide()) {
            return;
        }
        BlockState state = level.getBlockState(origin);
        if (!BatteryBlock.isBattery(state)) {
            return;
        }
        // The tier comes from origin, so only batteries of that tier join.
        formCluster(level, collectCluster(level, origin, BatteryBlock.tierFor(state)));
    }

    /** Flushes queued rebuilds. */
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (PENDING_REBUILDS.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<ResourceKey<Level>, Set<BlockPos>>> it = PENDING_REBUILDS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ResourceKey<Level>, Set<BlockPos>> entry = it.next();
            // The entry is removed before processing, so positions queued while this dimension is
            // rebuilt go into a fresh set rather than the one being iterated.
            it.remove();
            ServerLevel level = server.getLevel(entry.getKey());
            // The entry is already removed, so positions queued for a dimension with no loaded
            // level are dropped.
            if (level == null) {
                continue;
            }
            Set<BlockPos> pending = entry.getValue();
            if (pending == null || pending.isEmpty()) {
                continue;
            }
            // Dedupe: rebuild each connected cluster once per tick.
            Set<BlockPos> processed = new HashSet<>();
            for (BlockPos seed : pending) {
                if (processed.contains(seed)) {
                    continue;
                }
                BlockState state = level.getBlockState(seed);
                if (!BatteryBlock.isBattery(state)) {
                    continue;
                }
                // Only seeds already placed in an earlier cluster are skipped; that cluster's
                // members are kept out of this walk, so no block joins two clusters in one tick.
                List<BlockPos> cluster = collectCluster(level, seed, BatteryBlock.tierFor(state), new HashSet<>(processed));
                processed.addAll(cluster);
                formCluster(level, cluster);
            }
        }
    }

    /**
     * Hook for a block break. Forwards server-side battery removals to {@link #onBlockRemoved}.
     */
    public static void onBlockBreak(BreakBlockEvent event) {
        // Anything that is not a Level, and the client side, is ignored.
        if (!(event.getLevel() instanceof Level level) || level.isClientSide()) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (BatteryBlock.isBattery(state)) {
            onBlockRemoved(level, pos, state);
        }
    }

    /**
     * Re-forms the neighbouring sub-clusters of a removed battery. If the removed block was the master, its stored energy is redistributed among
     * the sub-clusters proportionally by block count.
     */
    public static void onBlockRemoved(Level level, BlockPos removed, BlockState removedState) {
        if (level.isClientSide() || !BatteryBlock.isBattery(removedState)) {
            return;
        }

        BatteryTier tier = BatteryBlock.tierFor(removedState);
        long energyToRedistribute = 0L;
        long survivingMasterEnergy = 0L;

        // If the removed block is a master, snapshot its energy; otherwise the surviving master's,
        // in case the cluster splits
        if (level.getBlockEntity(removed) instanceof BatteryBlockEntity be) {
            BatteryBlockEntity master = be.resolveMaster();
            if (master != null && master.getBlockPos().equals(removed)) {
                energyToRedistribute = master.getEnergyAmount();
            } else if (master != null) {
                survivingMasterEnergy = master.getEnergyAmount();
            }
        }

        // 1) Find same-tier cluster neighbours (strict 6-direction)
        Set<BlockPos> seeds = new HashSet<>();
        for (Direction dir : Direction.values()) {
            BlockPos n = removed.relative(dir);
            BlockState ns = level.getBlockState(n);
            if (BatteryBlock.isBattery(ns) && BatteryBlock.tierFor(ns) == tier && !n.equals(removed)) {
                seeds.add(n.immutable());
            }
        }

        Set<BlockPos> visited = new HashSet<>();
        // Pre-marking the removed position keeps the walks from passing through it, so its
        // neighbours split into the sub-clusters left after removal.
        visited.add(removed.immutable());

        // Collect all sub-cluster position lists first
        List<List<BlockPos>> clusters = new ArrayList<>();
        // A seed already reached by an earlier seed's walk belongs to that sub-cluster and is
        // skipped.
        for (BlockPos seed : seeds) {
            if (visited.contains(seed)) {
                continue;
            }
            List<BlockPos> cluster = collectCluster(level, seed, tier, visited);
            clusters.add(cluster);
        }

        if (clusters.isEmpty()) {
            return;
        }
        // A split cluster shares the surviving old master's energy instead of gathering it twice.
        if (energyToRedistribute <= 0L && clusters.size() > 1) {
            energyToRedistribute = survivingMasterEnergy;
        }
        // A non-master was removed without a split: the sub-cluster gathers its members' previous
        // masters' energy itself.
        if (energyToRedistribute <= 0L) {
            // No energy to redistribute — still form clusters so they aren't dissolved
            for (List<BlockPos> cluster : clusters) {
                formCluster(level, cluster);
            }
            return;
        }

        // 2) Proportional redistribution by block count
        int totalBlocks = 0;
        for (List<BlockPos> c : clusters) {
            totalBlocks += c.size();
        }

        long remaining = energyToRedistribute;
        for (int i = 0; i < clusters.size(); i++) {
            List<BlockPos> cluster = clusters.get(i);
            long share;
            if (i == clusters.size() - 1) {
                // Last cluster gets the remainder to avoid rounding loss
                share = remaining;
            } else {
                // Example: 100 energy over sub-clusters of 1 and 2 blocks (total 3). The first
                // gets 100*1/3 = 33 and the last gets the remaining 67, so the total is kept
                // exactly.
                share = (energyToRedistribute * cluster.size()) / totalBlocks;
                remaining -= share;
            }
            formCluster(level, cluster, share);
        }
    }

    /** BFS from {@code start} using a fresh visited set. */
    public static List<BlockPos> collectCluster(Level level, BlockPos start, BatteryTier tier) {
        return collectCluster(level, start, tier, new HashSet<>());
    }

    /** BFS from {@code start} honouring the caller's visited set; the cluster spans at most 32 blocks on each axis. */
    public static List<BlockPos> collectCluster(Level level, BlockPos start, BatteryTier tier, Set<BlockPos> visited) {
        List<BlockPos> result = new ArrayList<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start.immutable());
        visited.add(start.immutable());

        int minX = start.getX();
        int minY = start.getY();
        int minZ = start.getZ();
        int maxX = start.getX();
        int maxY = start.getY();
        int maxZ = start.getZ();

        while (!queue.isEmpty()) {
            BlockPos cur = queue.removeFirst();
            result.add(cur);
            for (Direction dir : Direction.values()) {
                BlockPos next = cur.relative(dir);
                // Marking on discovery, before the battery check, keeps non-battery and other-tier
                // positions from being read twice in one walk.
                if (!visited.add(next.immutable())) {
                    continue;
                }
                BlockState ns = level.getBlockState(next);
                if (!BatteryBlock.isBattery(ns) || BatteryBlock.tierFor(ns) != tier) {
                    continue;
                }
                int nMinX = Math.min(minX, next.getX());
                int nMinY = Math.min(minY, next.getY());
                int nMinZ = Math.min(minZ, next.getZ());
                int nMaxX = Math.max(maxX, next.getX());
                int nMaxY = Math.max(maxY, next.getY());
                int nMaxZ = Math.max(maxZ, next.getZ());

                // The span is inclusive. With start at x=0, a neighbour at x=32 gives 32-0+1 = 33
                // and is rejected. The box grows only through accepted blocks, so which blocks fit
                // depends on BFS order.
                if (nMaxX - nMinX + 1 > 32 || nMaxY - nMinY + 1 > 32 || nMaxZ - nMinZ + 1 > 32) {
                    // Un-marking the rejected block lets a later walk that shares this visited set
                    // claim it for another cluster.
                    visited.remove(next.immutable());
                    continue;
                }

                minX = nMinX;
                minY = nMinY;
                minZ = nMinZ;
                maxX = nMaxX;
                maxY = nMaxY;
                maxZ = nMaxZ;
                queue.add(next.immutable());
            }
        }
        return result;
    }

    /** Forms a cluster, gathering the energy of the members' previous masters. */
    public static void formCluster(Level level, List<BlockPos> members) {
        // -1 selects the summation path; 0 would be taken verbatim and leave the master empty.
        formCluster(level, members, -1L);
    }

    /**
     * Re-forms a cluster. Picks the master, gathers the energy of the members' existing masters (saturating), then re-assigns all members to the
     * new master. A negative {@code forcedEnergy} uses that summation; any non-negative value is given to the master verbatim.
     */
    public static void formCluster(Level level, List<BlockPos> members, long forcedEnergy) {
        if (members.isEmpty()) {
            return;
        }

        // Choosing the smallest position by compareTo makes the master independent of the order of
        // members.
        BlockPos masterPos = members.getFirst();
        for (BlockPos p : members) {
            if (p.compareTo(masterPos) < 0) {
                masterPos = p;
            }
        }

        BatteryTier tier = BatteryBlock.tierFor(level.getBlockState(masterPos));
        // If the master's state yields no tier, no member is reassigned.
        if (tier == null) {
            return;
        }

        // Gather existing energy — sum from all existing masters (saturating)
        long collectedEnergy = 0L;
        if (forcedEnergy >= 0L) {
            collectedEnergy = forcedEnergy;
        } else {
            Set<BlockPos> seenMasters = new HashSet<>();
            for (BlockPos p : members) {
                if (level.getBlockEntity(p) instanceof BatteryBlockEntity be) {
                    BlockPos oldMaster = be.getMasterPos();
                    if (oldMaster == null) {
                        oldMaster = p; // self is master
                    }
                    // Many members point at the same master, and counting each master once keeps
                    // its energy from being added once per member.
                    if (!seenMasters.add(oldMaster.immutable())) {
                        continue;
                    }
                    if (level.getBlockEntity(oldMaster) instanceof BatteryBlockEntity masterBe && masterBe.isMaster()) {
                        collectedEnergy = saturateAdd(collectedEnergy, masterBe.getEnergyAmount());
                    } else if (be.isMaster()) {
                        collectedEnergy = saturateAdd(collectedEnergy, be.getEnergyAmount());
                    }
                }
            }
        }

        // Assign all members to the new master and distribute energy
        for (BlockPos p : members) {
            if (level.getBlockEntity(p) instanceof BatteryBlockEntity be) {
                // Only the new master holds energy; every other member is set to 0.
                be.assignToCluster(masterPos, members.size(), p.equals(masterPos) ? collectedEnergy : 0L);
            }
        }
    }

    /** Returns the master block-entity of the cluster containing {@code pos}. */
    @Nullable
    public static BatteryBlockEntity getMaster(Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof BatteryBlockEntity be) {
            return be.resolveMaster();
        }
        return null;
    }

    /**
     * Returns {@code true} if {@code player} is within 64 blocks of the cluster master, or inside a box around the master whose size grows with
     * the member count (plus an 8-block margin).
     */
    public static boolean isPlayerNearCluster(Level level, BlockPos masterPos, Player player) {
        // Returns false when masterPos holds no battery or a battery that is not a master.
        if (!(level.getBlockEntity(masterPos) instanceof BatteryBlockEntity master) || !master.isMaster()) {
            return false;
        }
        final double maxDistSq = 64.0 * 64.0;
        BlockPos playerPos = player.blockPosition();
        if (masterPos.distToCenterSqr(player.getX(), player.getY(), player.getZ()) <= maxDistSq) {
            return true;
        }
        int size = master.getMemberCount();
        // Example: 8 members give cbrt 2 + 2 = 4, so the box reaches 4 blocks each way plus the
        // 8-block margin, 12 in all. The extent is capped at 32.
        int extent = Math.min(32, Math.max(1, (int) Math.cbrt(size) + 2));
        BlockPos min = masterPos.offset(-extent, -extent, -extent);
        BlockPos max = masterPos.offset(extent, extent, extent);
        return playerPos.getX() >= min.getX() - 8 && playerPos.getX() <= max.getX() + 8
                && playerPos.getY() >= min.getY() - 8 && playerPos.getY() <= max.getY() + 8
                && playerPos.getZ() >= min.getZ() - 8 && playerPos.getZ() <= max.getZ() + 8;
    }

    private static long saturateAdd(long a, long b) {
        long s = a + b;
        // Overflow happened when the sum's sign differs from both operands. For example,
        // Long.MAX_VALUE + 1 wraps negative and is clamped to Long.MAX_VALUE.
        if (((a ^ s) & (b ^ s)) < 0) {
            return Long.MAX_VALUE;
        }
        return s;
    }
}
