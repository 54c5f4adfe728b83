/*
 * Server-side state for one fluid pipe segment that passes fluid between neighbouring fluid
 * handlers without holding any volume itself, and that decides which pipes may join based on the
 * single fluid type each segment is tagged with. Fluid comes in two ways: serverTick pulls from a
 * neighbour through tryPullThrough, or another block inserts into a per-face
 * PipeFluidCapabilityView, which forwards it straight into the best output face. Both paths end in
 * onTransferCompleted, which sets the cooldown, the pull suppression and a growing transfer boost.
 * Static placement helpers read FluidPipePlacement state to choose a fluid for a newly placed
 * segment and to cut links that would join different fluids. Visual phase fields run a fill or
 * drain animation on the server and reach clients through the update tag.
 */
package BraneFen.world.blockentity;

import BraneFen.network.FluidPipeVisualNetwork;
import BraneFen.registry.ModBlockEntities;
import BraneFen.world.block.SimpleNetworkConduitBlock;
import BraneFen.world.block.V2FluidPipeBlock;
import BraneFen.world.menu.PipeFaceFilterMenu;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Implements the conduit side-mode, connection-lock and face-filter holder interfaces over three
 * six-element arrays plus a lock set, all indexed by Direction.ordinal(). On the server, each
 * setter marks the entity dirty, syncs it and drops cached capabilities.
 */
