package BraneFen.world.energy;

import BraneFen.world.battery.BatteryEnergyHandler;
import BraneFen.world.block.EnergyRelayCableBlock;
import BraneFen.world.block.LaserDrillMultiblock;
import BraneFen.world.block.SimpleNetworkConduitBlock;
import BraneFen.world.block.V2EnergyCableBlock;
import BraneFen.world.blockentity.BatteryBlockEntity;
import BraneFen.world.blockentity.CableExtruderBlockEntity;
import BraneFen.world.blockentity.ConduitSideMode;
import BraneFen.world.blockentity.ConduitSideModeProvider;
import BraneFen.world.blockentity.CreativeEnergyGeneratorBlockEntity;
import BraneFen.world.blockentity.EnergyMonitorBlockEntity;
import BraneFen.world.blockentity.EnergyRelayCableBlockEntity;
import BraneFen.world.blockentity.LaserDrillControllerBlockEntity;
import BraneFen.world.blockentity.LithographyMachineBlockEntity;
import BraneFen.world.blockentity.SolarTransformerBlockEntity;
import BraneFen.world.blockentity.TieredMachineBlockEntity;
import BraneFen.world.blockentity.TreeExtractorBlockEntity;
import BraneFen.world.blockentity.WindTurbineControllerBlockEntity;
import BraneFen.world.wind.WindTurbineStructure;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * The energy-network engine. Discovers networks of connected cables and relays,
 * caches their topology per dimension, and once per tick moves energy from the
 * network's source endpoints to its sink endpoints, limited by the network cap.
 * Relay meters on the network get their measured flow reported after each pass.
 *
 * <p>Cable-side reactive extract/insert calls are served through
 * {@link #reactiveExtract} and {@link #reactiveInsert}.</p>
 */
public final class EnergyNetworkEngine {
    /** Per-dimension topology cache: member position -> its network. */
    private static final Map<ResourceKey<Level>, Map<BlockPos, NetworkTopology>> TOPOLOGY =
            new ConcurrentHashMap<>();

    /**
     * Static utility holder; all state lives in the per-dimension TOPOLOGY map.
     */
    private EnergyNetworkEngine() {
    }

    /** An endpoint: the face of a network member that touches a handler. */
    private record EndpointRef(BlockPos memberPos, Direction direction, BlockPos neighborPos) {
    }

    /** One energy network (connected component of cables and relays). */
    private static final class NetworkTopology {
        /**
         * Immutable snapshot (built with Set.copyOf in discoverNetwork). The same instance is
         * stored under every member position, so identity tells whether two positions share a
         * network.
         */
        final Set<BlockPos> members;
        /** Max energy moved through the network per tick: the lowest cable tier,
         *  or 0 when the network holds no cable. */
        final int cap;
        /**
         * Deduplicated by handler identity at discovery. The order follows the member set's
         * iteration, and the reactive calls and transfer passes walk endpoints in this order.
         */
        final List<EndpointRef> sources;
        final List<EndpointRef> sinks;
        /**
         * Keyed by relay position. It is empty when the network holds no relay, which makes every
         * meter step a no-op.
         */
        final Map<BlockPos, RelaySides> relaySides;
        /** Game time of the last proactive transfer, so a network is driven at
         *  most once per tick. */
        long lastProactiveTick = Long.MIN_VALUE;

        NetworkTopology(Set<BlockPos> members, int cap, List<EndpointRef> sources, List<EndpointRef> sinks,
                        Map<BlockPos, RelaySides> relaySides) {
            this.members = members;
            this.cap = cap;
            this.sources = sources;
            this.sinks = sinks;
            this.relaySides = relaySides;
        }

        /**
         * Result for an origin that is not a network member. With no members and cap 0, tickFrom
         * and both reactive calls return without touching any handler.
         */
        static NetworkTopology empty() {
            return new NetworkTopology(Set.of(), 0, List.of(), List.of(), Map.of());
        }
    }

    /**
     * sideA and sideB continue through other relays, while localSideA and localSideB stop at the
     * next relay. They hold positions only, no handlers.
     */
    private record RelaySides(Set<BlockPos> sideA, Set<BlockPos> sideB, Set<BlockPos> localSideA,
                              Set<BlockPos> localSideB) {
    }

    /** An endpoint paired with its resolved live handler for one transfer pass. */
    private record LiveEndpoint(EndpointRef ref, EnergyHandler handler) {
    }

    /**
     * Drops the whole dimension's cache; the next topologyFor call rebuilds each network lazily.
     * Only server levels are cached, so client levels are ignored.
     */
    public static void invalidateLevel(Level level) {
        if (level == null || level.isClientSide()) {
            return;
        }
        TOPOLOGY.remove(level.dimension());
    }

    /**
     * Forget the topology that a cable/endpoint structural change touched. Drops
     * the cached network containing {@code pos}, or otherwise every cached network
     * that has {@code pos} as a member or endpoint; they are re-discovered on next use.
     */
    public static void invalidateAround(Level level, BlockPos pos) {
        if (level == null || level.isClientSide()) {
            return;
        }
        Map<BlockPos, NetworkTopology> perDim = TOPOLOGY.get(level.dimension());
        if (perDim == null || perDim.isEmpty()) {
            return;
        }
        // Cache keys are immutable positions, so a mutable argument is frozen before lookup.
        BlockPos origin = pos.immutable();
        // A direct hit removes the whole network through every member key that shares this
        // instance.
        NetworkTopology direct = perDim.get(origin);
        if (direct != null) {
            removeTopology(perDim, direct);
            // Removing the emptied per-dimension map lets topologyFor start it afresh with
            // computeIfAbsent.
            if (perDim.isEmpty()) {
                TOPOLOGY.remove(level.dimension());
            }
            return;
        }
        // Not a known member: it may touch a cached network as an endpoint.
        for (NetworkTopology net : new HashSet<>(perDim.values())) {
            // A block that only feeds or drains a network is not a key, so every distinct network
            // is scanned for it. The loop walks a copy of the values because removeTopology edits
            // perDim.
            if (net.members.contains(origin) || endpointTouches(net, origin)) {
                removeTopology(perDim, net);
            }
        }
        if (perDim.isEmpty()) {
            TOPOLOGY.remove(level.dimension());
        }
    }

    /** Which linked Energy Meters define the Power Monitor's aggregate total.
     *  Several meters can sit on one network, so counting each of them would
     *  count the shared energy more than once. This returns only the linked
     *  meters that are the closest meter to at least one sink of their network.
     *  With at most one linked meter, or when no linked meter qualifies, all
     *  linked meters are returned. */
    public static Set<BlockPos> metersCountedInMonitorTotal(ServerLevel level, Collection<BlockPos> linked) {
        // Always returns a fresh set; the fallback path returns linkedSet, which is also built
        // here.
        Set<BlockPos> result = new HashSet<>();
        Set<BlockPos> linkedSet = new HashSet<>();
        for (BlockPos p : linked) {
            if (p != null) {
                linkedSet.add(p.immutable());
            }
        }
        if (linkedSet.size() <= 1) {
            // 0 or 1: nothing can overlap.
            result.addAll(linkedSet);
            return result;
        }
        // Identity set: linked meters on the same network share one NetworkTopology instance, so
        // each network's sinks are scanned once.
        Set<NetworkTopology> seenNetworks = Collections.newSetFromMap(new IdentityHashMap<>());
        for (BlockPos meter : linkedSet) {
            NetworkTopology net = topologyFor(level, meter);
            // A position that is not a cable or relay gets the empty topology, which topologyFor
            // also caches, and is skipped.
            if (net.members.isEmpty() || !seenNetworks.add(net)) {
                continue;
            }
            for (EndpointRef sink : net.sinks) {
                // Only the closest meter to each sink is credited. Example: meters M1 and M2 on
                // one network with both sinks nearest M1 give {M1}, so M2 is left out of the
                // total.
                BlockPos closest = closestMeterTo(level, net, sink);
                if (closest != null && linkedSet.contains(closest)) {
                    result.add(closest);
                }
            }
        }
        // If no linked meter is the closest meter to any sink, fall back to
        // counting all linked meters so the total doesn't collapse to zero.
        return result.isEmpty() ? linkedSet : result;
    }

    /**
     * Matches the endpoint's recorded neighbour position, which for a wind turbine is the
     * controller's position.
     */
    private static boolean endpointTouches(NetworkTopology net, BlockPos pos) {
        for (EndpointRef r : net.sources) {
            if (r.neighborPos().equals(pos)) {
                return true;
            }
        }
        for (EndpointRef r : net.sinks) {
            if (r.neighborPos().equals(pos)) {
                return true;
            }
        }
        return false;
    }

    private static void removeTopology(Map<BlockPos, NetworkTopology> perDim, NetworkTopology net) {
        for (BlockPos member : net.members) {
            perDim.remove(member);
        }
    }

    /**
     * Proactive tick hook. Finds (or builds) the network containing {@code origin}
     * and moves energy from its sources to its sinks, at most once per game tick.
     */
    public static void tickFrom(ServerLevel level, BlockPos origin) {
        // A cache miss triggers full discovery; later calls from any member of the same network
        // hit the cache.
        NetworkTopology net = topologyFor(level, origin);
        // Relay-only networks have cap 0 and are never driven.
        if (net.members.isEmpty() || net.cap <= 0) {
            return;
        }
        long now = level.getGameTime();
        if (net.lastProactiveTick == now) {
            return;
        }
        // Stamped before the transfer, so every other member calling in the same game tick returns
        // early, even if this pass moves nothing.
        net.lastProactiveTick = now;
        // Meters are zeroed first, so a pass that bails out or moves nothing shows 0 rather than
        // last tick's reading.
        clearRelayStats(level, net);
        performProactiveTransfer(level, net);
    }

    /**
     * Reactive extract from the network containing {@code memberPos}: gathers up to
     * {@code min(amount, cap)} from the network's source endpoints, skipping the
     * endpoint at the caller's position so the caller never feeds itself.
     *
     * @param level        server level
     * @param memberPos    a network member next to the caller
     * @param towardCaller direction from {@code memberPos} to the caller
     * @param amount       energy requested
     * @param tx           transaction to extract under
     * @return energy actually gathered, from endpoints other than the caller
     */
    public static int reactiveExtract(ServerLevel level, BlockPos memberPos, Direction towardCaller, int amount, TransactionContext tx) {
        if (amount <= 0) {
            return 0;
        }
        // No lastProactiveTick check here, so reactive calls are not limited to once per tick; cap
        // bounds a single call.
        NetworkTopology net = topologyFor(level, memberPos);
        if (net.cap <= 0) {
            return 0;
        }
        // The caller sits one step beyond memberPos along towardCaller.
        BlockPos callerPos = memberPos.relative(towardCaller);
        // Example: a request for 5000 on a cap-1000 network asks the sources for at most 1000 in
        // total.
        int remaining = Math.min(amount, net.cap);
        int gathered = 0;
        // Sources are drained greedily in list order; later ones are asked only for what earlier
        // ones did not supply.
        for (EndpointRef ref : net.sources) {
            if (remaining <= 0) {
                break;
            }
            // Skip the endpoint that is the caller itself.
            if (ref.neighborPos().equals(callerPos)) {
                continue;
            }
            EnergyHandler handler = resolve(level, ref);
            if (handler == null) {
                continue;
            }
            // Runs under the caller's transaction; committing or aborting is left to the caller.
            int got = handler.extract(remaining, tx);
            if (got > 0) {
                gathered += got;
                remaining -= got;
            }
        }
        return gathered;
    }

    /**
     * Reactive insert into the network containing {@code memberPos} (the output
     * side of {@link #reactiveExtract}): offers up to {@code min(amount, cap)} to
     * the network's sink endpoints, skipping the endpoint at the caller's position
     * so the caller never feeds itself.
     */
    public static int reactiveInsert(ServerLevel level, BlockPos memberPos, Direction fromCaller, int amount, TransactionContext tx) {
        if (amount <= 0) {
            return 0;
        }
        NetworkTopology net = topologyFor(level, memberPos);
        if (net.cap <= 0) {
            return 0;
        }
        // The caller sits one step beyond memberPos along fromCaller.
        BlockPos callerPos = memberPos.relative(fromCaller);
        // Same cap rule as reactiveExtract, applied to the amount offered to sinks.
        int remaining = Math.min(amount, net.cap);
        int accepted = 0;
        for (EndpointRef ref : net.sinks) {
            if (remaining <= 0) {
                break;
            }
            // Skip the endpoint that is the caller itself.
            if (ref.neighborPos().equals(callerPos)) {
                continue;
            }
            EnergyHandler handler = resolve(level, ref);
            if (handler == null) {
                continue;
            }
            // Sinks are filled greedily in list order, so the first sinks can take the whole
            // amount.
            int got = handler.insert(remaining, tx);
            if (got > 0) {
                accepted += got;
                remaining -= got;
            }
        }
        return accepted;
    }

    // ── Internals ───────────────────────────────────────────────────────────────

    private static void performProactiveTransfer(ServerLevel level, NetworkTopology net) {
        // A network is driven only when it has both sources and sinks.
        if (net.sources.isEmpty() || net.sinks.isEmpty()) {
            // Meters are zeroed on every early exit so none keeps a stale reading.
            clearRelayStats(level, net);
            return;
        }
        // Endpoints whose capability currently resolves to null are dropped for this pass only;
        // the cached topology is kept.
        List<LiveEndpoint> liveSources = resolveAll(level, net.sources);
        List<LiveEndpoint> liveSinks = resolveAll(level, net.sinks);
        if (liveSources.isEmpty() || liveSinks.isEmpty()) {
            clearRelayStats(level, net);
            return; // no endpoint currently resolves to a handler
        }

        // Classify each endpoint as battery vs non-battery; the transfer runs in
        // phases by role.
        boolean[] srcBat = new boolean[liveSources.size()];
        // Battery role comes from the block entity at the neighbour position, not from the handler
        // type.
        boolean[] sinkBat = new boolean[liveSinks.size()];
        boolean anyBatSrc = false, anyBatSink = false;
        boolean anyNonBatSrc = false, anyNonBatSink = false;
        for (int i = 0; i < liveSources.size(); i++) {
            srcBat[i] = level.getBlockEntity(liveSources.get(i).ref().neighborPos()) instanceof BatteryBlockEntity;
            if (srcBat[i]) anyBatSrc = true; else anyNonBatSrc = true;
        }
        for (int i = 0; i < liveSinks.size(); i++) {
            sinkBat[i] = level.getBlockEntity(liveSinks.get(i).ref().neighborPos()) instanceof BatteryBlockEntity;
            if (sinkBat[i]) anyBatSink = true; else anyNonBatSink = true;
        }

        // Actual amounts per endpoint, accumulated across all phases: srcAct is extraction minus
        // refunds, snkAct is insertion.
        int[] srcAct = new int[liveSources.size()];
        int[] snkAct = new int[liveSinks.size()];

        // All phases share one root transaction, committed once, so each phase sees the amounts
        // and free space left by earlier phases.
        try (Transaction tx = Transaction.openRoot()) {
            // 1: non-battery sources -> batteries.
            // 2: batteries -> non-battery sinks.
            // 3: non-battery sources -> non-battery sinks.
            // If none of these role pairs exist, one combined pass runs.
            if (anyNonBatSrc && anyBatSink) {
                // Because phase 1 runs before phase 3, non-battery sources fill batteries first,
                // and non-battery sinks get the supply that is left.
                transferPhase(liveSources, liveSinks, srcBat, sinkBat, srcAct, snkAct, net.cap, tx, false, true);
            }
            if (anyBatSrc && anyNonBatSink) {
                transferPhase(liveSources, liveSinks, srcBat, sinkBat, srcAct, snkAct, net.cap, tx, true, false);
            }
            if (anyNonBatSrc && anyNonBatSink) {
                transferPhase(liveSources, liveSinks, srcBat, sinkBat, srcAct, snkAct, net.cap, tx, false, false);
            }
            // Reached only when every source and every sink is a battery; any other mix enables at
            // least one phase above.
            if (!(anyNonBatSrc && anyBatSink) && !(anyBatSrc && anyNonBatSink)
                    && !(anyNonBatSrc && anyNonBatSink)) {
                transferPhase(liveSources, liveSinks, srcBat, sinkBat, srcAct, snkAct, net.cap, tx, null, null);
            }
            tx.commit();
        }
        // A battery that is both a source and a sink on this network reports only
        // its net flow to the meters.
        int[] srcMeter = Arrays.copyOf(srcAct, srcAct.length);
        // Copies, so netting changes only the values reported to meters.
        int[] snkMeter = Arrays.copyOf(snkAct, snkAct.length);
        netBatteryMeterIo(liveSources, liveSinks, srcBat, sinkBat, srcMeter, snkMeter);
        computeRelayStats(level, net, liveSources, liveSinks, srcMeter, snkMeter);
    }

    /** In-place reduce battery source i ↔ sink j pairs to a single NET flow. */
    private static void netBatteryMeterIo(List<LiveEndpoint> src, List<LiveEndpoint> snk,
            boolean[] srcIsBattery, boolean[] sinkIsBattery, int[] srcAct, int[] snkAct) {
        // Keyed by handler identity: a battery counts as both source and sink when the same
        // handler instance appears in both lists.
        Map<EnergyHandler, Integer> srcIdxByHandler = new IdentityHashMap<>();
        for (int i = 0; i < src.size(); i++) {
            if (srcIsBattery[i]) {
                srcIdxByHandler.put(src.get(i).handler(), i);
            }
        }
        for (int j = 0; j < snk.size(); j++) {
            if (!sinkIsBattery[j]) {
                continue;
            }
            Integer si = srcIdxByHandler.get(snk.get(j).handler());
            if (si == null) {
                continue; // sink-only battery: nothing to net
            }
            // Example: a battery that gave 300 and took 100 reports 200 as source and 0 as sink.
            // With 100 out and 300 in, it reports 0 and 200. Equal flows both become 0.
            int out = srcAct[si];
            int in = snkAct[j];
            if (out > in) {
                srcAct[si] = out - in;
                snkAct[j] = 0;
            } else {
                srcAct[si] = 0;
                snkAct[j] = in - out;
            }
        }
    }

    /**
     * One supply→demand transfer among the sources and sinks of the requested
     * roles ({@code null} = any): fairly allocate min(supply, demand, cap), extract
     * the sources' grants into a pool, insert the sinks' grants, offer what is left
     * to any sink of the role, then refund the rest to the sources.
     */
    private static void transferPhase(List<LiveEndpoint> src, List<LiveEndpoint> snk,
            boolean[] srcIsBattery, boolean[] sinkIsBattery, int[] srcAct, int[] snkAct, int cap, TransactionContext tx,
            @Nullable Boolean srcBattery, @Nullable Boolean sinkBattery) {
        // Endpoints outside the requested roles keep 0 supply or demand, so fairAllocate grants
        // them nothing.
        int[] supply = new int[src.size()];
        int[] demand = new int[snk.size()];
        // Supply is the stored amount clamped to [0, cap] and to int range; example: 5000 stored
        // on a cap-1000 network gives 1000.
        for (int i = 0; i < src.size(); i++) if (srcBattery == null || srcIsBattery[i] == srcBattery) {
            long a = src.get(i).handler().getAmountAsLong();
            supply[i] = (int) Math.min(cap, Math.max(0L, Math.min(a, Integer.MAX_VALUE)));
        }
        for (int j = 0; j < snk.size(); j++) if (sinkBattery == null || sinkIsBattery[j] == sinkBattery) {
            EnergyHandler k = snk.get(j).handler();
            // Free space; a negative difference (amount above capacity) is clamped to 0.
            long free = k.getCapacityAsLong() - k.getAmountAsLong();
            demand[j] = (int) Math.min(cap, Math.max(0L, Math.min(free, Integer.MAX_VALUE)));
        }
        // sum returns long, so many large entries cannot overflow before the cap applies.
        int allocation = (int) Math.min(Math.min(sum(supply), sum(demand)), cap);
        if (allocation <= 0) {
            return;
        }
        // Both sides are split over the same budget, so the sink grants add up to what the sources
        // are asked for.
        int[] supAlloc = fairAllocate(supply, allocation);
        int[] demAlloc = fairAllocate(demand, allocation);
        int pool = 0;
        // Drain every eligible source its fair grant and pool it.
        for (int i = 0; i < src.size(); i++) {
            // The real extraction can fall short of the grant; only what was actually taken enters
            // the pool.
            if (supAlloc[i] > 0) {
                int got = src.get(i).handler().extract(supAlloc[i], tx);
                srcAct[i] += got;
                pool += got;
            }
        }
        // Feed every demanding sink its fair grant from the pool.
        for (int j = 0; j < snk.size() && pool > 0; j++) {
            // Never inserts more than the pool holds, so if sources fell short, sinks later in the
            // list get less than their grant.
            if (demAlloc[j] > 0) {
                int amt = Math.min(demAlloc[j], pool);
                int ins = snk.get(j).handler().insert(amt, tx);
                snkAct[j] += ins;
                pool -= ins;
            }
        }
        // Residual fill: offer what is left to any sink of the requested role.
        for (int j = 0; j < snk.size() && pool > 0; j++) {
            // Pool remains only where sinks accepted less than their grant. It is offered whole to
            // every sink of the role, each taking whatever it now accepts.
            if (sinkBattery != null && sinkIsBattery[j] != sinkBattery) continue;
            int ins = snk.get(j).handler().insert(pool, tx);
            if (ins > 0) {
                snkAct[j] += ins;
                pool -= ins;
            }
        }
        // Still left over: give it back to the sources, non-battery sources first,
        // then batteries.
        for (int pass = 0; pass < 2 && pool > 0; pass++) {
            // Refunds go only to sources of this phase's role: non-battery sources in pass 0,
            // batteries in pass 1.
            for (int i = 0; i < src.size() && pool > 0; i++) {
                if (srcBattery != null && srcIsBattery[i] != srcBattery) {
                    continue;
                }
                if ((pass == 0) == srcIsBattery[i]) {
                    continue; // pass 0: non-batteries only; pass 1: batteries only
                }
                EnergyHandler s = src.get(i).handler();
                int back;
                // Batteries take energy back through refundUnusedExtract; every other source
                // through an ordinary insert.
                if (s instanceof BatteryEnergyHandler beh) {
                    back = beh.refundUnusedExtract(pool, tx);
                } else {
                    back = s.insert(pool, tx);
                }
                if (back > 0) {
                    // The pool mixes all sources, so a source can get back more than it gave; its
                    // count is clamped at 0.
                    srcAct[i] = Math.max(0, srcAct[i] - back);
                    pool -= back;
                }
            }
        }
    }

    /**
     * Keeps the refs' order, so index i lines up across srcBat, srcAct and the phase arrays.
     */
    private static List<LiveEndpoint> resolveAll(ServerLevel level, List<EndpointRef> refs) {
        List<LiveEndpoint> out = new ArrayList<>(refs.size());
        for (EndpointRef ref : refs) {
            EnergyHandler handler = resolve(level, ref);
            if (handler != null) {
                out.add(new LiveEndpoint(ref, handler));
            }
        }
        return out;
    }

    /**
     * Queried on the neighbour's face that touches the member, opposite the member's outgoing
     * direction.
     */
    private static EnergyHandler resolve(ServerLevel level, EndpointRef ref) {
        return level.getCapability(Capabilities.Energy.BLOCK, ref.neighborPos(), ref.direction().getOpposite());
    }

    // ── Fair allocator ──────────────────────────────────────────────────────

    private static int[] estimateSupply(List<LiveEndpoint> sources, int max) {
        int[] supply = new int[sources.size()];
        for (int i = 0; i < sources.size(); i++) {
            long a = sources.get(i).handler().getAmountAsLong();
            supply[i] = (int) Math.min(max, Math.max(0L, Math.min(a, Integer.MAX_VALUE)));
        }
        return supply;
    }

    private static int[] estimateDemand(List<LiveEndpoint> sinks, int max) {
        int[] room = new int[sinks.size()];
        for (int i = 0; i < sinks.size(); i++) {
            EnergyHandler h = sinks.get(i).handler();
            long free = h.getCapacityAsLong() - h.getAmountAsLong();
            room[i] = (int) Math.min(max, Math.max(0L, Math.min(free, Integer.MAX_VALUE)));
        }
        return room;
    }

    /**
     * A long accumulator holds n times Integer.MAX_VALUE without overflow.
     */
    private static long sum(int[] a) {
        long s = 0;
        for (int v : a) {
            s += v;
        }
        return s;
    }

    /**
     * Proportional split of a budget by capacity. If the total capacity fits in
     * the budget every endpoint gets its full capacity; otherwise the budget is
     * split proportionally to capacity, with the rounding leftover going to the
     * endpoints with the largest fractional part.
     */
    private static int[] fairAllocate(int[] capacity, int budget) {
        // The result sums to min(budget, total capacity), and no entry exceeds its capacity. A
        // non-positive budget, an empty array or a zero total gives all zeros.
        int n = capacity.length;
        int[] alloc = new int[n];
        if (budget <= 0 || n == 0) {
            return alloc;
        }
        long total = 0;
        for (int c : capacity) {
            total += c;
        }
        if (total <= 0) {
            return alloc;
        }
        if (total <= budget) {
            // Everybody fits: fill to capacity.
            System.arraycopy(capacity, 0, alloc, 0, n);
            return alloc;
        }
        // Proportional split by capacity, then leftover to the endpoints with the
        // largest fractional part (ties keep index order).
        double[] exact = new double[n];
        // Example: capacities [3, 3, 4], budget 5, total 10 give exact 1.5, 1.5, 2.0 and floors 1,
        // 1, 2 (sum 4); the leftover 1 goes to index 0 by the tie rule, giving [2, 1, 2].
        int sumFloor = 0;
        for (int i = 0; i < n; i++) {
            // Computed in double, so budget times capacity cannot overflow int.
            exact[i] = (double) budget * capacity[i] / total;
            alloc[i] = (int) Math.floor(exact[i]);
            sumFloor += alloc[i];
        }
        int leftover = budget - sumFloor;
        if (leftover > 0) {
            Integer[] idx = new Integer[n];
            for (int i = 0; i < n; i++) {
                idx[i] = i;
            }
            // Arrays.sort on objects is stable, which gives the index-order tie-break; the largest
            // fraction comes first.
            Arrays.sort(idx, (a, b) -> Double.compare(exact[b] - alloc[b], exact[a] - alloc[a]));
            for (int i : idx) {
                if (leftover <= 0) {
                    break;
                }
                if (alloc[i] < capacity[i]) {
                    alloc[i]++;
                    leftover--;
                }
            }
        }
        return alloc;
    }

    // ── Topology discovery ──────────────────────────────────────────────────

    private static NetworkTopology topologyFor(ServerLevel level, BlockPos origin) {
        BlockPos key = origin.immutable();
        // Created on first use per dimension; invalidation removes it again once it empties.
        Map<BlockPos, NetworkTopology> perDim = TOPOLOGY.computeIfAbsent(level.dimension(), d -> new HashMap<>());
        NetworkTopology cached = perDim.get(key);
        if (cached != null) {
            return cached;
        }
        NetworkTopology topo = discoverNetwork(level, origin);
        // Every member maps to the same instance, so lookups from any member hit the cache and
        // share lastProactiveTick.
        for (BlockPos member : topo.members) {
            perDim.put(member, topo);
        }
        // The empty topology is keyed only by the queried position.
        if (topo.members.isEmpty()) {
            perDim.put(key, topo); // cache the empty hit so a non-cable isn't re-probed every tick
        }
        return topo;
    }

    private static boolean isNetworkMember(Block block) {
        return block instanceof V2EnergyCableBlock || block instanceof EnergyRelayCableBlock;
    }

    private static NetworkTopology discoverNetwork(ServerLevel level, BlockPos origin) {
        // Only a cable or relay can start a network; any other block yields the empty topology.
        BlockState originState = level.getBlockState(origin);
        if (!isNetworkMember(originState.getBlock())) {
            return NetworkTopology.empty();
        }

        Set<BlockPos> members = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        members.add(origin.immutable());
        queue.add(origin.immutable());

        int minTier = Integer.MAX_VALUE;
        boolean sawCable = false;
        boolean containsRelay = false;

        // Breadth-first search over member blocks, following only faces flagged on the current
        // block; the neighbour's own flag is not checked.
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            BlockState state = level.getBlockState(pos);
            Block block = state.getBlock();

            if (block instanceof V2EnergyCableBlock cable) {
                sawCable = true;
                // Example: cables with maxIoPerTick 1000, 250 and 4000 on one network give cap
                // 250.
                minTier = Math.min(minTier, V2EnergyCableBlock.statsFor(cable).maxIoPerTick());
            } else if (block instanceof EnergyRelayCableBlock) {
                containsRelay = true;
            }

            for (Direction dir : Direction.values()) {
                if (!isFlaggedConnected(state, dir)) {
                    continue;
                }
                BlockPos neighborPos = pos.relative(dir);
                if (!isNetworkMember(level.getBlockState(neighborPos).getBlock())) {
                    continue;
                }
                // members doubles as the visited set; add returns false for a position already
                // queued.
                if (members.add(neighborPos.immutable())) {
                    queue.add(neighborPos.immutable());
                }
            }
        }

        // The cap is the lowest cable tier; relays alone carry nothing.
        int cap = sawCable ? minTier : 0;

        List<EndpointRef> sources = new ArrayList<>();
        List<EndpointRef> sinks = new ArrayList<>();
        // Identity-dedup by handler so two faces on the same block register once.
        Set<EnergyHandler> seenSources = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<EnergyHandler> seenSinks = Collections.newSetFromMap(new IdentityHashMap<>());

        // Second pass: each flagged face leading to a non-member that resolves to a handler
        // becomes a candidate endpoint.
        for (BlockPos pos : members) {
            BlockState state = level.getBlockState(pos);
            BlockEntity be = level.getBlockEntity(pos);
            for (Direction dir : Direction.values()) {
                if (!isFlaggedConnected(state, dir)) {
                    continue;
                }
                BlockPos neighborPos = pos.relative(dir);
                // A neighbour that is itself a member is not an endpoint.
                if (members.contains(neighborPos)) {
                    continue;
                }
                // Direct capability (a normal machine adjacent to the conduit).
                EnergyHandler handler = level.getCapability(Capabilities.Energy.BLOCK, neighborPos, dir.getOpposite());
                // Wind turbine fallback: when the touching block has no capability, the
                // controller's handler is used, and the endpoint records the controller's
                // position.
                BlockPos ownerPos = neighborPos;
                if (handler == null
                        && WindTurbineStructure.connectsToWindTurbine(level, pos, neighborPos, dir)) {
                    WindTurbineControllerBlockEntity controller =
                            WindTurbineStructure.findControllerAlong(level, pos, dir);
                    if (controller != null) {
                        ownerPos = controller.getBlockPos();
                        handler = level.getCapability(Capabilities.Energy.BLOCK, ownerPos, dir.getOpposite());
                    }
                }
                if (handler == null) {
                    continue;
                }
                // Per-face side mode decides whether the neighbour is a source, a sink or both.
                ConduitSideMode mode = be instanceof ConduitSideModeProvider provider
                        ? provider.getSideMode(dir)
                        : ConduitSideMode.AUTO;
                // One endpoint record may land in both lists; side mode and eligibility decide
                // each list separately.
                EndpointRef endpointRef = new EndpointRef(pos.immutable(), dir, ownerPos.immutable());
                // A machine touched through several faces or members is listed once per list,
                // under whichever face is reached first.
                if (mode.allowsPullFromNeighbor() && isSourceEligible(level, ownerPos)
                        && seenSources.add(handler)) {
                    sources.add(endpointRef);
                }
                if (mode.allowsPushToNeighbor() && isSinkEligible(level, ownerPos)
                        && seenSinks.add(handler)) {
                    sinks.add(endpointRef);
                }
            }
        }

        // Without any non-battery sink, batteries are not used as sources when a
        // non-battery source exists; they are only charged.
        boolean hasNonBatterySink = false;
        for (EndpointRef sink : sinks) {
            if (!(level.getBlockEntity(sink.neighborPos()) instanceof BatteryBlockEntity)) {
                hasNonBatterySink = true;
                break;
            }
        }
        if (!hasNonBatterySink && !sources.isEmpty()) {
            boolean hasNonBatterySource = false;
            for (EndpointRef source : sources) {
                if (!(level.getBlockEntity(source.neighborPos()) instanceof BatteryBlockEntity)) {
                    hasNonBatterySource = true;
                    break;
                }
            }
            // The list keeps only non-battery sources. Example: a generator plus two batteries,
            // with no other sink, leaves the generator as the only source and both batteries as
            // sinks.
            if (hasNonBatterySource) {
                List<EndpointRef> batteryOnly = new ArrayList<>(sources.size());
                for (EndpointRef source : sources) {
                    if (!(level.getBlockEntity(source.neighborPos()) instanceof BatteryBlockEntity)) {
                        batteryOnly.add(source);
                    }
                }
                sources = batteryOnly;
            }
        }

        // Relay sides are built only when a relay is present, at four searches per relay.
        Map<BlockPos, RelaySides> relaySides = containsRelay
                ? buildRelaySides(level, members)
                : Map.of();

        // Immutable copies: a cached topology never changes and is only replaced after
        // invalidation.
        return new NetworkTopology(Set.copyOf(members), cap, List.copyOf(sources), List.copyOf(sinks), relaySides);
    }

    /** For every relay: the members on each side of its axis, once through other
     *  relays and once stopping at them. */
    private static Map<BlockPos, RelaySides> buildRelaySides(ServerLevel level, Set<BlockPos> members) {
        Map<BlockPos, RelaySides> map = new HashMap<>();
        for (BlockPos pos : members) {
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof EnergyRelayCableBlock) || !state.hasProperty(EnergyRelayCableBlock.AXIS)) {
                continue;
            }
            Direction.Axis axis = state.getValue(EnergyRelayCableBlock.AXIS);
            Direction neg = negativeDirectionForAxis(axis);
            Direction posDir = positiveDirectionForAxis(axis);
            // The negative axis side is A and the positive side is B, matching endpointSide's -1
            // and 1.
            Set<BlockPos> sideA = localComponent(level, members, pos, neg, true);
            Set<BlockPos> sideB = localComponent(level, members, pos, posDir, true);
            Set<BlockPos> localA = localComponent(level, members, pos, neg, false);
            Set<BlockPos> localB = localComponent(level, members, pos, posDir, false);
            map.put(pos.immutable(), new RelaySides(sideA, sideB, localA, localB));
        }
        return map;
    }

    /** Whether the member's per-face connection flag is set. */
    private static boolean isFlaggedConnected(BlockState state, Direction dir) {
        // A block without the property counts as unconnected on that face.
        BooleanProperty property = SimpleNetworkConduitBlock.connectionProperty(dir);
        return state.hasProperty(property) && state.getValue(property);
    }

    /**
     * Whether the network may drain this neighbour. Laser drill energy connection
     * blocks and consuming machines are never sources.
     */
    private static boolean isSourceEligible(ServerLevel level, BlockPos pos) {
        // Checked on the block state first, so an energy connection block is excluded whether or
        // not it has a block entity.
        if (LaserDrillMultiblock.isEnergyConnectionBlock(level.getBlockState(pos))) {
            return false;
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) {
            return true; // capability with no block entity: trust it
        }
        return !(be instanceof TieredMachineBlockEntity)
                && !(be instanceof LithographyMachineBlockEntity)
                && !(be instanceof CableExtruderBlockEntity)
                && !(be instanceof TreeExtractorBlockEntity)
                && !(be instanceof LaserDrillControllerBlockEntity)
                && !(be instanceof EnergyMonitorBlockEntity);
    }

    /**
     * Whether the network may push to this neighbour. Only the source-only
     * producers are excluded.
     */
    private static boolean isSinkEligible(ServerLevel level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) {
            return true;
        }
        return !(be instanceof SolarTransformerBlockEntity)
                && !(be instanceof CreativeEnergyGeneratorBlockEntity);
    }

    /** Zero out the relay stats on every meter of a network, so a network that
     *  stopped carrying energy can't leave a stale reading. */
    private static void clearRelayStats(ServerLevel level, NetworkTopology net) {
        if (net.relaySides.isEmpty()) {
            return;
        }
        // Only positions holding an EnergyRelayCableBlockEntity are reset.
        for (BlockPos meter : net.relaySides.keySet()) {
            if (level.getBlockEntity(meter) instanceof EnergyRelayCableBlockEntity relay) {
                relay.reportFlow(0, 0);
            }
        }
    }

    /**
     * Report to every relay meter the flow passing it: for each side holding
     * sources, the delivery to sinks on the other side, limited by that side's
     * supply. The second value counts only sinks whose closest meter is this one,
     * or, for input-measuring meters, only sources on the meter's local sides.
     */
    private static void computeRelayStats(ServerLevel level, NetworkTopology net,
                                          List<LiveEndpoint> src, List<LiveEndpoint> snk,
                                          int[] srcAct, int[] snkAct) {
        if (net.relaySides.isEmpty()) {
            return;
        }
        // Computed once per pass and shared by all meters, since each lookup is a search over the
        // network.
        BlockPos[] closestMeter = new BlockPos[snk.size()];
        for (int j = 0; j < snk.size(); j++) {
            closestMeter[j] = closestMeterTo(level, net, snk.get(j).ref());
        }
        for (var entry : net.relaySides.entrySet()) {
            BlockPos meter = entry.getKey();
            if (!(level.getBlockEntity(meter) instanceof EnergyRelayCableBlockEntity relay)) {
                continue;
            }
            BlockState state = level.getBlockState(meter);
            Direction.Axis axis = state.hasProperty(EnergyRelayCableBlock.AXIS)
                    ? state.getValue(EnergyRelayCableBlock.AXIS) : null;
            Direction neg = axis == null ? null : negativeDirectionForAxis(axis);
            Direction pos = axis == null ? null : positiveDirectionForAxis(axis);
            RelaySides sides = entry.getValue();
            boolean sourcesLocalA = false;
            boolean sourcesLocalB = false;
            long otherA = 0;
            long otherB = 0;
            // Sources on neither side, such as one on a relay face across the axis, add to no
            // flow.
            for (int i = 0; i < src.size(); i++) {
                int side = endpointSide(src.get(i).ref(), meter,
                        sides.sideA, sides.sideB, neg, pos);
                if (side < 0) {
                    sourcesLocalA = true;
                    otherA += srcAct[i];
                } else if (side > 0) {
                    sourcesLocalB = true;
                    otherB += srcAct[i];
                }
            }
            // output credits sinks whose closest meter is this relay or any meter on the
            // downstream side; outputExclusive credits only sinks whose closest meter is this
            // relay.
            long output = 0;
            long outputExclusive = 0;
            if (sourcesLocalA) {
                // Flow from side-A sources to side-B sinks, capped by side A's actual extraction.
                // Example: 400 extracted on A, with B sinks taking 300 plus a consumer reporting
                // 200, gives 500, reported as 400.
                output += flowForDownstreamSide(level, snk, snkAct, closestMeter, meter,
                        sides.sideA, sides.sideB, neg, pos, 1, otherA, true);
                outputExclusive += flowForDownstreamSide(level, snk, snkAct, closestMeter, meter,
                        sides.sideA, sides.sideB, neg, pos, 1, otherA, false);
            }
            if (sourcesLocalB) {
                output += flowForDownstreamSide(level, snk, snkAct, closestMeter, meter,
                        sides.sideA, sides.sideB, neg, pos, -1, otherB, true);
                outputExclusive += flowForDownstreamSide(level, snk, snkAct, closestMeter, meter,
                        sides.sideA, sides.sideB, neg, pos, -1, otherB, false);
            }
            if (relay.isMeasureAsInput()) {
                // Input-measuring meters: the exclusive value counts only sources on
                // the local sides (bounded by other relays).
                long inputA = 0;
                long inputB = 0;
                sourcesLocalA = false;
                sourcesLocalB = false;
                for (int i = 0; i < src.size(); i++) {
                    int side = endpointSide(src.get(i).ref(), meter,
                            sides.localSideA, sides.localSideB, neg, pos);
                    if (side < 0) {
                        sourcesLocalA = true;
                        inputA += srcAct[i];
                    } else if (side > 0) {
                        sourcesLocalB = true;
                        inputB += srcAct[i];
                    }
                }
                // Replaces the exclusive value computed above; output is left as it was.
                outputExclusive = 0;
                if (sourcesLocalA) {
                    outputExclusive += flowForDownstreamSide(level, snk, snkAct, closestMeter, meter,
                            sides.sideA, sides.sideB, neg, pos, 1, inputA, true);
                }
                if (sourcesLocalB) {
                    outputExclusive += flowForDownstreamSide(level, snk, snkAct, closestMeter, meter,
                            sides.sideA, sides.sideB, neg, pos, -1, inputB, true);
                }
            }
            // Both values are clamped to [0, Integer.MAX_VALUE] before reporting.
            relay.reportFlow(
                    (int) Math.min(Integer.MAX_VALUE, Math.max(0L, output)),
                    (int) Math.min(Integer.MAX_VALUE, Math.max(0L, outputExclusive)));
        }
    }

    private static long flowForDownstreamSide(ServerLevel level, List<LiveEndpoint> snk,
                                              int[] snkAct, BlockPos[] closestMeter, BlockPos relay,
                                              Set<BlockPos> relaySideA, Set<BlockPos> relaySideB,
                                              @Nullable Direction neg, @Nullable Direction pos, int downstream,
                                              long supply, boolean allLocalMeters) {
        // Sum over the sinks on the downstream side whose closest meter is this
        // relay (or, with allLocalMeters, any meter on the downstream side): a
        // consumer counts what it reports as consumed, any other sink what was
        // actually inserted. The result is clamped to the supply.
        long downDelivered = 0;
        long downConsumer = 0;
        // downstream -1 selects side A's members; 1 selects side B's.
        Set<BlockPos> downMembers = downstream < 0 ? relaySideA : relaySideB;
        for (int j = 0; j < snk.size(); j++) {
            int side = endpointSide(snk.get(j).ref(), relay, relaySideA, relaySideB, neg, pos);
            if (side != downstream) {
                continue;
            }
            BlockPos owner = closestMeter[j];
            // A sink with no reachable meter (null) is never counted.
            boolean local = allLocalMeters
                    ? owner != null && (owner.equals(relay) || downMembers.contains(owner))
                    : owner != null && owner.equals(relay);
            if (!local) {
                continue;
            }
            // A positive reported consumption replaces this sink's inserted amount; zero falls
            // back to snkAct.
            int consumed = sinkConsumerAmount(level, snk.get(j).ref());
            if (consumed > 0) {
                downConsumer += consumed;
            } else {
                downDelivered += snkAct[j]; // pure pass-through: what actually arrived
            }
        }
        // Sinks can report more than the upstream side supplied; min with supply keeps the reading
        // within it.
        long flow = downDelivered + downConsumer;
        return Math.min(supply, flow);
    }

    /** The meter a sink belongs to: BFS over the network's members from the sink
     *  endpoint; the nearest relay wins, ties toward the lowest position. */
    @Nullable
    private static BlockPos closestMeterTo(ServerLevel level, NetworkTopology net, EndpointRef ref) {
        // Networks without relays have no meters.
        if (net.relaySides.isEmpty()) {
            return null;
        }
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Map<BlockPos, Integer> dist = new HashMap<>();
        // Multi-source search seeded at distance 0 from the member the endpoint hangs on and from
        // every member touching the neighbour block.
        considerSeed(net, ref.memberPos(), queue, dist);
        for (Direction seedDir : Direction.values()) {
            considerSeed(net, ref.neighborPos().relative(seedDir), queue, dist);
        }
        if (queue.isEmpty()) {
            return null;
        }
        BlockPos best = null;
        int bestDist = Integer.MAX_VALUE;
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            int d = dist.getOrDefault(p, Integer.MAX_VALUE);
            // Positions come off the queue in non-decreasing distance, so anything farther than
            // the best found cannot win.
            if (d > bestDist) {
                continue;
            }
            // At equal distance the lowest BlockPos by compareTo wins, so the result does not
            // depend on queue order.
            if (net.relaySides.containsKey(p)
                    && (d < bestDist || (d == bestDist && (best == null || p.compareTo(best) < 0)))) {
                best = p.immutable();
                bestDist = d;
            }
            BlockState s = level.getBlockState(p);
            for (Direction dir : Direction.values()) {
                if (!isFlaggedConnected(s, dir)) {
                    continue;
                }
                BlockPos next = p.relative(dir).immutable();
                if (net.members.contains(next) && !dist.containsKey(next)) {
                    dist.put(next, d + 1);
                    queue.add(next);
                }
            }
        }
        return best;
    }

    private static void considerSeed(NetworkTopology net, BlockPos p,
                                     ArrayDeque<BlockPos> queue, Map<BlockPos, Integer> dist) {
        // Frozen so dist and queue hold immutable keys.
        p = p.immutable();
        if (net.members.contains(p) && !dist.containsKey(p)) {
            dist.put(p, 0);
            queue.add(p);
        }
    }

    /** The sink endpoint's consumer reporter, or null. Looks up the block entity
     *  at the endpoint first, then the laser drill multiblock's origin. */
    @Nullable
    private static EnergyConsumerReporter resolveConsumerReporter(ServerLevel level, EndpointRef ref) {
        // Falls back to the laser drill origin when the neighbour position has no block entity.
        BlockEntity be = level.getBlockEntity(ref.neighborPos());
        if (be == null) {
            be = LaserDrillMultiblock.getOriginBlockEntity(level, ref.neighborPos());
        }
        return be instanceof EnergyConsumerReporter r ? r : null;
    }

    /** Energy this sink reports as consumed, or 0 when it has no consumer reporter;
     *  {@code 0} means it is treated as pass-through. */
    private static int sinkConsumerAmount(ServerLevel level, EndpointRef ref) {
        EnergyConsumerReporter r = resolveConsumerReporter(level, ref);
        return r == null ? 0 : Math.max(0, r.energyConsumedForMeter());
    }

    /** Which of the relay's two sides an endpoint lies on (-1 = A, 1 = B, 0 = neither).
     *  An endpoint on the relay itself goes by the face's direction along the axis. */
    private static int endpointSide(EndpointRef ref, BlockPos relay,
                                    Set<BlockPos> sideA, Set<BlockPos> sideB,
                                    @Nullable Direction neg, @Nullable Direction pos) {
        // On the relay itself only faces along its axis count; a face across the axis gives 0.
        if (ref.memberPos().equals(relay)) {
            if (neg != null && ref.direction() == neg) return -1;
            if (pos != null && ref.direction() == pos) return 1;
            return 0;
        }
        if (sideA.contains(ref.memberPos())) return -1;
        if (sideB.contains(ref.memberPos())) return 1;
        return 0;
    }

    private static Direction negativeDirectionForAxis(Direction.Axis axis) {
        return switch (axis) {
            case X -> Direction.WEST;
            case Y -> Direction.DOWN;
            case Z -> Direction.NORTH;
        };
    }

    private static Direction positiveDirectionForAxis(Direction.Axis axis) {
        return switch (axis) {
            case X -> Direction.EAST;
            case Y -> Direction.UP;
            case Z -> Direction.SOUTH;
        };
    }

    /** BFS through the network from the member next to a relay in
     *  {@code startDir}, never stepping back through the cut relay. Unless
     *  {@code includeRelays} is set, other relays are not entered. */
    private static Set<BlockPos> localComponent(ServerLevel level, Set<BlockPos> members,
                                                BlockPos cut, Direction startDir,
                                                boolean includeRelays) {
        Set<BlockPos> visited = new HashSet<>();
        // Starts one step from the relay. Returns empty if that block is not a member, or is a
        // relay while relays are excluded.
        BlockPos start = cut.relative(startDir);
        if (!members.contains(start)
                || (!includeRelays && level.getBlockState(start).getBlock() instanceof EnergyRelayCableBlock)) {
            return visited;
        }
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        visited.add(start.immutable());
        queue.add(start.immutable());
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            BlockState s = level.getBlockState(p);
            for (Direction dir : Direction.values()) {
                if (!isFlaggedConnected(s, dir)) {
                    continue;
                }
                BlockPos next = p.relative(dir);
                // Never steps back through the cut relay. If the network loops around the relay,
                // both sides reach the same members.
                if (next.equals(cut) || !members.contains(next)) {
                    continue;
                }
                if (!visited.add(next.immutable())) {
                    continue;
                }
                if (!includeRelays && level.getBlockState(next).getBlock() instanceof EnergyRelayCableBlock) {
                    visited.remove(next.immutable()); // other relays bound the local side
                    continue;
                }
                queue.add(next.immutable());
            }
        }
        return visited;
    }
}
