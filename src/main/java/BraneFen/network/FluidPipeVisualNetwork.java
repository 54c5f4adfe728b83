/*
 * Keeps the visual fluid state of a connected group of pipes in step with what feeds it, on the
 * server only. refreshComponent floods out from one pipe to gather its connected group, probes
 * neighbouring fluid handlers with a simulated extraction to find a supply, reads the group's
 * current visual phases, and then starts a fill wave, marks everything full, corrects the fluid,
 * starts a drain wave or clears. The waves use a breadth-first search from a chosen entry pipe, so
 * each pipe gets a depth and an in/out direction. Any change is synced to clients and adjacent
 * connections are refreshed, while a per-thread flag blocks nested refreshes.
 */
package BraneFen.network;

import BraneFen.world.block.SimpleNetworkConduitBlock;
import BraneFen.world.block.V2FluidPipeBlock;
import BraneFen.world.blockentity.FluidPipeBlockEntity;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public final class FluidPipeVisualNetwork {
    /**
     * Set only while refreshComponent is running on this thread, so a nested call on the same
     * thread returns at once instead of recursing; isRefreshing exposes it to other code.
     */
    private static final ThreadLocal<Boolean> REFRESHING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private FluidPipeVisualNetwork() {
    }

    public static boolean isRefreshing() {
        return Boolean.TRUE.equals(REFRESHING.get());
    }

    /**
     * Mutation is allowed only on a server-side level whose server exists and is still running;
     * otherwise every refresh is a no-op.
     */
    public static boolean canMutateNetwork(ServerLevel level) {
        if (level.isClientSide()) {
            return false;
        }
        MinecraftServer server = level.getServer();
        return server != null && server.isRunning();
    }

    public static void refreshComponent(ServerLevel level, BlockPos origin) {
        refreshComponent(level, origin, null);
    }

    /**
     * The hint is used only when no neighbouring handler yields extractable fluid, so a real
     * adjacent supply always wins over it.
     */
    public static void refreshComponent(ServerLevel level, BlockPos origin, @Nullable FluidStack hint) {
        if (!canMutateNetwork(level)) {
            return;
        }
        if (REFRESHING.get()) {
            return;
        }
        REFRESHING.set(true);
        try {
            // Empty when the origin is not a V2 fluid pipe, and then nothing is touched.
            Set<BlockPos> component = collectComponent(level, origin);
            if (component.isEmpty()) {
                return;
            }

            FluidStack supply = findSupplyFluid(level, component);
            if ((supply == null || supply.isEmpty()) && hint != null && !hint.isEmpty()) {
                supply = hint;
            }

            boolean hasSupply = supply != null && !supply.isEmpty();
            boolean filling = componentHasPhase(level, component, FluidPipeBlockEntity.PipeVisualPhase.FILLING);
            boolean draining = componentHasPhase(level, component, FluidPipeBlockEntity.PipeVisualPhase.DRAINING);
            boolean full = componentAllPhase(level, component, FluidPipeBlockEntity.PipeVisualPhase.FULL);
            // Any in-progress or full phase counts as already holding fluid, even if no pipe
            // reports stored fluid.
            boolean hadFluid = componentHasStoredFluid(level, component) || full || draining || filling;

            boolean changed = false;
            // With supply: a drain is reversed into a new fill wave; a dry group that is not
            // filling starts a fill wave; a wet group that is neither filling nor all full snaps
            // straight to full; an all-full group only has its fluid corrected; a group already
            // filling is left alone. Example: a source placed next to an empty run gives hadFluid
            // false and filling false, so a fill wave starts.
            if (hasSupply) {
                if (draining) {
                    changed |= startFillAnimation(level, component, supply);
                } else if (!hadFluid && !filling) {
                    changed |= startFillAnimation(level, component, supply);
                } else if (!filling && !full) {
                    changed |= setComponentFull(level, component, supply);
                } else if (full) {
                    changed |= ensureComponentFluid(level, component, supply);
                }
            } else {
                // Without supply, a dry group is cleared, and a group that is filling or still
                // holds fluid drains. Example: removing the tank during a fill sets filling true,
                // so the else branch drains with the stored fluid.
                if (!filling && (!hadFluid || draining)) {
                    // A drain already in progress is left to finish on its own.
                    if (!hadFluid) {
                        changed |= clearComponent(level, component);
                    }
                } else {
                    FluidStack drainFluid = findDrainFluid(level, component);
                    if (!drainFluid.isEmpty()) {
                        changed |= startDrainAnimation(level, component, drainFluid);
                    } else {
                        changed |= clearComponent(level, component);
                    }
                }
            }
            // Clients and neighbours are updated only on a real change, so a refresh that finds
            // everything already correct sends nothing.
            if (changed) {
                syncComponentToClients(level, component);
                reconnectComponentConnections(level, component);
            }
        } finally {
            // Reset in finally so an exception cannot leave this thread permanently blocked from
            // refreshing.
            REFRESHING.set(false);
        }
    }

    private static void reconnectComponentConnections(ServerLevel level, Set<BlockPos> component) {
        for (BlockPos pos : component) {
            FluidPipeBlockEntity.refreshAdjacentConnections(level, pos);
        }
    }

    /**
     * Falls back to an instant full group when no pipe touches extractable fluid, for example when
     * the supply came only from the hint. Depth is counted from the entry pipe, so a straight run
     * of four pipes gets depths 0 to 3 and maxDepth 3. Every pipe receives the same start tick so
     * it can time its part of the wave from its depth. The method reports a change even if no pipe
     * entity was found.
     */
    private static boolean startFillAnimation(ServerLevel level, Set<BlockPos> component, FluidStack fluid) {
        SourceEntry entry = findSourceEntry(level, component);
        if (entry == null) {
            return setComponentFull(level, component, fluid);
        }
        Map<BlockPos, BlockPos> parent = bfsParents(level, component, entry.pipePos());
        Map<BlockPos, Integer> depth = bfsDepth(parent, entry.pipePos());
        int maxDepth = depth.values().stream().mapToInt(Integer::intValue).max().orElse(0);
        long startTick = level.getGameTime();

        // Anchors are set before the wave so that only the entry pipe records the source face.
        applySourceAnchors(level, component, entry);

        for (BlockPos pos : component) {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof FluidPipeBlockEntity pipe)) {
                continue;
            }
            // Pipes the search did not reach get depth 0 and the default north/south flow from
            // flowDirections.
            int d = depth.getOrDefault(pos, 0);
            Direction[] flow = flowDirections(pos, parent, entry);
            pipe.beginVisualFillWave(fluid, d, maxDepth, startTick, flow[0], flow[1]);
        }
        return true;
    }

    private static boolean startDrainAnimation(ServerLevel level, Set<BlockPos> component, FluidStack fluid) {
        // If no origin can be found at all, the group is cleared instead of animated.
        SourceEntry entry = findDrainOrigin(level, component);
        if (entry == null) {
            return clearComponent(level, component);
        }
        Map<BlockPos, BlockPos> parent = bfsParents(level, component, entry.pipePos());
        Map<BlockPos, Integer> depth = bfsDepth(parent, entry.pipePos());
        int maxDepth = depth.values().stream().mapToInt(Integer::intValue).max().orElse(0);
        long startTick = level.getGameTime();
        for (BlockPos pos : component) {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof FluidPipeBlockEntity pipe)) {
                continue;
            }
            int d = depth.getOrDefault(pos, 0);
            Direction[] flow = flowDirections(pos, parent, entry);
            pipe.beginVisualDrainWave(fluid, d, maxDepth, startTick, flow[0], flow[1]);
        }
        return true;
    }

    /**
     * Only pipes that are not FULL, are empty, or hold a different fluid are re-marked, so the
     * result tells the caller whether any pipe actually changed.
     */
    private static boolean setComponentFull(ServerLevel level, Set<BlockPos> component, FluidStack fluid) {
        SourceEntry entry = findSourceEntry(level, component);
        if (entry != null) {
            applySourceAnchors(level, component, entry);
        }
        boolean changed = false;
        for (BlockPos pos : component) {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof FluidPipeBlockEntity pipe)) {
                continue;
            }
            if (pipe.getVisualPhase() != FluidPipeBlockEntity.PipeVisualPhase.FULL
                    || pipe.getStoredPipeFluid().isEmpty()
                    || !FluidStack.isSameFluidSameComponents(pipe.getStoredPipeFluid(), fluid)) {
                pipe.markVisualFull(fluid);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Leaves at most one anchor in the group: the entry pipe gets the face toward the source and
     * every other pipe has its anchor cleared.
     */
    private static void applySourceAnchors(ServerLevel level, Set<BlockPos> component, SourceEntry entry) {
        for (BlockPos pos : component) {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof FluidPipeBlockEntity pipe)) {
                continue;
            }
            if (pos.equals(entry.pipePos())) {
                pipe.setNetworkSourceAnchor(entry.towardSource());
            } else {
                pipe.clearNetworkSourceAnchor();
            }
        }
    }

    /**
     * Phases are not checked here; each pipe whose stored fluid differs from the supply (including
     * an empty one) is re-marked full with it.
     */
    private static boolean ensureComponentFluid(ServerLevel level, Set<BlockPos> component, FluidStack fluid) {
        boolean changed = false;
        for (BlockPos pos : component) {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof FluidPipeBlockEntity pipe)) {
                continue;
            }
            if (!FluidStack.isSameFluidSameComponents(pipe.getStoredPipeFluid(), fluid)) {
                pipe.markVisualFull(fluid);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Reports a change if clearVisualFluid returned true for at least one position.
     */
    private static boolean clearComponent(ServerLevel level, Set<BlockPos> component) {
        boolean changed = false;
        for (BlockPos pos : component) {
            if (FluidPipeBlockEntity.clearVisualFluid(level, pos, false)) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Returns {in, out}. The entry pipe takes fluid in from its source face and sends it out of
     * the opposite face. Any other pipe flows away from its parent: with the parent at (0,0,0) and
     * the pipe at (1,0,0), out is EAST and in is WEST. A pipe with no parent gets the fixed pair
     * NORTH, SOUTH.
     */
    private static Direction[] flowDirections(BlockPos pos, Map<BlockPos, BlockPos> parent, SourceEntry entry) {
        if (pos.equals(entry.pipePos())) {
            return new Direction[]{entry.towardSource(), entry.towardSource().getOpposite()};
        }
        BlockPos p = parent.get(pos);
        if (p == null) {
            return new Direction[]{Direction.NORTH, Direction.SOUTH};
        }
        Direction flowOut = directionBetween(p, pos);
        return new Direction[]{flowOut.getOpposite(), flowOut};
    }

    /**
     * A pipe position together with the face of that pipe that points toward its fluid source.
     */
    private record SourceEntry(BlockPos pipePos, Direction towardSource) {
    }

    /**
     * Returns the first pipe and face, in set iteration order, whose non-pipe neighbour yields
     * extractable fluid; with several sources the choice is not tied to position.
     */
    @Nullable
    private static SourceEntry findSourceEntry(ServerLevel level, Set<BlockPos> component) {
        for (BlockPos pos : component) {
            for (Direction direction : Direction.values()) {
                FluidStack sample = sampleExtractableFluid(level, pos, direction);
                if (sample != null && !sample.isEmpty()) {
                    return new SourceEntry(pos, direction);
                }
            }
        }
        return null;
    }

    /**
     * Tries the following in order: an existing source anchor, a neighbour that yields fluid, any
     * non-pipe neighbour exposing a fluid handler with at least one slot, and finally any face
     * leading outside the group to a non-pipe block. Returns null only when every face of every
     * pipe leads to a pipe or to another member of the group.
     */
    @Nullable
    private static SourceEntry findDrainOrigin(ServerLevel level, Set<BlockPos> component) {
        for (BlockPos pos : component) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof FluidPipeBlockEntity pipe && pipe.isNetworkSourceAnchor()) {
                return new SourceEntry(pos, pipe.getNetworkSourceFace());
            }
        }
        SourceEntry fromFluid = findSourceEntry(level, component);
        if (fromFluid != null) {
            return fromFluid;
        }
        for (BlockPos pos : component) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = pos.relative(direction);
                if (component.contains(neighbor)
                        || level.getBlockState(neighbor).getBlock() instanceof V2FluidPipeBlock) {
                    continue;
                }
                ResourceHandler<FluidResource> handler = level.getCapability(
                        Capabilities.Fluid.BLOCK, neighbor, direction.getOpposite());
                if (handler != null && handler.size() > 0) {
                    return new SourceEntry(pos, direction);
                }
            }
        }
        for (BlockPos pos : component) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = pos.relative(direction);
                if (component.contains(neighbor)
                        || level.getBlockState(neighbor).getBlock() instanceof V2FluidPipeBlock) {
                    continue;
                }
                return new SourceEntry(pos, direction);
            }
        }
        return null;
    }

    /**
     * Returns the first non-empty stored fluid found, so a group holding mixed fluids drains with
     * whichever is met first.
     */
    private static FluidStack findDrainFluid(ServerLevel level, Set<BlockPos> component) {
        for (BlockPos pos : component) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof FluidPipeBlockEntity pipe && !pipe.getStoredPipeFluid().isEmpty()) {
                return pipe.getStoredPipeFluid();
            }
        }
        return FluidStack.EMPTY;
    }

    /**
     * The origin maps to itself as a root marker. A neighbour is linked only if this pipe's
     * connection property for that face is set, the neighbour is in the group, the neighbour is
     * not yet linked, and canPipesConnect accepts the pair. Members reached by none of these links
     * have no entry in the map.
     */
    private static Map<BlockPos, BlockPos> bfsParents(ServerLevel level, Set<BlockPos> component, BlockPos origin) {
        Map<BlockPos, BlockPos> parent = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        parent.put(origin, origin);
        queue.add(origin);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.removeFirst();
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof V2FluidPipeBlock)) {
                continue;
            }
            for (Direction direction : Direction.values()) {
                if (!state.getValue(SimpleNetworkConduitBlock.connectionProperty(direction))) {
                    continue;
                }
                BlockPos next = pos.relative(direction);
                if (component.contains(next)
                        && !parent.containsKey(next)
                        && FluidPipeBlockEntity.canPipesConnect(level, pos, next)) {
                    parent.put(next, pos);
                    queue.addLast(next);
                }
            }
        }
        return parent;
    }

    /**
     * Depth is found by walking parent links back to the origin. For a chain origin ← B ← C, C
     * steps to B and then to the origin, giving 2. The walk stops at 128 steps, so deeper pipes
     * are capped at 128, and it also stops at a missing or self-linked parent.
     */
    private static Map<BlockPos, Integer> bfsDepth(Map<BlockPos, BlockPos> parent, BlockPos origin) {
        Map<BlockPos, Integer> depth = new HashMap<>();
        depth.put(origin, 0);
        for (BlockPos pos : parent.keySet()) {
            if (pos.equals(origin)) {
                continue;
            }
            int d = 0;
            BlockPos cur = pos;
            while (!cur.equals(origin) && d < 128) {
                BlockPos p = parent.get(cur);
                if (p == null || p.equals(cur)) {
                    break;
                }
                cur = p;
                d++;
            }
            depth.put(pos, d);
        }
        return depth;
    }

    /**
     * Meant for adjacent positions; any offset that is not a unit step along one axis falls back
     * to NORTH.
     */
    private static Direction directionBetween(BlockPos from, BlockPos to) {
        int dx = to.getX() - from.getX();
        int dy = to.getY() - from.getY();
        int dz = to.getZ() - from.getZ();
        for (Direction direction : Direction.values()) {
            if (direction.getStepX() == dx
                    && direction.getStepY() == dy
                    && direction.getStepZ() == dz) {
                return direction;
            }
        }
        return Direction.NORTH;
    }

    private static void syncComponentToClients(ServerLevel level, Set<BlockPos> component) {
        for (BlockPos pos : component) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof FluidPipeBlockEntity pipe) {
                pipe.syncVisualToClient();
            }
        }
    }

    /**
     * True as soon as any pipe in the group is in the given phase.
     */
    private static boolean componentHasPhase(ServerLevel level, Set<BlockPos> component,
            FluidPipeBlockEntity.PipeVisualPhase phase) {
        for (BlockPos pos : component) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof FluidPipeBlockEntity pipe && pipe.getVisualPhase() == phase) {
                return true;
            }
        }
        return false;
    }

    /**
     * False for an empty group, and false if any position lacks a pipe block entity or is in a
     * different phase.
     */
    private static boolean componentAllPhase(ServerLevel level, Set<BlockPos> component,
            FluidPipeBlockEntity.PipeVisualPhase phase) {
        if (component.isEmpty()) {
            return false;
        }
        for (BlockPos pos : component) {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof FluidPipeBlockEntity pipe) || pipe.getVisualPhase() != phase) {
                return false;
            }
        }
        return true;
    }

    /**
     * Flood fill that follows the same rules as bfsParents, except membership in the group: a
     * neighbour is added only when this pipe's connection property for that face is set, the
     * neighbour is a V2 fluid pipe, and canPipesConnect accepts the pair. The seen set keeps each
     * position from being queued twice.
     */
    private static Set<BlockPos> collectComponent(ServerLevel level, BlockPos origin) {
        Set<BlockPos> seen = new HashSet<>();
        if (!(level.getBlockState(origin).getBlock() instanceof V2FluidPipeBlock)) {
            return seen;
        }
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(origin);
        seen.add(origin);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.removeFirst();
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof V2FluidPipeBlock)) {
                continue;
            }
            for (Direction direction : Direction.values()) {
                if (!state.getValue(SimpleNetworkConduitBlock.connectionProperty(direction))) {
                    continue;
                }
                BlockPos next = pos.relative(direction);
                if (seen.contains(next)) {
                    continue;
                }
                if (level.getBlockState(next).getBlock() instanceof V2FluidPipeBlock
                        && FluidPipeBlockEntity.canPipesConnect(level, pos, next)) {
                    seen.add(next);
                    queue.addLast(next);
                }
            }
        }
        return seen;
    }

    /**
     * Keeps the first sample found. When a later sample is a different fluid or has different
     * components, the scan stops and the first sample is returned. Null means no neighbour yielded
     * anything.
     */
    @Nullable
    private static FluidStack findSupplyFluid(ServerLevel level, Set<BlockPos> component) {
        FluidStack found = null;
        for (BlockPos pos : component) {
            for (Direction direction : Direction.values()) {
                FluidStack sample = sampleExtractableFluid(level, pos, direction);
                if (sample == null || sample.isEmpty()) {
                    continue;
                }
                if (found == null) {
                    found = sample;
                } else if (!FluidStack.isSameFluidSameComponents(found, sample)) {
                    return found;
                }
            }
        }
        return found;
    }

    private static boolean componentHasStoredFluid(ServerLevel level, Set<BlockPos> component) {
        for (BlockPos pos : component) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof FluidPipeBlockEntity pipe && pipe.hasStoredPipeFluid()) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static FluidStack sampleExtractableFluid(ServerLevel level, BlockPos pipePos, Direction towardNeighbor) {
        BlockPos neighborPos = pipePos.relative(towardNeighbor);
        if (level.getBlockState(neighborPos).getBlock() instanceof V2FluidPipeBlock) {
            return null;
        }
        ResourceHandler<FluidResource> handler = level.getCapability(
                Capabilities.Fluid.BLOCK, neighborPos, towardNeighbor.getOpposite());
        if (handler == null || handler.size() <= 0) {
            return null;
        }
        FluidResource resource = handler.getResource(0);
        if (resource.isEmpty() || handler.getAmountAsInt(0) <= 0) {
            return null;
        }
        // Simulated extraction: the transaction is never committed, so nothing is removed.
        try (Transaction tx = openProbeTransaction()) {
            // Asks for 1 unit of the slot's own resource; a handler that reports contents but
            // refuses extraction is treated as no supply.
            int extracted = handler.extract(0, resource, 1, tx);
            if (extracted <= 0) {
                return null;
            }
            return resource.toStack(Math.min(extracted, 1000));
        }
    }

    /**
     * Nests under a transaction already open on this thread rather than always opening a root, so
     * the probe works whether or not the caller is inside a transaction.
     */
    private static Transaction openProbeTransaction() {
        TransactionContext parent = Transaction.getCurrentOpenedTransaction();
        if (parent != null) {
            return Transaction.open(parent);
        }
        return Transaction.openRoot();
    }
}