public class FluidPipeBlockEntity extends BlockEntity implements
    TickingBlockEntity,
    ConduitSideModeProvider,
    ConduitSideModeHolder,
    ConduitConnectionHolder,
    ConduitFaceFilterHolder {
    /**
     * Ticks a pipe waits after a completed transfer before it may move fluid again. serverTick
     * decrements the counter once per tick and pulls only when it reaches 0, so a pipe that pulls
     * in tick N next pulls in tick N+2.
     */
    public static final int TRANSIT_TICKS = 2;
    /**
     * Ticks during which the face that just received fluid is skipped as a pull source, so the
     * same fluid is not drawn straight back from that face.
     */
    private static final int SUPPRESS_PULL_TICKS = 2;
    /**
     * Upper bound of transferBoost. A pipe with 10 mB per unit moves at most 64 * 10 = 640 mB per
     * transfer.
     */
    private static final int MAX_TRANSFER_BOOST = 64;
    /**
     * Per-thread count of nested capability insert or probe calls that are currently running
     * through pipes. It is raised around each target.insert, so a chain of pipes inserting into
     * each other can see how deep it is.
     */
    private static final ThreadLocal<Integer> CAPABILITY_FLUID_INSERT_PROBE_DEPTH = ThreadLocal.withInitial(() -> 0);
    /**
     * Once the probe depth reaches this value, forwardFromFace and canFluidInsert return 0 or
     * false instead of descending further. This bounds the recursion along long pipe chains or
     * loops.
     */
    private static final int MAX_FLUID_CAPABILITY_PROBE_DEPTH = 8;

    /**
     * mB moved per boost unit, taken from the pipe block type.
     */
    private final int mbPerBoostUnit;
    /**
     * One capability view per face, built in the constructor with that face as its insert face and
     * returned by getFluidAccessForSide.
     */
    private final FluidStacksResourceHandler[] sideFluidAccess = new FluidStacksResourceHandler[6];
    /**
     * Per-face pull and push behaviour. Every face starts as AUTO and is restored from
     * "PipeMode<ordinal>".
     */
    private final ConduitSideMode[] sideModes = new ConduitSideMode[6];
    private final ConduitConnectionLocks connectionLocks = new ConduitConnectionLocks();
    private final ConduitFaceFilter[] faceFilters = new ConduitFaceFilter[6];
    /**
     * View used when a capability is asked for without a side. It tries every face as the entry
     * face.
     */
    private final FluidStacksResourceHandler nullContextFluidAccess;

    /**
     * Fluid handler shown to neighbours. It always reports one empty slot with amount 0 and
     * refuses extraction, so the pipe never stores volume. An insert is forwarded at once through
     * forwardFromFace into a neighbour on another face, within the caller's transaction.
     */
    private final class PipeFluidCapabilityView extends FluidStacksResourceHandler {
        @Nullable
        private final Direction insertFace;

        /**
         * Capacity and size passed to the superclass are not used for storage, because every
         * accessor below is overridden.
         */
        PipeFluidCapabilityView(@Nullable Direction insertFace) {
            super(1, Integer.MAX_VALUE);
            this.insertFace = insertFace;
        }

        @Override
        public int size() {
            return 1;
        }

        @Override
        public FluidResource getResource(int slot) {
            return FluidResource.EMPTY;
        }

        @Override
        public long getAmountAsLong(int index) {
            return 0L;
        }

        /**
         * Reports the pipe's current per-transfer amount as capacity when the entry face, or for
         * the side-less view any face, allows pulling. Otherwise it reports 0, so a caller
         * measuring free space sees room only for one transfer.
         */
        @Override
        public long getCapacityAsLong(int index, FluidResource resource) {
            if (resource.isEmpty()) {
                return 0L;
            }
            // The sided view asks only about its own face. Whether fluid can really leave is
            // decided later, in forwardFromFace.
            if (insertFace != null) {
                return FluidPipeBlockEntity.this.allowsPullFrom(insertFace)
                    ? FluidPipeBlockEntity.this.transferAmountFor(resource)
                    : 0L;
            }
            // The side-less view reports capacity as soon as one face allows pulling, even if that
            // face has nowhere to send the fluid.
            for (Direction d : Direction.values()) {
                if (FluidPipeBlockEntity.this.allowsPullFrom(d)) {
                    return FluidPipeBlockEntity.this.transferAmountFor(resource);
                }
            }
            return 0L;
        }

        /**
         * Only slot 0 with a non-empty resource and a positive amount is forwarded. The return
         * value is what the downstream handler accepted within tx.
         */
        @Override
        public int insert(int slot, FluidResource resource, int amount, TransactionContext tx) {
            if (slot != 0 || resource.isEmpty() || amount <= 0) {
                return 0;
            }
            if (insertFace != null) {
                return FluidPipeBlockEntity.this.forwardFromFace(insertFace, resource, amount, tx);
            }
            // The side-less view tries faces in Direction.values() order and returns the first
            // non-zero result, so at most one face moves fluid per call.
            for (Direction d : Direction.values()) {
                int moved = FluidPipeBlockEntity.this.forwardFromFace(d, resource, amount, tx);
                if (moved > 0) {
                    return moved;
                }
            }
            return 0;
        }

        /**
         * Fluid can't be drawn out of a pipe through its capability. It only leaves by being
         * pushed on to a neighbour.
         */
        @Override
        public int extract(int slot, FluidResource resource, int amount, TransactionContext tx) {
            return 0;
        }
    }
    /**
     * Multiplier on mbPerBoostUnit. It starts at 1 and grows by 1 per completed transfer up to
     * MAX_TRANSFER_BOOST. Nothing in this class lowers it again, and it is saved as "PipeBoost".
     */
    private int transferBoost = 1;
    /**
     * Ticks left before this pipe may pull or forward again. forwardFromFace refuses while it is
     * above 0, and serverTick pulls only at 0.
     */
    private int transferCooldownRemaining;
    /**
     * Face recently pushed into, paired with suppressPullTicks. The face is skipped as a source
     * only while the tick count is above 0.
     */
    @Nullable
    private Direction suppressPullFrom;
    private int suppressPullTicks;
    /**
     * mB moved by capability inserts whose cooldown has not been applied yet. It is held back
     * until the next serverTick so that an aborted transaction can roll it back through
     * pendingCooldownJournal first.
     */
    private int pendingCooldownMb;
    /**
     * Output face, pull face and resource of the latest deferred insert, handed to
     * onTransferCompleted when the deferred cooldown is flushed.
     */
    @Nullable
    private Direction pendingCooldownFace;
    @Nullable
    private Direction pendingCooldownPullFace;
    private net.neoforged.neoforge.transfer.fluid.FluidResource pendingCooldownResource =
        net.neoforged.neoforge.transfer.fluid.FluidResource.EMPTY;
    /**
     * Game time at which the deferred cooldown was scheduled. Long.MIN_VALUE means nothing is
     * scheduled.
     */
    private long cooldownFlushAfterGameTime = Long.MIN_VALUE;

    /** Lets the deferred cooldown amount roll back with the transaction that inserted the fluid. */
    private final SnapshotJournal<Integer> pendingCooldownJournal = new SnapshotJournal<>() {
        @Override
        protected Integer createSnapshot() {
            return pendingCooldownMb;
        }

        @Override
        protected void revertToSnapshot(Integer snapshot) {
            pendingCooldownMb = snapshot;
        }
    };

    /** Fluid type inside this pipe segment only. */
    private FluidStack storedPipeFluid = FluidStack.EMPTY;

    /**
     * Animation stage of a segment. The numeric id is what is stored in NBT and in the update tag,
     * and any unknown id reads back as EMPTY.
     */
    public enum PipeVisualPhase {
        EMPTY(0),
        FILLING(1),
        FULL(2),
        DRAINING(3);

        private final int id;

        PipeVisualPhase(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }

        /**
         * Maps a stored id back to its phase. For example, 2 gives FULL, and 7 or a missing key
         * (read as 0) gives EMPTY.
         */
        public static PipeVisualPhase fromId(int id) {
            return switch (id) {
                case 1 -> FILLING;
                case 2 -> FULL;
                case 3 -> DRAINING;
                default -> EMPTY;
            };
        }
    }

    /**
     * Only FILLING and DRAINING count as animating, and tickVisualAnimation moves them on to FULL
     * or EMPTY once their time runs out.
     */
    private PipeVisualPhase visualPhase = PipeVisualPhase.EMPTY;
    /**
     * Depth and maxDepth of the current wave. tickVisualAnimation uses only maxDepth to find the
     * end tick.
     */
    private int visualDepth;
    private int visualMaxDepth;
    /**
     * Game tick at which the current wave began. The wave ends (maxDepth + 1) *
     * VISUAL_TICKS_PER_SEGMENT ticks later.
     */
    private long visualAnimStartTick;
    /**
     * Flow directions used for rendering. They reset to NORTH and SOUTH when the visual state is
     * cleared.
     */
    private Direction visualFlowIn = Direction.NORTH;
    private Direction visualFlowOut = Direction.SOUTH;

    /** Marks this segment as the network's source anchor, facing toward the source. */
    private boolean networkSourceAnchor;
    /**
     * Face toward the source while networkSourceAnchor is set. It is NORTH otherwise.
     */
    private Direction networkSourceFace = Direction.NORTH;

    /**
     * Animation length per segment of wave depth. A wave with maxDepth 1 lasts (1 + 1) * 5 = 10
     * ticks.
     */
    public static final int VISUAL_TICKS_PER_SEGMENT = 5;

    /**
     * Every face starts as AUTO with a face filter built with true, and no fluid tag, so a fresh
     * pipe can join any neighbour.
     */
    public FluidPipeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FLUID_PIPE.get(), pos, state);
        // The rate per boost unit is fixed when the entity is created, from the block it belongs
        // to.
        this.mbPerBoostUnit = V2FluidPipeBlock.mbPerBoostUnit(state.getBlock());
        for (Direction direction : Direction.values()) {
            sideFluidAccess[direction.ordinal()] = new PipeFluidCapabilityView(direction);
            sideModes[direction.ordinal()] = ConduitSideMode.AUTO;
            faceFilters[direction.ordinal()] = new ConduitFaceFilter(true);
        }
        // The side-less view is built last, like the per-face views, as an inner instance tied to
        // this pipe.
        this.nullContextFluidAccess = new PipeFluidCapabilityView(null);
    }

    @Override
    public ConduitSideMode getSideMode(Direction side) {
        return sideModes[side.ordinal()];
    }

    /**
     * Advances the face to the mode returned by next() and returns it. Client-side calls only
     * change the local array.
     */
    @Override
    public ConduitSideMode cycleSideMode(Direction side) {
        ConduitSideMode next = getSideMode(side).next();
        sideModes[side.ordinal()] = next;
        // Capabilities are invalidated because the views report capacity based on side modes.
        // Neighbours that cached them would otherwise see stale pull permission.
        if (level != null && !level.isClientSide()) {
            setChanged();
            notifySync();
            invalidateCapabilityCache();
        }
        return next;
    }

    /**
     * Same side effects as cycleSideMode, but the mode is given directly.
     */
    @Override
    public void setSideMode(Direction side, ConduitSideMode mode) {
        sideModes[side.ordinal()] = mode;
        if (level != null && !level.isClientSide()) {
            setChanged();
            notifySync();
            invalidateCapabilityCache();
        }
    }

    @Override
    public boolean isConnectionLocked(Direction towardNeighbor) {
        return connectionLocks.isLocked(towardNeighbor);
    }

    /**
     * Locking or unlocking a face changes which links the block may form. The same dirty, sync and
     * capability refresh is applied on the server.
     */
    @Override
    public void setConnectionLocked(Direction towardNeighbor, boolean locked) {
        connectionLocks.setLocked(towardNeighbor, locked);
        if (level != null && !level.isClientSide()) {
            setChanged();
            notifySync();
            invalidateCapabilityCache();
        }
    }

    /**
     * Always true here, so the shared face filter UI treats this pipe as filtering fluids.
     */
    @Override
    public boolean usesFluidFilter() {
        return true;
    }

    @Override
    public ConduitFaceFilter getFaceFilter(Direction towardNeighbor) {
        return faceFilters[towardNeighbor.ordinal()];
    }

    /**
     * Opens the filter menu for one face. The extra buffer data carries the pipe position, the
     * face as its 3D data value and the same true flag that the server-side PipeFaceFilterMenu
     * receives.
     */
    @Override
    public void openFaceFilterMenu(ServerPlayer player, Direction towardNeighbor) {
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.translatable("gui.electrical_power.pipe_filter.fluid");
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player ignored) {
                return new PipeFaceFilterMenu(
                    containerId,
                    inventory,
                    FluidPipeBlockEntity.this,
                    worldPosition,
                    towardNeighbor,
                    true);
            }
        }, buf -> {
            buf.writeBlockPos(worldPosition);
            buf.writeByte(towardNeighbor.get3DDataValue());
            buf.writeBoolean(true);
        });
    }

    /**
     * Only marks the entity dirty. No client sync or capability invalidation is done here, and
     * filters are not part of the update tag.
     */
    @Override
    public void markFaceFilterChanged() {
        setChanged();
    }

    /**
     * The filter on a face is checked both where fluid enters and where it leaves.
     */
    private boolean allowsFluidOnFace(Direction face, net.neoforged.neoforge.transfer.fluid.FluidResource resource) {
        return faceFilters[face.ordinal()].allows(resource);
    }

    /**
     * Pull and push checks delegate entirely to the face's ConduitSideMode.
     */
    private boolean allowsPullFrom(Direction side) {
        return getSideMode(side).allowsPullFromNeighbor();
    }

    private boolean allowsPushTo(Direction side) {
        return getSideMode(side).allowsPushToNeighbor();
    }

    /**
     * The returned stack identifies the fluid type only. Its amount is 1 whenever it was set
     * through setStoredPipeFluidTag.
     */
    public FluidStack getStoredPipeFluid() {
        return storedPipeFluid;
    }

    public boolean hasStoredPipeFluid() {
        return !storedPipeFluid.isEmpty();
    }

    /**
     * Returns the stored tag, or EMPTY when there is none.
     */
    public FluidStack getRenderFluid() {
        return storedPipeFluid.isEmpty() ? FluidStack.EMPTY : storedPipeFluid;
    }

    public PipeVisualPhase getVisualPhase() {
        return visualPhase;
    }

    public int getVisualDepth() {
        return visualDepth;
    }

    public int getVisualMaxDepth() {
        return visualMaxDepth;
    }

    public long getVisualAnimStartTick() {
        return visualAnimStartTick;
    }

    public Direction getVisualFlowIn() {
        return visualFlowIn;
    }

    public Direction getVisualFlowOut() {
        return visualFlowOut;
    }

    /**
     * True only during the FILLING and DRAINING phases.
     */
    public boolean isVisualAnimating() {
        return visualPhase == PipeVisualPhase.FILLING || visualPhase == PipeVisualPhase.DRAINING;
    }

    public boolean isNetworkSourceAnchor() {
        return networkSourceAnchor;
    }

    public Direction getNetworkSourceFace() {
        return networkSourceFace;
    }

    /**
     * Marks the entity dirty only. No sync is sent here, so clients see the flag with the next
     * block update.
     */
    public void setNetworkSourceAnchor(Direction towardSource) {
        this.networkSourceAnchor = true;
        this.networkSourceFace = towardSource;
        setChanged();
    }

    /**
     * Returns early when the flag is already clear, which avoids marking the entity dirty for no
     * change.
     */
    public void clearNetworkSourceAnchor() {
        if (!networkSourceAnchor) {
            return;
        }
        this.networkSourceAnchor = false;
        this.networkSourceFace = Direction.NORTH;
        setChanged();
    }

    /**
     * Server-only, and ignored for an empty fluid. It tags the segment with the fluid type, which
     * may refresh nearby connections, and then starts a FILLING wave that tickVisualAnimation
     * turns into FULL once it has run its length.
     */
    public void beginVisualFillWave(
        FluidStack fluid,
        int depth,
        int maxDepth,
        long startTick,
        Direction flowIn,
        Direction flowOut) {
        if (level == null || level.isClientSide() || fluid.isEmpty()) {
            return;
        }
        // The tag is set before the phase fields, so a connection refresh triggered by the tag
        // change already sees the new fluid type.
        setStoredPipeFluidTag(fluid);
        this.visualPhase = PipeVisualPhase.FILLING;
        this.visualDepth = depth;
        this.visualMaxDepth = maxDepth;
        this.visualAnimStartTick = startTick;
        this.visualFlowIn = flowIn;
        this.visualFlowOut = flowOut;
        setChanged();
    }

    /** Starts a fill wave at depth 0 with max 1. */
    public void applyFlowVisual(
        FluidStack fluid,
        Direction flowFrom,
        Direction flowTo,
        long travelStartGameTime) {
        beginVisualFillWave(fluid, 0, 1, travelStartGameTime, flowFrom, flowTo);
    }

    /**
     * Starts a DRAINING wave. When that wave ends, tickVisualAnimation clears the fluid tag and
     * resets the visual state.
     */
    public void beginVisualDrainWave(
        FluidStack fluid,
        int depth,
        int maxDepth,
        long startTick,
        Direction flowIn,
        Direction flowOut) {
        if (level == null || level.isClientSide() || fluid.isEmpty()) {
            return;
        }
        // An existing tag is kept even if it differs from the given fluid. The given fluid is only
        // used when the segment had no tag.
        if (storedPipeFluid.isEmpty()) {
            setStoredPipeFluidTag(fluid);
        }
        this.visualPhase = PipeVisualPhase.DRAINING;
        this.visualDepth = depth;
        this.visualMaxDepth = maxDepth;
        this.visualAnimStartTick = startTick;
        this.visualFlowIn = flowIn;
        this.visualFlowOut = flowOut;
        setChanged();
    }

    /**
     * Jumps straight to FULL with no animation. Depth and start tick are zeroed, but the flow
     * directions are kept.
     */
    public void markVisualFull(FluidStack fluid) {
        if (level == null || level.isClientSide() || fluid.isEmpty()) {
            return;
        }
        setStoredPipeFluidTag(fluid);
        this.visualPhase = PipeVisualPhase.FULL;
        this.visualDepth = 0;
        this.visualMaxDepth = 0;
        this.visualAnimStartTick = 0L;
        setChanged();
    }

    /** Tags this segment's fluid type only (not volume). */
    private void setStoredPipeFluidTag(FluidStack fluid) {
        // Only the fluid type is kept, as a copy with amount 1. Setting the same fluid again, or
        // clearing an already empty pipe, returns before onFluidTagChanged, so no connection
        // refresh happens.
        FluidStack next = fluid.isEmpty() ? FluidStack.EMPTY : fluid.copyWithAmount(1);
        if (!storedPipeFluid.isEmpty() && !next.isEmpty()
            && FluidStack.isSameFluidSameComponents(storedPipeFluid, next)) {
            return;
        }
        if (storedPipeFluid.isEmpty() && next.isEmpty()) {
            return;
        }
        this.storedPipeFluid = next;
        onFluidTagChanged();
    }

    /**
     * Connection rules depend on fluid types, so a tag change recalculates this pipe's links and
     * those of adjacent pipes. This is skipped on the client, during a placement, while the
     * network may not be mutated, and while FluidPipeVisualNetwork is refreshing, which avoids
     * re-entering a refresh that may be driving this call.
     */
    private void onFluidTagChanged() {
        setChanged();
        if (level == null || level.isClientSide() || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // During a placement the connection updates are done by finalizeExtensionPlacement, so
        // none are started from here.
        if (FluidPipePlacement.isPlacing()) {
            return;
        }
        if (FluidPipeVisualNetwork.canMutateNetwork(serverLevel)
            && !FluidPipeVisualNetwork.isRefreshing()) {
            refreshAdjacentPipeConnections();
        }
    }

    /**
     * Returns every visual field to its default and also drops the source-anchor flag.
     */
    private void resetVisualState() {
        this.visualPhase = PipeVisualPhase.EMPTY;
        this.visualDepth = 0;
        this.visualMaxDepth = 0;
        this.visualAnimStartTick = 0L;
        this.visualFlowIn = Direction.NORTH;
        this.visualFlowOut = Direction.SOUTH;
        clearNetworkSourceAnchor();
    }

    /**
     * Runs on the server only while animating and while the network may be mutated. For example, a
     * FILLING wave started at tick 100 with maxDepth 1 ends at 100 + 2 * 5 = 110. From tick 110 on
     * it becomes FULL and is synced.
     */
    private void tickVisualAnimation() {
        if (level == null || level.isClientSide() || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!FluidPipeVisualNetwork.canMutateNetwork(serverLevel) || !isVisualAnimating()) {
            return;
        }
        long segments = visualMaxDepth + 1L;
        long endTick = visualAnimStartTick + segments * VISUAL_TICKS_PER_SEGMENT;
        if (level.getGameTime() < endTick) {
            return;
        }
        if (visualPhase == PipeVisualPhase.FILLING) {
            this.visualPhase = PipeVisualPhase.FULL;
            setChanged();
            syncVisualToClient();
        } else {
            // A finished drain clears the fluid tag first, which can refresh connections, and then
            // resets every visual field, including the anchor flag.
            setStoredPipeFluidTag(FluidStack.EMPTY);
            resetVisualState();
            setChanged();
            syncVisualToClient();
        }
    }

    /**
     * An empty stack is compatible with anything. Two non-empty stacks are compatible only if they
     * are the same fluid with the same components.
     */
    public static boolean fluidsCompatible(FluidStack a, FluidStack b) {
        if (a.isEmpty() && b.isEmpty()) {
            return true;
        }
        if (a.isEmpty() || b.isEmpty()) {
            return true;
        }
        return FluidStack.isSameFluidSameComponents(a, b);
    }

    /**
     * Pipes join when both are empty, or when typed fluids match.
     * Empty and typed pipes may join unless that would bring two different fluids together.
     */
    public static boolean canPipesConnect(Level level, BlockPos pos, BlockPos neighborPos) {
        // A position that doesn't hold a fluid pipe entity never blocks a link, so only
        // pipe-to-pipe links are judged here.
        if (!(level.getBlockEntity(pos) instanceof FluidPipeBlockEntity pipeA)) {
            return true;
        }
        if (!(level.getBlockEntity(neighborPos) instanceof FluidPipeBlockEntity pipeB)) {
            return true;
        }
        // While a placement is in progress, a link that touches the placed pipe is allowed only
        // toward the anchor. Links that don't touch it fall through to the fluid rules.
        if (FluidPipePlacement.isPlacing()) {
            Boolean placementRule = evaluatePlacementConnection(level, pos, neighborPos);
            if (placementRule != null) {
                return placementRule;
            }
        }
        // Two tagged pipes join only with identical fluids. One empty pipe joins a tagged one
        // subject to emptyPipeMayConnectTo. Two empty pipes join unless the empties behind them
        // lead to different fluids.
        FluidStack fluidA = pipeA.storedPipeFluid;
        FluidStack fluidB = pipeB.storedPipeFluid;
        if (!fluidA.isEmpty() && !fluidB.isEmpty()) {
            return FluidStack.isSameFluidSameComponents(fluidA, fluidB);
        }
        if (!fluidsCompatible(fluidA, fluidB)) {
            return false;
        }
        // The empty side's surroundings are checked against the tagged side's fluid, whichever of
        // the two positions is the empty one.
        if (fluidA.isEmpty() != fluidB.isEmpty()) {
            if (fluidA.isEmpty()) {
                return emptyPipeMayConnectTo(level, pos, neighborPos, fluidB);
            }
            return emptyPipeMayConnectTo(level, neighborPos, pos, fluidA);
        }
        // Reached only when both pipes are empty. Joining them could merge two stretches that end
        // in different fluids.
        if (wouldBridgeIncompatibleFluids(level, pos, neighborPos)) {
            return false;
        }
        return true;
    }

    /**
     * Searches from each side, away from the other, for the nearest tagged fluid. If either side
     * finds none, the link is allowed. For example, water behind a and lava behind b refuse the
     * link, while water behind both allow it.
     */
    private static boolean wouldBridgeIncompatibleFluids(Level level, BlockPos a, BlockPos b) {
        FluidStack fluidNearA = nearestTypedFluidThroughEmpties(level, a, b, 32);
        FluidStack fluidNearB = nearestTypedFluidThroughEmpties(level, b, a, 32);
        if (fluidNearA.isEmpty() || fluidNearB.isEmpty()) {
            return false;
        }
        return !FluidStack.isSameFluidSameComponents(fluidNearA, fluidNearB);
    }

    /**
     * Breadth-first search along connected pipes, following the connection flags in block states,
     * starting at start and never stepping into exclude. It returns the first tagged fluid it
     * finds and stops after dequeuing maxEmptyNodes positions. A tagged neighbour is returned as
     * soon as it is discovered, before it would be dequeued.
     */
    private static FluidStack nearestTypedFluidThroughEmpties(
        Level level,
        BlockPos start,
        BlockPos exclude,
        int maxEmptyNodes) {
        if (!(level.getBlockEntity(start) instanceof FluidPipeBlockEntity startPipe)) {
            return FluidStack.EMPTY;
        }
        if (!startPipe.storedPipeFluid.isEmpty()) {
            return startPipe.storedPipeFluid;
        }
        // If start itself is tagged, the early return above has already given its fluid, so the
        // search only runs through an empty start.
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        queue.add(start);
        seen.add(start);
        // exclude is marked as seen from the outset, so the search never crosses to the other side
        // of the link being tested.
        seen.add(exclude);

        int visited = 0;
        // The limit counts dequeued positions. With the limit of 32 used above, fluid more than
        // about 32 empty segments away is not found, and the link is judged as if no fluid were
        // there.
        while (!queue.isEmpty() && visited < maxEmptyNodes) {
            BlockPos pos = queue.removeFirst();
            visited++;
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
                // Only fluid pipe entities are followed. A connection flag that points at any
                // other block neither yields a fluid nor extends the search.
                if (level.getBlockEntity(next) instanceof FluidPipeBlockEntity nextPipe) {
                    if (!nextPipe.storedPipeFluid.isEmpty()) {
                        return nextPipe.storedPipeFluid;
                    }
                    seen.add(next);
                    queue.addLast(next);
                }
            }
        }
        return FluidStack.EMPTY;
    }

    /**
     * Returns null when no placement position and anchor are known, or when the link doesn't
     * involve the placed pipe, which lets the normal rules decide. Otherwise the link is allowed
     * exactly when its other end is the anchor.
     */
    @Nullable
    private static Boolean evaluatePlacementConnection(Level level, BlockPos pos, BlockPos neighborPos) {
        BlockPos placed = FluidPipePlacement.peekPlacedPos();
        BlockPos anchor = FluidPipePlacement.peekAnchor();
        if (placed == null || anchor == null) {
            return null;
        }
        if (!pos.equals(placed) && !neighborPos.equals(placed)) {
            return null;
        }
        // For example, with the pipe placed at P and the anchor at A, the link P-A gives true, and
        // P-B gives false for any other neighbour B.
        BlockPos other = pos.equals(placed) ? neighborPos : pos;
        return other.equals(anchor);
    }

    /**
     * Decides whether an empty pipe may join a tagged pipe holding typedFluid. It refuses if a
     * pending placement fluid differs, if any other adjacent pipe holds a different fluid, or if
     * an adjacent empty pipe is itself next to a different fluid. Only two steps out are examined,
     * and adjacency alone counts, whatever the connection flags say.
     */
    private static boolean emptyPipeMayConnectTo(
        Level level,
        BlockPos emptyPos,
        BlockPos typedPos,
        FluidStack typedFluid) {
        // A pending placement fluid other than typedFluid would put two fluids on the same new
        // segment, so it refuses the link before any neighbour is examined.
        FluidStack pending = FluidPipePlacement.peekPendingFluid();
        if (pending != null && !pending.isEmpty() && !FluidStack.isSameFluidSameComponents(typedFluid, pending)) {
            return false;
        }
        // The tagged pipe itself is skipped. Every other side is checked, including sides with no
        // connection flag set.
        for (Direction direction : Direction.values()) {
            BlockPos other = emptyPos.relative(direction);
            if (other.equals(typedPos)) {
                continue;
            }
            if (level.getBlockEntity(other) instanceof FluidPipeBlockEntity otherPipe) {
                FluidStack otherFluid = otherPipe.storedPipeFluid;
                if (!otherFluid.isEmpty()) {
                    if (!FluidStack.isSameFluidSameComponents(otherFluid, typedFluid)) {
                        return false;
                    }
                } else if (emptyPipeTouchesForeignFluid(level, other, typedFluid, emptyPos, typedPos)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks the pipes around one empty neighbour for a fluid other than typedFluid. The original
     * empty pipe and the tagged pipe are skipped, so only positions one step beyond the empty
     * neighbour count.
     */
    private static boolean emptyPipeTouchesForeignFluid(
        Level level,
        BlockPos emptyNeighbor,
        FluidStack typedFluid,
        BlockPos emptyPos,
        BlockPos typedPos) {
        for (Direction direction : Direction.values()) {
            BlockPos beyond = emptyNeighbor.relative(direction);
            if (beyond.equals(emptyPos) || beyond.equals(typedPos)) {
                continue;
            }
            if (level.getBlockEntity(beyond) instanceof FluidPipeBlockEntity beyondPipe) {
                FluidStack beyondFluid = beyondPipe.storedPipeFluid;
                if (!beyondFluid.isEmpty() && !FluidStack.isSameFluidSameComponents(beyondFluid, typedFluid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Overload with no extension position and no preferred branch. The search then skips the
     * branch steps and uses direct arms, then adjacent non-pipe blocks.
     */
    public static FluidStack resolvePlacementFluid(Level level, BlockPos pipePos) {
        return resolvePlacementFluid(level, pipePos, null, null);
    }

    /**
     * Overload with an extension position but no preferred branch.
     */
    public static FluidStack resolvePlacementFluid(Level level, BlockPos pipePos, @Nullable BlockPos extensionPos) {
        return resolvePlacementFluid(level, pipePos, extensionPos, null);
    }

    /**
     * Fluid for a placed pipe segment: the origin's own fluid when it holds one (or a differing branch fluid).
     * Otherwise searches the preferred branch, then the opposite network arm, other arms, and finally
     * adjacent non-pipe blocks.
     */
    public static FluidStack resolvePlacementFluid(
        Level level,
        BlockPos pipePos,
        @Nullable BlockPos extensionPos,
        @Nullable Direction preferredBranch) {
        // Non-pipe positions give no fluid, so callers get EMPTY, not an error.
        if (!(level.getBlockState(pipePos).getBlock() instanceof V2FluidPipeBlock)) {
            return FluidStack.EMPTY;
        }
        BlockEntity originBe = level.getBlockEntity(pipePos);
        // A tagged origin normally gives its own fluid. The only exception is when the preferred
        // branch, or failing that the arm opposite the extension, reaches a different tagged
        // fluid, in which case that fluid wins.
        if (originBe instanceof FluidPipeBlockEntity originPipe && !originPipe.storedPipeFluid.isEmpty()) {
            if (extensionPos != null && preferredBranch != null) {
                FluidStack branchFluid = findFluidInBranch(level, pipePos, preferredBranch, extensionPos);
                if (branchFluid.isEmpty()) {
                    Direction towardExtension = directionBetween(pipePos, extensionPos);
                    if (towardExtension != null) {
                        Direction networkBack = towardExtension.getOpposite();
                        if (networkBack != preferredBranch) {
                            branchFluid = findFluidInBranch(level, pipePos, networkBack, extensionPos);
                        }
                    }
                }
                // For example, a water origin whose preferred branch leads to lava returns lava.
                // If that branch leads to water or to nothing, the origin's water is returned.
                if (!branchFluid.isEmpty()
                    && !FluidStack.isSameFluidSameComponents(originPipe.storedPipeFluid, branchFluid)) {
                    return branchFluid;
                }
            }
            return originPipe.storedPipeFluid;
        }
        if (extensionPos != null) {
            // Empty origin, with the searches in priority order: the preferred branch if its face
            // is connected and doesn't point at the extension, then the arm opposite the
            // extension, then the scored search over all arms, then the direct arms, then adjacent
            // non-pipe blocks. The first non-empty result ends the search.
            Direction towardExtension = directionBetween(pipePos, extensionPos);
            if (preferredBranch != null
                && (towardExtension == null || preferredBranch != towardExtension)) {
                BlockState originState = level.getBlockState(pipePos);
                if (originState.getValue(SimpleNetworkConduitBlock.connectionProperty(preferredBranch))) {
                    FluidStack fromPreferred =
                        findFluidInBranch(level, pipePos, preferredBranch, extensionPos);
                    if (!fromPreferred.isEmpty()) {
                        return fromPreferred;
                    }
                }
            }
            // The opposite arm is the side of the network behind the origin, seen from the new
            // segment.
            if (towardExtension != null) {
                Direction networkBack = towardExtension.getOpposite();
                if (networkBack != preferredBranch
                    && level.getBlockState(pipePos).getValue(SimpleNetworkConduitBlock.connectionProperty(networkBack))) {
                    FluidStack fromBack =
                        findFluidInBranch(level, pipePos, networkBack, extensionPos);
                    if (!fromBack.isEmpty()) {
                        return fromBack;
                    }
                }
            }
            // A tie between differing fluids at the best score makes this step return EMPTY, and
            // the search goes on to the direct arms.
            FluidStack fromNetwork = findFluidInBranchesAwayFromExtension(level, pipePos, extensionPos);
            if (!fromNetwork.isEmpty()) {
                return fromNetwork;
            }
        }
        // Reached with no extension too. An arm pointing at the extension is still excluded when
        // one is given.
        FluidStack fromArm = findFluidOnDirectArms(level, pipePos, extensionPos);
        if (!fromArm.isEmpty()) {
            return fromArm;
        }
        // Last resort: sample a neighbouring fluid handler that is not a pipe, limited to the
        // preferred face when one is given.
        return probeAdjacentSupplyFluid(level, pipePos, preferredBranch);
    }

    /**
     * Searches the arms away from the extension. Arms whose first pipe is empty win; a tie between
     * differing fluids yields no fluid.
     */
    private static FluidStack findFluidInBranchesAwayFromExtension(
        Level level,
        BlockPos origin,
        BlockPos extensionPos) {
        // Each connected arm other than the one toward the extension is searched with
        // findFluidInBranch. An arm whose first pipe is empty scores 2, and any other arm scores
        // 1. A higher score replaces the current best, and an equal score with a different fluid
        // returns EMPTY. For example, a north arm starting at a water pipe (score 1) and an east
        // arm of empties ending in lava (score 2) give lava.
        Direction towardExtension = directionBetween(origin, extensionPos);
        BlockState originState = level.getBlockState(origin);
        if (!(originState.getBlock() instanceof V2FluidPipeBlock)) {
            return FluidStack.EMPTY;
        }

        // bestScore starts below every real score, so the first arm that finds fluid always
        // becomes the current best.
        FluidStack bestFluid = FluidStack.EMPTY;
        int bestScore = -1;

        for (Direction direction : Direction.values()) {
            if (towardExtension != null && direction == towardExtension) {
                continue;
            }
            if (!originState.getValue(SimpleNetworkConduitBlock.connectionProperty(direction))) {
                continue;
            }
            BlockPos firstHop = origin.relative(direction);
            if (firstHop.equals(extensionPos)) {
                continue;
            }
            // The first hop must be a fluid pipe that the origin may join under canPipesConnect.
            // Otherwise the arm is skipped without a search.
            if (!(level.getBlockState(firstHop).getBlock() instanceof V2FluidPipeBlock)
                || !canPipesConnect(level, origin, firstHop)) {
                continue;
            }

            FluidStack branchFluid = findFluidInBranch(level, origin, direction, extensionPos);
            if (branchFluid.isEmpty()) {
                continue;
            }
            int score = 1;
            BlockEntity firstBe = level.getBlockEntity(firstHop);
            if (firstBe instanceof FluidPipeBlockEntity firstPipe && firstPipe.storedPipeFluid.isEmpty()) {
                score = 2;
            }
            // An arm with a lower score than the current best is dropped, even if its fluid
            // differs.
            if (score > bestScore) {
                bestScore = score;
                bestFluid = branchFluid;
            } else if (score == bestScore && !bestFluid.isEmpty()
                && !FluidStack.isSameFluidSameComponents(bestFluid, branchFluid)) {
                return FluidStack.EMPTY;
            }
        }
        return bestFluid;
    }

    /**
     * Breadth-first search down one arm from origin.relative(entryDirection). It follows
     * connection flags only into fluid pipes that canPipesConnect allows, never enters
     * extensionPos, and returns the first tagged fluid it reaches. The search has no node limit
     * and ends when the connected arm is exhausted.
     */
    private static FluidStack findFluidInBranch(
        Level level,
        BlockPos origin,
        Direction entryDirection,
        BlockPos extensionPos) {
        // directionBetween returns null when the extension is not adjacent to the origin, and the
        // toward-extension check then never matches.
        Direction towardExtension = directionBetween(origin, extensionPos);
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        // An arm that begins at the extension itself is empty by definition.
        BlockPos first = origin.relative(entryDirection);
        if (first.equals(extensionPos) || seen.contains(first)) {
            return FluidStack.EMPTY;
        }
        seen.add(origin);
        seen.add(first);
        queue.addLast(first);

        // The origin is marked seen before the search, so it is never dequeued and the search
        // can't loop back through it.
        while (!queue.isEmpty()) {
            BlockPos pos = queue.removeFirst();
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof FluidPipeBlockEntity pipe && !pipe.storedPipeFluid.isEmpty()) {
                return pipe.storedPipeFluid;
            }
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof V2FluidPipeBlock)) {
                continue;
            }
            for (Direction direction : Direction.values()) {
                if (pos.equals(origin) && direction != entryDirection) {
                    continue;
                }
                if (pos.equals(first) && direction == entryDirection.getOpposite()) {
                    continue;
                }
                if (pos.equals(origin) && towardExtension != null && direction == towardExtension) {
                    continue;
                }
                if (!state.getValue(SimpleNetworkConduitBlock.connectionProperty(direction))) {
                    continue;
                }
                BlockPos neighbor = pos.relative(direction);
                if (neighbor.equals(extensionPos) || seen.contains(neighbor)) {
                    continue;
                }
                if (!(level.getBlockState(neighbor).getBlock() instanceof V2FluidPipeBlock)) {
                    continue;
                }
                // Expansion uses the same rules as live connections, so the search never reaches
                // fluid through a link that would be refused.
                if (canPipesConnect(level, pos, neighbor)) {
                    seen.add(neighbor);
                    queue.addLast(neighbor);
                }
            }
        }
        return FluidStack.EMPTY;
    }

    /**
     * Looks only at the pipes directly next to the origin on its connected faces. Adjacent pipes
     * with two different fluids give EMPTY. For example, water on two arms gives water, while
     * water and lava give EMPTY.
     */
    private static FluidStack findFluidOnDirectArms(
        Level level,
        BlockPos origin,
        @Nullable BlockPos extensionPos) {
        BlockState state = level.getBlockState(origin);
        if (!(state.getBlock() instanceof V2FluidPipeBlock)) {
            return FluidStack.EMPTY;
        }
        Direction towardExtension = extensionPos != null ? directionBetween(origin, extensionPos) : null;
        FluidStack found = FluidStack.EMPTY;
        // Arms toward the extension, or ending at it, are skipped when an extension is given.
        for (Direction direction : Direction.values()) {
            if (towardExtension != null && direction == towardExtension) {
                continue;
            }
            if (!state.getValue(SimpleNetworkConduitBlock.connectionProperty(direction))) {
                continue;
            }
            BlockPos neighbor = origin.relative(direction);
            if (extensionPos != null && neighbor.equals(extensionPos)) {
                continue;
            }
            if (!canPipesConnect(level, origin, neighbor)) {
                continue;
            }
            BlockEntity neighborBe = level.getBlockEntity(neighbor);
            if (neighborBe instanceof FluidPipeBlockEntity neighborPipe) {
                FluidStack neighborFluid = neighborPipe.storedPipeFluid;
                if (neighborFluid.isEmpty()) {
                    continue;
                }
                // The first tagged neighbour sets the result. A later neighbour with the same
                // fluid leaves it unchanged.
                if (found.isEmpty()) {
                    found = neighborFluid;
                } else if (!FluidStack.isSameFluidSameComponents(found, neighborFluid)) {
                    return FluidStack.EMPTY;
                }
            }
        }
        return found;
    }

    /**
     * Overload with no preferred face, which scans all six neighbours.
     */
    @Nullable
    private static FluidStack probeAdjacentSupplyFluid(Level level, BlockPos pipePos) {
        return probeAdjacentSupplyFluid(level, pipePos, null);
    }

    /**
     * Samples fluid from neighbouring blocks that are not fluid pipes. With a preferred face, only
     * that neighbour is tried and a miss gives EMPTY. Without one, faces are tried in
     * Direction.values() order and the first non-empty sample wins. The result is EMPTY, not null,
     * when nothing is found.
     */
    @Nullable
    private static FluidStack probeAdjacentSupplyFluid(
        Level level,
        BlockPos pipePos,
        @Nullable Direction preferredDirection) {
        // A preferred face that points at another pipe gives EMPTY at once, because pipe fluids
        // are handled by the branch searches.
        if (preferredDirection != null) {
            BlockPos neighbor = pipePos.relative(preferredDirection);
            if (!(level.getBlockState(neighbor).getBlock() instanceof V2FluidPipeBlock)) {
                FluidStack sample = sampleNeighborFluid(level, neighbor, preferredDirection.getOpposite());
                if (sample != null && !sample.isEmpty()) {
                    return sample;
                }
            }
            return FluidStack.EMPTY;
        }
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pipePos.relative(direction);
            if (level.getBlockState(neighbor).getBlock() instanceof V2FluidPipeBlock) {
                continue;
            }
            FluidStack sample = sampleNeighborFluid(level, neighbor, direction.getOpposite());
            if (sample != null && !sample.isEmpty()) {
                return sample;
            }
        }
        return FluidStack.EMPTY;
    }

    /**
     * Reads slot 0 of the neighbour's fluid capability, queried with the side passed in. It
     * returns null when there is no handler, no slots, or an empty slot. The amount is capped at
     * 1000 mB, so a tank holding 4000 mB yields a stack of 1000.
     */
    @Nullable
    private static FluidStack sampleNeighborFluid(Level level, BlockPos neighborPos, Direction towardNeighbor) {
        ResourceHandler<net.neoforged.neoforge.transfer.fluid.FluidResource> handler = level.getCapability(
            Capabilities.Fluid.BLOCK,
            neighborPos,
            towardNeighbor);
        // A handler with no slots can't be read at slot 0, so it counts as having nothing.
        if (handler == null || handler.size() <= 0) {
            return null;
        }
        net.neoforged.neoforge.transfer.fluid.FluidResource resource = handler.getResource(0);
        if (!resource.isEmpty() && handler.getAmountAsInt(0) > 0) {
            return resource.toStack(Math.min(handler.getAmountAsInt(0), 1000));
        }
        return null;
    }

    /**
     * Completes a placement, in order: start the fill animation if a pending fluid is set and the
     * new pipe is still blank, link the new pipe only to the anchor, then fix the adjacent pipes.
     * FluidPipePlacement.endPlacement is called next, and the new pipe, the anchor and everything
     * within two blocks are rechecked under the normal rules.
     */
    public static void finalizeExtensionPlacement(
        ServerLevel level,
        BlockPos placedPos) {
        BlockPos anchor = FluidPipePlacement.peekAnchor();
        FluidStack pending = FluidPipePlacement.peekPendingFluid();

        // The animation starts only on a pipe with EMPTY phase and no tag, so a pipe that already
        // received a fluid during placement is left as it is.
        if (pending != null && !pending.isEmpty() && anchor != null) {
            BlockEntity placedBe = level.getBlockEntity(placedPos);
            if (placedBe instanceof FluidPipeBlockEntity placedPipe
                && placedPipe.getVisualPhase() == PipeVisualPhase.EMPTY
                && placedPipe.storedPipeFluid.isEmpty()) {
                beginPlacementFillAnimation(level, placedPos, anchor, pending);
            }
        }

        // Without an anchor there is no direction to link toward, so the placed pipe keeps the
        // connections it already has.
        if (anchor != null) {
            applyPlacementConnections(level, placedPos, anchor);
        }

        // These neighbour recalculations run before endPlacement, so the placement state held by
        // FluidPipePlacement still applies to them.
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = placedPos.relative(direction);
            if (level.getBlockState(neighbor).getBlock() instanceof V2FluidPipeBlock neighborBlock) {
                forceDisconnectIncompatibleNeighbors(level, neighbor);
                neighborBlock.recalculateConnectionsOnly(level, neighbor);
            }
        }
        // The later recalculations run after the placement has ended, so canPipesConnect judges
        // links by fluid alone again.
        FluidPipePlacement.endPlacement();
        BlockState placedState = level.getBlockState(placedPos);
        if (placedState.getBlock() instanceof SimpleNetworkConduitBlock placedConduit) {
            placedConduit.recalculateConnectionsOnly(level, placedPos);
        }
        // Incompatible links on the new pipe and on the anchor are cut before the anchor's
        // connections are recalculated.
        forceDisconnectIncompatibleNeighbors(level, placedPos);
        if (anchor != null) {
            forceDisconnectIncompatibleNeighbors(level, anchor);
            BlockState anchorState = level.getBlockState(anchor);
            if (anchorState.getBlock() instanceof SimpleNetworkConduitBlock anchorConduit) {
                anchorConduit.recalculateConnectionsOnly(level, anchor);
            }
        }
        refreshAdjacentConnections(level, placedPos);
        // A radius of 2 covers a 5 by 5 by 5 cube, 125 positions, centred on the new pipe.
        sanitizeIncompatibleConnectionsAround(level, placedPos, 2);
    }

    /**
     * For every fluid pipe in the cube around center, it cuts links that canPipesConnect now
     * refuses and then recalculates that pipe's connections. Non-pipe positions are skipped.
     */
    private static void sanitizeIncompatibleConnectionsAround(ServerLevel level, BlockPos center, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (!(level.getBlockState(pos).getBlock() instanceof V2FluidPipeBlock)) {
                        continue;
                    }
                    forceDisconnectIncompatibleNeighbors(level, pos);
                    BlockState state = level.getBlockState(pos);
                    if (state.getBlock() instanceof SimpleNetworkConduitBlock conduit) {
                        conduit.recalculateConnectionsOnly(level, pos);
                    }
                }
            }
        }
    }

    /**
     * Rewrites the placed conduit's state so its only connection points at the anchor. It then
     * refreshes the CENTER and HUB flags and recalculates the anchor's connections. It does
     * nothing if the placed block is not a conduit or the anchor is not exactly one step away.
     */
    public static void applyPlacementConnections(ServerLevel level, BlockPos placedPos, BlockPos anchorPos) {
        BlockState state = level.getBlockState(placedPos);
        if (!(state.getBlock() instanceof SimpleNetworkConduitBlock)) {
            return;
        }
        Direction toAnchor = directionBetween(placedPos, anchorPos);
        if (toAnchor == null) {
            return;
        }
        // All six connection flags are cleared before the anchor flag is set, so the placed pipe
        // starts with exactly one link.
        BlockState next = state
            .setValue(SimpleNetworkConduitBlock.NORTH, false)
            .setValue(SimpleNetworkConduitBlock.EAST, false)
            .setValue(SimpleNetworkConduitBlock.SOUTH, false)
            .setValue(SimpleNetworkConduitBlock.WEST, false)
            .setValue(SimpleNetworkConduitBlock.UP, false)
            .setValue(SimpleNetworkConduitBlock.DOWN, false)
            .setValue(SimpleNetworkConduitBlock.connectionProperty(toAnchor), true);
        // CENTER and HUB depend on the set of connections, so they are recomputed after every
        // rewrite of the flags.
        next = applyHubCenterFlags(next);
        // The flags omit UPDATE_NEIGHBORS, so this write sends no neighbour updates. Nearby
        // conduits are refreshed only by the explicit recalculation calls.
        level.setBlock(placedPos, next, Block.UPDATE_CLIENTS | Block.UPDATE_INVISIBLE);

        // The anchor is recalculated so its side of the new link matches the placed pipe.
        BlockState anchorState = level.getBlockState(anchorPos);
        if (anchorState.getBlock() instanceof SimpleNetworkConduitBlock anchorBlock) {
            anchorBlock.recalculateConnectionsOnly(level, anchorPos);
        }
    }

    /**
     * Returns the face of from that touches to, or null when the two positions are not direct
     * neighbours. For example, (0,0,0) to (0,1,0) gives UP, and (0,0,0) to (1,1,0) gives null.
     */
    @Nullable
    private static Direction directionBetween(BlockPos from, BlockPos to) {
        for (Direction direction : Direction.values()) {
            if (from.relative(direction).equals(to)) {
                return direction;
            }
        }
        return null;
    }

    /**
     * Clears every connection flag whose link canPipesConnect now refuses. It writes the block
     * state only if at least one flag changed. Links to blocks that are not fluid pipes always
     * pass canPipesConnect and are kept.
     */
    public static void forceDisconnectIncompatibleNeighbors(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof SimpleNetworkConduitBlock conduit)) {
            return;
        }
        BlockState next = state;
        boolean changed = false;
        // Faces that are already disconnected are skipped, so this only ever removes links and
        // never adds them.
        for (Direction direction : Direction.values()) {
            if (!next.getValue(SimpleNetworkConduitBlock.connectionProperty(direction))) {
                continue;
            }
            BlockPos neighbor = pos.relative(direction);
            if (!canPipesConnect(level, pos, neighbor)) {
                next = next.setValue(SimpleNetworkConduitBlock.connectionProperty(direction), false);
                changed = true;
            }
        }
        // Returning early avoids rewriting an unchanged state and sending a needless client
        // update.
        if (!changed) {
            return;
        }
        next = applyHubCenterFlags(next);
        level.setBlock(pos, next, Block.UPDATE_CLIENTS | Block.UPDATE_INVISIBLE);
    }

    /**
     * Reads the six connection flags and sets CENTER and HUB from the conduit block's own rules
     * for that combination.
     */
    private static BlockState applyHubCenterFlags(BlockState state) {
        boolean n = state.getValue(SimpleNetworkConduitBlock.NORTH);
        boolean e = state.getValue(SimpleNetworkConduitBlock.EAST);
        boolean s = state.getValue(SimpleNetworkConduitBlock.SOUTH);
        boolean w = state.getValue(SimpleNetworkConduitBlock.WEST);
        boolean u = state.getValue(SimpleNetworkConduitBlock.UP);
        boolean d = state.getValue(SimpleNetworkConduitBlock.DOWN);
        return state
            .setValue(SimpleNetworkConduitBlock.CENTER, SimpleNetworkConduitBlock.pipeNeedsCenter(n, e, s, w, u, d))
            .setValue(SimpleNetworkConduitBlock.HUB, SimpleNetworkConduitBlock.pipeNeedsHub(n, e, s, w, u, d));
    }

    /**
     * An empty pipe accepts any fluid, and a tagged pipe only accepts its own fluid. An empty
     * resource is never accepted.
     */
    private boolean acceptsFluidType(net.neoforged.neoforge.transfer.fluid.FluidResource resource) {
        if (resource.isEmpty()) {
            return false;
        }
        return fluidsCompatible(storedPipeFluid, resource.toStack(1));
    }

    /**
     * Tags the pipe with the incoming fluid unless it already carries that fluid. Both pull and
     * insert paths call this before checking cooldowns, so a refused transfer can still tag an
     * empty pipe.
     */
    private void tagFluidIfNeeded(net.neoforged.neoforge.transfer.fluid.FluidResource resource) {
        if (resource.isEmpty()) {
            return;
        }
        FluidStack sample = resource.toStack(1);
        if (!storedPipeFluid.isEmpty() && FluidStack.isSameFluidSameComponents(storedPipeFluid, sample)) {
            return;
        }
        assignFluid(sample);
    }

    /**
     * Returns false on the client, for an empty fluid, or when the pipe holds a different fluid.
     * Otherwise it hands the fluid to FluidPipeVisualNetwork.refreshComponent, which receives this
     * pipe's position, and returns true. storedPipeFluid is not written here.
     */
    private boolean assignFluid(FluidStack fluid) {
        if (level == null || level.isClientSide() || fluid.isEmpty()) {
            return false;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        // A pipe tagged with a different fluid is never retagged through this path.
        if (!storedPipeFluid.isEmpty()
            && !FluidStack.isSameFluidSameComponents(storedPipeFluid, fluid)) {
            return false;
        }
        FluidPipeVisualNetwork.refreshComponent(serverLevel, worldPosition, fluid);
        return true;
    }

    /**
     * Gives a freshly placed pipe its fluid. A non-empty pending fluid wins. Otherwise the fluid
     * is resolved from the anchor, with the placed pipe as the extension and the preferred branch
     * from FluidPipePlacement. If any fluid is found, the fill animation starts from the anchor's
     * side.
     */
    public static void inheritFromPlacementAnchor(
        ServerLevel level,
        BlockPos placedPos,
        BlockPos anchorPos,
        @Nullable FluidStack pendingFluid) {
        BlockEntity placedBe = level.getBlockEntity(placedPos);
        if (!(placedBe instanceof FluidPipeBlockEntity placed)) {
            return;
        }
        FluidStack fluid = FluidStack.EMPTY;
        if (pendingFluid != null && !pendingFluid.isEmpty()) {
            fluid = pendingFluid;
        }
        // The placed pipe is passed as extensionPos, so the search never counts the new segment
        // itself as a source.
        if (fluid.isEmpty()) {
            Direction preferred = FluidPipePlacement.peekPreferredBranch();
            fluid = resolvePlacementFluid(level, anchorPos, placedPos, preferred);
        }
        if (!fluid.isEmpty()) {
            beginPlacementFillAnimation(level, placedPos, anchorPos, fluid);
        }
    }

    /**
     * Starts a one-segment FILLING wave on the placed pipe, flowing in from the anchor's face and
     * out through the opposite face, and syncs it to clients. With depth 1 the wave lasts (1 + 1)
     * * 5 = 10 ticks.
     */
    public static void beginPlacementFillAnimation(ServerLevel level, BlockPos placedPos, BlockPos anchorPos, FluidStack fluid) {
        BlockEntity placedBe = level.getBlockEntity(placedPos);
        if (!(placedBe instanceof FluidPipeBlockEntity placed) || fluid.isEmpty()) {
            return;
        }
        Direction toAnchor = directionBetween(placedPos, anchorPos);
        if (toAnchor == null) {
            // Anchor is not adjacent, so there is no direction to animate from; show the fluid immediately.
            placed.markVisualFull(fluid);
            placed.syncVisualToClient();
            return;
        }
        // Depth and maxDepth are both 1 for a single new segment.
        int depth = 1;
        long startTick = level.getGameTime();
        placed.beginVisualFillWave(fluid, depth, depth, startTick, toAnchor, toAnchor.getOpposite());
        placed.syncVisualToClient();
    }

    /**
     * Syncing overload: marks the pipe FULL with the fluid and notifies clients.
     */
    public static boolean applyVisualFluid(ServerLevel level, BlockPos pos, FluidStack fluid) {
        return applyVisualFluid(level, pos, fluid, true);
    }

    /**
     * Returns true when it changed something. A pipe already FULL with the same fluid returns
     * false, as does an empty fluid or a position without a fluid pipe. Passing sync=false lets a
     * caller update many pipes and sync them later.
     */
    public static boolean applyVisualFluid(ServerLevel level, BlockPos pos, FluidStack fluid, boolean sync) {
        if (fluid.isEmpty()) {
            return false;
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof FluidPipeBlockEntity pipe)) {
            return false;
        }
        // All three conditions must hold for the no-op case. The same fluid in a FILLING or
        // DRAINING phase is still switched to FULL.
        if (!pipe.storedPipeFluid.isEmpty()
            && FluidStack.isSameFluidSameComponents(pipe.storedPipeFluid, fluid)
            && pipe.visualPhase == PipeVisualPhase.FULL) {
            return false;
        }
        pipe.markVisualFull(fluid);
        if (sync) {
            pipe.notifySync();
        }
        return true;
    }

    public static boolean clearVisualFluid(ServerLevel level, BlockPos pos) {
        return clearVisualFluid(level, pos, true);
    }

    /**
     * Clears the fluid tag and all visual state, including the source anchor. It returns false
     * when the pipe is missing or already has no fluid, so callers only count pipes that really
     * changed.
     */
    public static boolean clearVisualFluid(ServerLevel level, BlockPos pos, boolean sync) {
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof FluidPipeBlockEntity pipe)) {
            return false;
        }
        // An untagged pipe has nothing to clear. This also avoids a needless connection refresh
        // and sync.
        if (pipe.storedPipeFluid.isEmpty()) {
            return false;
        }
        pipe.setStoredPipeFluidTag(FluidStack.EMPTY);
        pipe.resetVisualState();
        pipe.setChanged();
        if (sync) {
            pipe.notifySync();
        }
        return true;
    }

    /**
     * Static entry point that runs the instance refresh on the pipe at pos, if there is one.
     */
    public static void refreshAdjacentConnections(ServerLevel level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof FluidPipeBlockEntity pipe) {
            pipe.refreshAdjacentPipeConnections();
        }
    }

    /**
     * Recalculates this pipe's connections first, then those of each adjacent fluid pipe, so both
     * ends of each link are judged against the current fluid tags. It runs on the server only,
     * while the network may be mutated.
     */
    private void refreshAdjacentPipeConnections() {
        if (level == null || level.isClientSide() || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!FluidPipeVisualNetwork.canMutateNetwork(serverLevel)) {
            return;
        }
        Block block = getBlockState().getBlock();
        if (!(block instanceof SimpleNetworkConduitBlock conduit)) {
            return;
        }
        // This pipe goes first so that its new state is in place before the neighbours examine the
        // links toward it.
        conduit.recalculateConnectionsOnly(level, worldPosition);
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = worldPosition.relative(direction);
            if (level.getBlockState(neighbor).getBlock() instanceof V2FluidPipeBlock neighborBlock) {
                neighborBlock.recalculateConnectionsOnly(level, neighbor);
            }
        }
    }

    /**
     * Any non-empty resource moves at the same rate. The rate depends on the boost, not on the
     * fluid.
     */
    private int transferAmountFor(net.neoforged.neoforge.transfer.fluid.FluidResource resource) {
        if (resource.isEmpty()) {
            return 0;
        }
        return currentTransferMb();
    }

    /**
     * For example, with 25 mB per unit and boost 3 the pipe moves 75 mB per transfer, and at the
     * cap of 64 it moves 1600 mB.
     */
    public int currentTransferMb() {
        return transferBoost * mbPerBoostUnit;
    }

    public int mbPerBoostUnit() {
        return mbPerBoostUnit;
    }

    public int transferBoost() {
        return transferBoost;
    }

    /**
     * Handles fluid inserted into this pipe through face fromFace. After checking the face, the
     * fluid type and the filters, it picks an output face, sizes the move, and inserts into that
     * neighbour within the caller's transaction. The cooldown is not applied at once but deferred,
     * so that an aborted transaction also drops it. The return value is the amount the neighbour
     * accepted.
     */
    private int forwardFromFace(
        Direction fromFace,
        net.neoforged.neoforge.transfer.fluid.FluidResource resource,
        int amount,
        TransactionContext tx) {
        // The entry face must be connected, allow pulling, accept this fluid type and pass its
        // filter. Any failure refuses the whole insert.
        if (level == null
            || !isConnectedFace(fromFace)
            || !allowsPullFrom(fromFace)
            || !acceptsFluidType(resource)
            || !allowsFluidOnFace(fromFace, resource)) {
            return 0;
        }

        // At the depth limit the insert is refused, which ends a chain of pipes forwarding into
        // one another.
        int depth = CAPABILITY_FLUID_INSERT_PROBE_DEPTH.get();
        if (depth >= MAX_FLUID_CAPABILITY_PROBE_DEPTH) {
            return 0;
        }

        // Tagging happens before the cooldown and suppression checks, so an empty pipe can take on
        // the fluid type even when this insert moves nothing.
        tagFluidIfNeeded(resource);
        // While cooling down, or while fromFace is the face that just received fluid, the pipe
        // refuses further inserts.
        if (transferCooldownRemaining > 0) {
            return 0;
        }
        if (suppressPullFrom != null
            && suppressPullFrom == fromFace
            && suppressPullTicks > 0) {
            return 0;
        }
        // The entry face is excluded from the choice, so fluid is never sent straight back where
        // it came from.
        Direction out = findPreferredOutput(fromFace, resource);
        if (out == null || !isConnectedFace(out) || !allowsFluidOnFace(out, resource)) {
            return 0;
        }

        ResourceHandler<net.neoforged.neoforge.transfer.fluid.FluidResource> target = level.getCapability(
            Capabilities.Fluid.BLOCK,
            worldPosition.relative(out),
            out.getOpposite());
        if (target == null) {
            return 0;
        }
        // The measured space is capped at one transfer's worth.
        int space = measureInsertSpace(out, resource, transferAmountFor(resource));
        if (space <= 0) {
            return 0;
        }
        // For example, amount 1000, a transfer size of 40 and space 25 give a move of 25.
        int tryMove = Math.min(Math.min(amount, transferAmountFor(resource)), space);
        if (tryMove <= 0) {
            return 0;
        }
        int inserted;
        // Depth is raised for the downstream insert and restored in finally, so an exception can't
        // leave the thread counter raised.
        CAPABILITY_FLUID_INSERT_PROBE_DEPTH.set(depth + 1);
        try {
            inserted = target.insert(resource, tryMove, tx);
        } finally {
            CAPABILITY_FLUID_INSERT_PROBE_DEPTH.set(depth);
        }
        // Dropped again if the caller's transaction is aborted.
        if (inserted > 0) {
            // The snapshot of pendingCooldownMb is taken before it is increased, so aborting tx
            // restores the earlier count.
            pendingCooldownJournal.updateSnapshots(tx);
            schedulePostCommitCooldown(inserted, out, fromFace, resource);
        }
        return inserted;
    }

    /**
     * Records a successful insert so that its cooldown is applied at the next serverTick. Amounts
     * from repeated inserts add up, while the faces and resource are overwritten by the latest
     * one. Calls made while an outer insert or probe is still running on this thread schedule
     * nothing.
     */
    private void schedulePostCommitCooldown(
        int moved,
        Direction outputFace,
        Direction pullFace,
        net.neoforged.neoforge.transfer.fluid.FluidResource resource) {
        if (level == null || moved <= 0) {
            return;
        }
        // When this pipe was reached through another pipe's insert or probe, the depth is already
        // above 0, and only the outermost pipe schedules a cooldown.
        if (CAPABILITY_FLUID_INSERT_PROBE_DEPTH.get() > 0) {
            return;
        }
        this.pendingCooldownMb += moved;
        this.pendingCooldownFace = outputFace;
        this.pendingCooldownPullFace = pullFace;
        this.pendingCooldownResource = resource;
        // Flushing requires a game time at least this value, so the flush happens on the first
        // serverTick that runs at or after the scheduling time.
        this.cooldownFlushAfterGameTime = level.getGameTime();
    }

    /**
     * Applies the deferred cooldown once its time has come and pendingCooldownMb is above 0. Every
     * pending field is cleared before onTransferCompleted runs. Only the mB count is journaled, so
     * after an abort the other pending fields may still be set, but the zero count keeps this
     * method from acting on them.
     */
    private void tryFlushDeferredCooldown() {
        if (level == null || pendingCooldownMb <= 0 || cooldownFlushAfterGameTime == Long.MIN_VALUE) {
            return;
        }
        if (level.getGameTime() < cooldownFlushAfterGameTime) {
            return;
        }
        // Missing faces fall back to NORTH. This can only happen if the count was set without a
        // face.
        int moved = pendingCooldownMb;
        Direction out = pendingCooldownFace != null ? pendingCooldownFace : Direction.NORTH;
        Direction pull = pendingCooldownPullFace != null ? pendingCooldownPullFace : Direction.NORTH;
        net.neoforged.neoforge.transfer.fluid.FluidResource resource = pendingCooldownResource;
        pendingCooldownMb = 0;
        pendingCooldownFace = null;
        pendingCooldownPullFace = null;
        pendingCooldownResource = net.neoforged.neoforge.transfer.fluid.FluidResource.EMPTY;
        cooldownFlushAfterGameTime = Long.MIN_VALUE;
        onTransferCompleted(moved, out, pull, resource);
    }

    /**
     * Bookkeeping after a committed move. It tags the pipe through assignFluid, starts the
     * TRANSIT_TICKS cooldown, blocks pulling from the output face for SUPPRESS_PULL_TICKS, and
     * raises the boost by one up to the cap. For example, boost 63 becomes 64 and then stays at
     * 64.
     */
    private void onTransferCompleted(
        int moved,
        Direction outputFace,
        Direction inputFace,
        net.neoforged.neoforge.transfer.fluid.FluidResource resource) {
        if (moved <= 0) {
            return;
        }
        // A pipe already tagged with a different fluid is left as it is, because assignFluid
        // refuses the retag.
        assignFluid(resource.toStack(1));
        transferCooldownRemaining = TRANSIT_TICKS;
        // The face that just received fluid is the one suppressed as a source, so fluid pushed
        // there is not drawn back on the next pull.
        suppressPullFrom = outputFace;
        suppressPullTicks = SUPPRESS_PULL_TICKS;
        transferBoost = Math.min(MAX_TRANSFER_BOOST, transferBoost + 1);
        setChanged();
    }

    /**
     * Public name for notifySync, used by the static placement and visual helpers.
     */
    public void syncVisualToClient() {
        notifySync();
    }

    /**
     * Marks the entity dirty and, on the server, sends a block update, which makes the game
     * request getUpdatePacket. It also marks the position changed in the chunk source so tracking
     * clients receive the new data.
     */
    private void notifySync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.getChunkSource().blockChanged(worldPosition);
            }
        }
    }

    /**
     * Drops cached capability lookups at this position so neighbours fetch fresh views that
     * reflect the changed side modes or locks.
     */
    private void invalidateCapabilityCache() {
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.invalidateCapabilities(worldPosition);
        }
    }

    /**
     * Runs on the server only, while the network may be mutated. The deferred cooldown is flushed
     * first, so a cooldown from an insert in the previous tick takes effect before the counters
     * are decremented. For example, a flush sets the cooldown to 2, it drops to 1 in the same
     * tick, and pulling resumes in the next tick.
     */
    @Override
    public void serverTick() {
        if (level == null || level.isClientSide() || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!FluidPipeVisualNetwork.canMutateNetwork(serverLevel)) {
            return;
        }
        // Flushing before the countdown also means that a pipe flushed this tick can't pull in
        // this same tick.
        tryFlushDeferredCooldown();
        if (transferCooldownRemaining > 0) {
            transferCooldownRemaining--;
        }
        if (suppressPullTicks > 0) {
            suppressPullTicks--;
        }
        tickVisualAnimation();
        // Pulling is attempted only with no cooldown left, so each pipe moves fluid at most once
        // every TRANSIT_TICKS ticks.
        if (transferCooldownRemaining == 0) {
            tryPullThrough();
        }
    }

    /**
     * Pulls from at most one neighbour per call. Every connected pull face that is not suppressed
     * is rated by min(source amount, transfer size, space on its preferred output), and the
     * largest wins, with ties going to the earlier face in Direction.values() order. The chosen
     * move is then run in one root transaction.
     */
    private boolean tryPullThrough() {
        if (level == null) {
            return false;
        }
        Direction bestIn = null;
        Direction bestOut = null;
        net.neoforged.neoforge.transfer.fluid.FluidResource bestResource =
            net.neoforged.neoforge.transfer.fluid.FluidResource.EMPTY;
        int bestMove = 0;

        for (Direction direction : Direction.values()) {
            if (!isConnectedFace(direction) || !allowsPullFrom(direction)) {
                continue;
            }
            // The face that last received fluid is skipped while suppression lasts.
            if (suppressPullFrom != null
                && direction == suppressPullFrom
                && suppressPullTicks > 0) {
                continue;
            }
            ResourceHandler<net.neoforged.neoforge.transfer.fluid.FluidResource> source = level.getCapability(
                Capabilities.Fluid.BLOCK,
                worldPosition.relative(direction),
                direction.getOpposite());
            if (source == null || source.size() <= 0) {
                continue;
            }
            // Only slot 0 of the source is considered, and only a fluid this pipe accepts and that
            // passes the face's filter.
            net.neoforged.neoforge.transfer.fluid.FluidResource resource = source.getResource(0);
            if (resource.isEmpty() || !acceptsFluidType(resource)
                || !allowsFluidOnFace(direction, resource)) {
                continue;
            }
            // Tagging happens during the scan, so an empty pipe can take on a source's fluid even
            // if no move follows.
            tagFluidIfNeeded(resource);

            int sourceAmt = source.getAmountAsInt(0);
            if (sourceAmt <= 0) {
                continue;
            }
            // Each candidate source gets its own output choice, which excludes its own face.
            Direction out = findPreferredOutput(direction, resource);
            if (out == null || !isConnectedFace(out) || !allowsFluidOnFace(out, resource)) {
                continue;
            }
            ResourceHandler<net.neoforged.neoforge.transfer.fluid.FluidResource> target = level.getCapability(
                Capabilities.Fluid.BLOCK,
                worldPosition.relative(out),
                out.getOpposite());
            if (target == null) {
                continue;
            }
            // For example, a source with 300 mB, a transfer size of 80 and 50 mB of space give 50
            // for that face. A face offering 80 would then be chosen over it.
            int space = measureInsertSpace(out, resource, transferAmountFor(resource));
            if (space <= 0) {
                continue;
            }
            int tryMove = Math.min(sourceAmt, transferAmountFor(resource));
            tryMove = Math.min(tryMove, space);
            if (tryMove > 0 && tryMove > bestMove) {
                bestMove = tryMove;
                bestIn = direction;
                bestOut = out;
                bestResource = resource;
            }
        }

        if (bestIn == null || bestOut == null || bestMove <= 0) {
            return false;
        }

        // Handlers are looked up again for the chosen pair rather than kept from the scan.
        ResourceHandler<net.neoforged.neoforge.transfer.fluid.FluidResource> source = level.getCapability(
            Capabilities.Fluid.BLOCK,
            worldPosition.relative(bestIn),
            bestIn.getOpposite());
        ResourceHandler<net.neoforged.neoforge.transfer.fluid.FluidResource> target = level.getCapability(
            Capabilities.Fluid.BLOCK,
            worldPosition.relative(bestOut),
            bestOut.getOpposite());
        if (source == null || target == null) {
            return false;
        }

        // Extraction and insertion share one transaction, and leaving this block without commit
        // discards both, so an early return undoes a partial extract.
        try (Transaction tx = Transaction.openRoot()) {
            int extracted = source.extract(0, bestResource, bestMove, tx);
            if (extracted <= 0) {
                return false;
            }
            int inserted = target.insert(bestResource, extracted, tx);
            if (inserted <= 0) {
                return false;
            }
            // Fluid extracted but not accepted is put back into source slot 0 within the same
            // transaction, before committing.
            if (inserted < extracted) {
                source.insert(0, bestResource, extracted - inserted, tx);
            }
            // onTransferCompleted runs only after commit, so the cooldown and boost follow moves
            // that really happened.
            tx.commit();
            onTransferCompleted(inserted, bestOut, bestIn, bestResource);
            return true;
        }
    }

    /**
     * For a block that is not a conduit, every face counts as connected. Otherwise the face's
     * connection flag decides.
     */
    private boolean isConnectedFace(Direction direction) {
        BlockState state = getBlockState();
        if (!(state.getBlock() instanceof SimpleNetworkConduitBlock)) {
            return true;
        }
        return state.getValue(SimpleNetworkConduitBlock.connectionProperty(direction));
    }

    /**
     * Returns how much of resource the neighbour's slot 0 can still take, capped at maxAmount. A
     * slot holding a different fluid gives 0. For example, capacity 1000 and amount 800 give 200,
     * which a maxAmount of 100 caps to 100.
     */
    private int measureInsertSpace(
        Direction towardNeighbor,
        net.neoforged.neoforge.transfer.fluid.FluidResource resource,
        int maxAmount) {
        if (level == null || resource.isEmpty() || maxAmount <= 0) {
            return 0;
        }
        ResourceHandler<net.neoforged.neoforge.transfer.fluid.FluidResource> target = level.getCapability(
            Capabilities.Fluid.BLOCK,
            worldPosition.relative(towardNeighbor),
            towardNeighbor.getOpposite());
        if (target == null || target.size() <= 0) {
            return 0;
        }

        // An empty slot accepts any fluid. A filled slot must hold an equal resource.
        net.neoforged.neoforge.transfer.fluid.FluidResource current = target.getResource(0);
        if (!current.isEmpty() && !current.equals(resource)) {
            return 0;
        }

        // Capacity is read for this specific resource, because a handler may allow different
        // capacities for different fluids.
        long capacity = target.getCapacityAsLong(0, resource);
        int amount = target.getAmountAsInt(0);
        long space = capacity - amount;
        if (space <= 0L) {
            return 0;
        }
        // The result is at most maxAmount, so casting it to int can't overflow.
        return (int) Math.min(Math.min(maxAmount, Integer.MAX_VALUE), space);
    }

    /**
     * Chooses the output face with the most free space for the resource, excluding the source
     * face. A face qualifies only if it is connected, allows pushing, passes its filter and passes
     * a trial insert. A later face wins only with strictly more space, so ties go to the earlier
     * face in Direction.values() order. The result is null when no face qualifies.
     */
    @Nullable
    private Direction findPreferredOutput(
        @Nullable Direction source,
        net.neoforged.neoforge.transfer.fluid.FluidResource resource) {
        if (level == null || resource.isEmpty()) {
            return null;
        }
        // The probe amount is the current transfer size, capped at the size of a fully boosted
        // transfer.
        int probeMb = Math.min(MAX_TRANSFER_BOOST * mbPerBoostUnit, transferAmountFor(resource));
        Direction best = null;
        int bestSpace = 0;
        // For example, with a probe of 60, a tank on UP with 40 free and one on NORTH with 60 free
        // give NORTH.
        for (Direction d : Direction.values()) {
            if (source != null && d == source) {
                continue;
            }
            if (!isConnectedFace(d)
                || !allowsPushTo(d)
                || !allowsFluidOnFace(d, resource)) {
                continue;
            }
            if (canFluidInsert(d, resource, probeMb)) {
                int space = measureInsertSpace(d, resource, probeMb);
                if (space > bestSpace) {
                    bestSpace = space;
                    best = d;
                }
            }
        }
        return best;
    }

    /**
     * Tests whether a neighbour would accept fluid by inserting in a probe transaction that is
     * closed without commit. That leaves the neighbour unchanged.
     */
    private boolean canFluidInsert(
        Direction direction,
        net.neoforged.neoforge.transfer.fluid.FluidResource resource,
        int amount) {
        if (level == null || !isConnectedFace(direction)) {
            return false;
        }
        if (CAPABILITY_FLUID_INSERT_PROBE_DEPTH.get() >= MAX_FLUID_CAPABILITY_PROBE_DEPTH) {
            return false;
        }
        BlockPos neighborPos = worldPosition.relative(direction);
        // When the neighbour is a pipe and this call is already nested inside another insert or
        // probe, the answer is worked out from that pipe's side mode and fluid tag instead of by
        // inserting. This stops probes from cascading down a pipe chain.
        if (level.getBlockEntity(neighborPos) instanceof FluidPipeBlockEntity neighborPipe) {
            if (CAPABILITY_FLUID_INSERT_PROBE_DEPTH.get() > 0) {
                return neighborPipe.getSideMode(direction.getOpposite()).allowsPullFromNeighbor()
                    && acceptsFluidType(resource)
                    && fluidsCompatible(neighborPipe.storedPipeFluid, resource.toStack(1));
            }
        }
        // The recursion cut above applies only at depth above 0. An outermost probe into a
        // neighbouring pipe still runs a real trial insert, which may probe that pipe's own
        // outputs.
        ResourceHandler<net.neoforged.neoforge.transfer.fluid.FluidResource> target =
            level.getCapability(Capabilities.Fluid.BLOCK, neighborPos, direction.getOpposite());
        if (target == null) {
            return false;
        }
        int space = measureInsertSpace(direction, resource, amount);
        if (space <= 0) {
            return false;
        }
        // The trial amount is limited by the measured space, so the probe asks only for what the
        // slot reported it could take.
        int probeAmount = Math.min(amount, space);
        CAPABILITY_FLUID_INSERT_PROBE_DEPTH.set(CAPABILITY_FLUID_INSERT_PROBE_DEPTH.get() + 1);
        // The depth is raised for the trial insert and lowered in finally, never below 0, so
        // nested forwards see that they are inside a probe.
        try (Transaction tx = openProbeTransaction()) {
            int inserted = target.insert(resource, probeAmount, tx);
            return inserted > 0;
        } finally {
            int d = CAPABILITY_FLUID_INSERT_PROBE_DEPTH.get() - 1;
            CAPABILITY_FLUID_INSERT_PROBE_DEPTH.set(Math.max(0, d));
        }
    }

    /**
     * Nests the probe under the transaction already open on this thread, if there is one, so it
     * sees that transaction's uncommitted changes. If getting the current transaction throws
     * IllegalStateException, a new root is opened instead.
     */
    private static Transaction openProbeTransaction() {
        try {
            return Transaction.open(Transaction.getCurrentOpenedTransaction());
        } catch (IllegalStateException ignored) {
            return Transaction.openRoot();
        }
    }

    /**
     * A null side gives the view that tries every face. Any other side gives that face's own view.
     */
    public FluidStacksResourceHandler getFluidAccessForSide(@Nullable Direction side) {
        if (side == null) {
            return nullContextFluidAccess;
        }
        return sideFluidAccess[side.ordinal()];
    }

    /**
     * The fluid tag is written only when present, and loading treats a missing key as EMPTY. Face
     * filters use the key prefix "PipeFlt" followed by the face ordinal.
     */
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("PipeBoost", transferBoost);
        for (Direction direction : Direction.values()) {
            output.putInt("PipeMode" + direction.ordinal(), sideModes[direction.ordinal()].ordinal());
        }
        if (!storedPipeFluid.isEmpty()) {
            output.store("StoredPipeFluid", FluidStack.CODEC, storedPipeFluid);
        }
        output.putInt("PipeVisPhase", visualPhase.id());
        output.putInt("PipeVisDepth", visualDepth);
        output.putInt("PipeVisMaxDepth", visualMaxDepth);
        output.putLong("PipeVisAnimStart", visualAnimStartTick);
        output.putInt("PipeVisFlowIn", visualFlowIn.ordinal());
        output.putInt("PipeVisFlowOut", visualFlowOut.ordinal());
        output.putBoolean("PipeSourceAnchor", networkSourceAnchor);
        output.putInt("PipeSourceFace", networkSourceFace.ordinal());
        connectionLocks.save(output);
        for (Direction direction : Direction.values()) {
            faceFilters[direction.ordinal()].save(output, "PipeFlt" + direction.ordinal());
        }
    }

    /**
     * Every key has a default, so data written without some fields still loads: boost 1, AUTO
     * modes, no fluid and EMPTY visuals.
     */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.transferBoost = input.getIntOr("PipeBoost", 1);
        for (Direction direction : Direction.values()) {
            int ord = input.getIntOr("PipeMode" + direction.ordinal(), ConduitSideMode.AUTO.ordinal());
            // An out-of-range mode ordinal falls back to AUTO instead of throwing.
            sideModes[direction.ordinal()] =
                ord >= 0 && ord < ConduitSideMode.values().length
                    ? ConduitSideMode.values()[ord]
                    : ConduitSideMode.AUTO;
        }
        // The tag is assigned directly, not through setStoredPipeFluidTag, so loading triggers no
        // connection refresh.
        this.storedPipeFluid = input.read("StoredPipeFluid", FluidStack.CODEC).orElse(FluidStack.EMPTY);
        readVisualFromInput(input);
        connectionLocks.load(input);
        for (Direction direction : Direction.values()) {
            faceFilters[direction.ordinal()].load(input, "PipeFlt" + direction.ordinal());
        }
    }

    /**
     * Shared by disk loading and client sync. Bad direction ordinals fall back to the same
     * defaults as the fields.
     */
    private void readVisualFromInput(ValueInput input) {
        this.visualPhase = PipeVisualPhase.fromId(input.getIntOr("PipeVisPhase", 0));
        this.visualDepth = input.getIntOr("PipeVisDepth", 0);
        this.visualMaxDepth = input.getIntOr("PipeVisMaxDepth", 0);
        this.visualAnimStartTick = input.getLongOr("PipeVisAnimStart", 0L);
        int flowInOrd = input.getIntOr("PipeVisFlowIn", Direction.NORTH.ordinal());
        int flowOutOrd = input.getIntOr("PipeVisFlowOut", Direction.SOUTH.ordinal());
        this.visualFlowIn = directionFromOrdinal(flowInOrd, Direction.NORTH);
        this.visualFlowOut = directionFromOrdinal(flowOutOrd, Direction.SOUTH);
        this.networkSourceAnchor = input.getBooleanOr("PipeSourceAnchor", false);
        this.networkSourceFace = directionFromOrdinal(
            input.getIntOr("PipeSourceFace", Direction.NORTH.ordinal()),
            Direction.NORTH);
    }

    /**
     * For example, ordinal 9 or -1 gives the fallback, and 2 gives Direction.values()[2].
     */
    private static Direction directionFromOrdinal(int ord, Direction fallback) {
        if (ord < 0 || ord >= Direction.values().length) {
            return fallback;
        }
        return Direction.values()[ord];
    }

    /**
     * Client copy of the state. It holds the boost, side modes, fluid tag, visual fields, source
     * anchor and connection locks, but no face filters.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putInt("PipeBoost", transferBoost);
        for (Direction direction : Direction.values()) {
            tag.putInt("PipeMode" + direction.ordinal(), sideModes[direction.ordinal()].ordinal());
        }
        // The fluid is encoded with registry-aware NBT ops because a FluidStack refers to registry
        // entries.
        if (!storedPipeFluid.isEmpty()) {
            RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, registries);
            tag.put(
                "StoredPipeFluid",
                (CompoundTag) FluidStack.CODEC.encodeStart(ops, storedPipeFluid).getOrThrow());
        } else {
            // The key is removed when the pipe is empty, so the client reads no fluid and its own
            // copy falls back to EMPTY.
            tag.remove("StoredPipeFluid");
        }
        tag.putInt("PipeVisPhase", visualPhase.id());
        tag.putInt("PipeVisDepth", visualDepth);
        tag.putInt("PipeVisMaxDepth", visualMaxDepth);
        tag.putLong("PipeVisAnimStart", visualAnimStartTick);
        tag.putInt("PipeVisFlowIn", visualFlowIn.ordinal());
        tag.putInt("PipeVisFlowOut", visualFlowOut.ordinal());
        tag.putBoolean("PipeSourceAnchor", networkSourceAnchor);
        tag.putInt("PipeSourceFace", networkSourceFace.ordinal());
        connectionLocks.writeToTag(tag);
        return tag;
    }

    /**
     * The packet carries the tag built by getUpdateTag.
     */
    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Both the packet path and the initial chunk-data path go through applyClientSyncFromTag, so
     * clients update the same way either way.
     */
    @Override
    public void onDataPacket(Connection connection, ValueInput input) {
        super.onDataPacket(connection, input);
        applyClientSyncFromTag(input);
    }

    @Override
    public void handleUpdateTag(ValueInput input) {
        super.handleUpdateTag(input);
        applyClientSyncFromTag(input);
    }

    /**
     * Applies the synced side modes, fluid tag, visual fields, source anchor and connection locks
     * on the client. It sets fields directly, so no server-side refresh logic runs. Transfer boost
     * and face filters are not read here.
     */
    private void applyClientSyncFromTag(ValueInput input) {
        for (Direction direction : Direction.values()) {
            int ord = input.getIntOr("PipeMode" + direction.ordinal(), ConduitSideMode.AUTO.ordinal());
            sideModes[direction.ordinal()] =
                ord >= 0 && ord < ConduitSideMode.values().length
                    ? ConduitSideMode.values()[ord]
                    : ConduitSideMode.AUTO;
        }
        this.storedPipeFluid = input.read("StoredPipeFluid", FluidStack.CODEC).orElse(FluidStack.EMPTY);
        readVisualFromInput(input);
        connectionLocks.readFromInput(input);
    }
}
