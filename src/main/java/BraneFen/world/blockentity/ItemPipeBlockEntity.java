/*
 * Moves items between neighbouring blocks one item at a time and speeds up as items flow,
 * returning to its base interval after a quiet spell. Items move on two paths. On its own tick the
 * pipe pulls from a neighbour and pushes to another inside its own transaction, commits, and
 * starts its cooldown at once. When a neighbour inserts through a face view, the item goes
 * straight to an output inside the caller's transaction, and the cooldown is deferred to a later
 * tick through the pending fields and a journal. Side modes, connection locks and face filters are
 * saved, modes and locks are also sent to clients, and server-side changes invalidate cached
 * capabilities.
 */
package BraneFen.world.blockentity;

import BraneFen.network.ItemPipeTravelNetworking;
import BraneFen.registry.ModBlockEntities;
import BraneFen.world.block.V2ItemPipeBlock;
import BraneFen.world.menu.PipeFaceFilterMenu;


import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/** Item pipe that pulls from and pushes to neighbors per side mode, speeding up as items pass through. */
public class ItemPipeBlockEntity extends BlockEntity
    implements TickingBlockEntity, ConduitSideModeProvider, ConduitSideModeHolder, ConduitConnectionHolder, ConduitFaceFilterHolder {
    public static final int BASE_TRANSFER_INTERVAL_TICKS = 40;
    private static final int INTERVAL_STEP_TICKS = 3;
    /**
     * Floor for the shrinking interval; with a base of 40 and steps of 3 the interval goes 40, 37,
     * … 7, 4, reaching the floor after 12 milestones, or 120 items.
     */
    public static final int MIN_TRANSFER_INTERVAL_TICKS = 4;
    /**
     * For this many ticks after a push, tryPullThrough skips the face just pushed to, so it does
     * not pull straight back from that neighbour.
     */
    private static final int SUPPRESS_PULL_TICKS = 2;
    private static final int ITEMS_PER_TRANSFER = 1;
    private static final int ITEMS_PER_SPEED_MILESTONE = 10;
    /**
     * Game ticks with no transfer after which serverTick resets the milestone count and the
     * interval to base.
     */
    private static final int IDLE_RESET_TICKS = 100;

    /**
     * Depth of nested {@link #canInsert} probes on this thread; while positive,
     * {@link #schedulePostCommitCooldown} records nothing, since probe inserts are never committed.
     */
    private static final ThreadLocal<Integer> CAPABILITY_INSERT_PROBE_DEPTH = ThreadLocal.withInitial(() -> 0);

    /**
     * One capability view per face, indexed by Direction ordinal, each forwarding inserts that
     * arrive on that face.
     */
    private final ItemStacksResourceHandler[] sideItemAccess = new ItemStacksResourceHandler[6];
    private final ConduitSideMode[] sideModes = new ConduitSideMode[6];
    private final ConduitConnectionLocks connectionLocks = new ConduitConnectionLocks();
    private final ConduitFaceFilter[] faceFilters = new ConduitFaceFilter[6];
    /**
     * View handed out for a null-side query; it accepts if any face allows pulling.
     */
    private final ItemStacksResourceHandler nullContextItemAccess;
    @Nullable private Direction suppressPullFrom;
    private int suppressPullTicks;
    /**
     * Counts down once per server tick; tryPullThrough only runs and forwardFromFace only accepts
     * while it is 0.
     */
    private int transferCooldownRemaining;
    /**
     * Read from the block once in the constructor and never changed, so it is what idle resets
     * return to.
     */
    private final int baseTransferIntervalTicks;
    private int transferIntervalTicks;
    /**
     * Items since the last speed-up; onItemsMovedThroughPipe leaves it between 0 and 9.
     */
    private int itemsTowardSpeedMilestone;
    /**
     * Long.MIN_VALUE means no transfer since the last idle reset, which keeps the idle check from
     * firing again.
     */
    private long lastTransferGameTime = Long.MIN_VALUE;
    /** Game time from which {@link #tryFlushDeferredCooldown} applies the deferred {@link #applyTransferCooldown}, if set. */
    private long cooldownFlushAfterGameTime = Long.MIN_VALUE;

    /**
     * Pending fields are filled by schedulePostCommitCooldown and cleared by
     * tryFlushDeferredCooldown; the count adds up across inserts, while faces, resource and start
     * time keep the latest insert's values.
     */
    private long pendingTransitStartGameTime = Long.MIN_VALUE;
    private int pendingCooldownCount;
    @Nullable private Direction pendingCooldownFace;
    @Nullable private Direction pendingCooldownPullFace;
    private ItemResource pendingResource = ItemResource.EMPTY;
    /**
     * True while this pipe inserts into a neighbour, probe or real, so a chain of pipes that loops
     * back here is refused instead of going round forever.
     */
    private boolean insertingIntoNeighbor;

    /** Lets the deferred cooldown count roll back with the transaction that inserted the items. */
    private final SnapshotJournal<Integer> pendingCooldownJournal = new SnapshotJournal<>() {
        @Override
        protected Integer createSnapshot() {
            return pendingCooldownCount;
        }

        @Override
        protected void revertToSnapshot(Integer snapshot) {
            pendingCooldownCount = snapshot;
        }
    };

    /**
     * One-slot handler that shows an empty slot and refuses extraction, so the pipe never holds
     * items; inserts are passed on to a neighbour within the same transaction.
     */
    private final class PipeItemCapabilityView extends ItemStacksResourceHandler {
        @Nullable private final Direction insertFace;

        PipeItemCapabilityView(@Nullable Direction insertFace) {
            super(1);
            this.insertFace = insertFace;
        }

        @Override public int size() {
            return 1;
        }

        @Override public ItemResource getResource(int slot) {
            return ItemResource.EMPTY;
        }

        @Override public long getAmountAsLong(int index) {
            return 0L;
        }

        /**
         * Reports a full stack of room when the face, or for the null view any face, allows
         * pulling, so callers that check capacity first see the pipe as open.
         */
        @Override public long getCapacityAsLong(int index, ItemResource resource) {
            if (resource.isEmpty()) {
                return 0L;
            }
            if (insertFace != null) {
                return allowsPullFrom(insertFace) ? maxStackFor(resource) : 0L;
            }
            for (Direction d : Direction.values()) {
                if (allowsPullFrom(d)) {
                    return maxStackFor(resource);
                }
            }
            return 0L;
        }

        @Override public int insert(int slot, ItemResource resource, int amount, TransactionContext tx) {
            if (slot != 0 || resource.isEmpty() || amount <= 0) {
                return 0;
            }
            if (insertFace != null) {
                return ItemPipeBlockEntity.this.forwardFromFace(insertFace, resource, amount, tx);
            }
            // The null-side view tries each face's view in Direction order and returns the first
            // non-zero count.
            for (Direction d : Direction.values()) {
                int n = ItemPipeBlockEntity.this.sideItemAccess[d.ordinal()].insert(0, resource, amount, tx);
                if (n > 0) {
                    return n;
                }
            }
            return 0;
        }

        @Override public int extract(int slot, ItemResource resource, int amount, TransactionContext tx) {
            return 0;
        }
    }

    public ItemPipeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ITEM_PIPE.get(), pos, state);
        this.baseTransferIntervalTicks = V2ItemPipeBlock.baseIntervalTicks(state.getBlock());
        this.transferIntervalTicks = baseTransferIntervalTicks;
        for (Direction d : Direction.values()) {
            sideItemAccess[d.ordinal()] = new PipeItemCapabilityView(d);
            sideModes[d.ordinal()] = ConduitSideMode.AUTO;
            faceFilters[d.ordinal()] = new ConduitFaceFilter(false);
        }
        this.nullContextItemAccess = new PipeItemCapabilityView(null);
    }

    @Override public ConduitSideMode getSideMode(Direction side) {
        return sideModes[side.ordinal()];
    }

    /**
     * On the server a change marks the entity dirty, syncs clients and invalidates capabilities,
     * since the face views' behaviour depends on the mode; on the client only the local array
     * changes.
     */
    @Override public ConduitSideMode cycleSideMode(Direction side) {
        ConduitSideMode next = getSideMode(side).next();
        sideModes[side.ordinal()] = next;
        if (level != null && !level.isClientSide()) {
            setChanged();
            notifySync();
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.invalidateCapabilities(worldPosition);
            }
        }
        return next;
    }

    @Override public void setSideMode(Direction side, ConduitSideMode mode) {
        sideModes[side.ordinal()] = mode;
        if (level != null && !level.isClientSide()) {
            setChanged();
            notifySync();
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.invalidateCapabilities(worldPosition);
            }
        }
    }

    @Override public boolean isConnectionLocked(Direction towardNeighbor) {
        return connectionLocks.isLocked(towardNeighbor);
    }

    /**
     * Same server-side follow-up as a mode change, as locks are synced through the update tag too.
     */
    @Override public void setConnectionLocked(Direction towardNeighbor, boolean locked) {
        connectionLocks.setLocked(towardNeighbor, locked);
        if (level != null && !level.isClientSide()) {
            setChanged();
            notifySync();
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.invalidateCapabilities(worldPosition);
            }
        }
    }

    @Override public boolean usesFluidFilter() {
        return false;
    }

    @Override public ConduitFaceFilter getFaceFilter(Direction towardNeighbor) {
        return faceFilters[towardNeighbor.ordinal()];
    }

    @Override public void openFaceFilterMenu(ServerPlayer player, Direction towardNeighbor) {
        player.openMenu(new MenuProvider() {
            @Override public Component getDisplayName() {
                return Component.translatable("gui.electrical_power.pipe_filter.item");
            }

            // The trailing false matches the false written to the buffer below, as does the face.
            @Override public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player ignored) {
                return new PipeFaceFilterMenu(
                    containerId,
                    inventory,
                    ItemPipeBlockEntity.this,
                    worldPosition,
                    towardNeighbor,
                    false
                );
            }
        }, buf -> {
            // Written in this order: position, face as its 3D data value, then the boolean; the
            // client side must read them back the same way.
            buf.writeBlockPos(worldPosition);
            buf.writeByte(towardNeighbor.get3DDataValue());
            buf.writeBoolean(false);
        });
    }

    /**
     * Only marks the entity for saving; no block update is sent here.
     */
    @Override public void markFaceFilterChanged() {
        setChanged();
    }

    private boolean allowsItemOnFace(Direction face, ItemResource resource) {
        return faceFilters[face.ordinal()].allows(resource);
    }

    /** Amount used for the simulated insert that probes whether a neighbor accepts an item. */
    private int insertProbeAmount() {
        return 1;
    }

    public int getTransferIntervalTicks() {
        return transferIntervalTicks;
    }

    public int getBaseTransferIntervalTicks() {
        return baseTransferIntervalTicks;
    }

    public int getItemsPerTransfer() {
        return ITEMS_PER_TRANSFER;
    }

    private boolean allowsPullFrom(Direction side) {
        return getSideMode(side).allowsPullFromNeighbor();
    }

    private boolean allowsPushTo(Direction side) {
        return getSideMode(side).allowsPushToNeighbor();
    }

    /**
     * Null asks for the pipe as a whole, any other side for that face's view.
     */
    public ItemStacksResourceHandler getItemAccessForSide(@Nullable Direction side) {
        if (side == null) {
            return nullContextItemAccess;
        }
        return sideItemAccess[side.ordinal()];
    }

    /**
     * Order matters: a deferred cooldown is flushed first, so a forwarded insert from an earlier
     * tick blocks a pull this tick. Example: a last transfer at game time 1000 with nothing since
     * resets speed at 1100.
     */
    @Override public void serverTick() {
        if (level == null || level.isClientSide()) {
            return;
        }
        tryFlushDeferredCooldown();
        if (suppressPullTicks > 0) {
            suppressPullTicks--;
        }
        if (transferCooldownRemaining > 0) {
            transferCooldownRemaining--;
        }
        boolean transferred = false;
        if (transferCooldownRemaining == 0) {
            transferred = tryPullThrough();
        }
        if (transferred) {
            // Pulls also set this inside applyTransferCooldown; forwarded inserts set it only when
            // their cooldown is flushed.
            lastTransferGameTime = level.getGameTime();
        } else if (
            lastTransferGameTime != Long.MIN_VALUE
                && level.getGameTime() - lastTransferGameTime >= IDLE_RESET_TICKS
        ) {
            itemsTowardSpeedMilestone = 0;
            transferIntervalTicks = baseTransferIntervalTicks;
            lastTransferGameTime = Long.MIN_VALUE;
        }
    }

    /**
     * Example: with 9 counted, one more item reaches 10, so the counter drops to 0 and a 40-tick
     * interval becomes 37; the loop handles counts that pass several milestones at once.
     */
    private void onItemsMovedThroughPipe(int itemCount) {
        if (itemCount <= 0) {
            return;
        }
        itemsTowardSpeedMilestone += itemCount;
        while (itemsTowardSpeedMilestone >= ITEMS_PER_SPEED_MILESTONE) {
            itemsTowardSpeedMilestone -= ITEMS_PER_SPEED_MILESTONE;
            transferIntervalTicks = Math.max(MIN_TRANSFER_INTERVAL_TICKS, transferIntervalTicks - INTERVAL_STEP_TICKS);
        }
    }

    private void applyTransferCooldown(int moved, Direction outputFace) {
        onItemsMovedThroughPipe(moved);
        // Uses the interval just shortened by onItemsMovedThroughPipe, so the item that reaches a
        // milestone already gets the faster cooldown.
        transferCooldownRemaining = transferIntervalTicks;
        suppressPullFrom = outputFace;
        suppressPullTicks = SUPPRESS_PULL_TICKS;
        if (level != null) {
            lastTransferGameTime = level.getGameTime();
        }
        setChanged();
    }

    /**
     * Sends a one-item visual lasting the current interval, but only when the item came from a
     * block that is not a pipe, so a chain of pipes sends the visual once, from the pipe where the
     * item entered.
     */
    private void startTransitVisual(ItemResource resource, Direction pull, Direction push, long startGameTime) {
        if (level == null || level.isClientSide() || resource.isEmpty()) {
            return;
        }
        BlockPos neighbor = worldPosition.relative(pull);
        if (level.getBlockState(neighbor).getBlock() instanceof V2ItemPipeBlock) {
            return;
        }
        if (level instanceof ServerLevel serverLevel) {
            ItemPipeTravelNetworking.sendFromPipe(
                serverLevel,
                worldPosition,
                pull,
                push,
                resource.toStack(1),
                startGameTime,
                transferIntervalTicks
            );
        }
    }

    private void startTransitVisual(ItemResource resource, Direction pull, Direction push) {
        if (level != null) {
            startTransitVisual(resource, pull, push, level.getGameTime());
        }
    }

    /**
     * @param inputFace side the item was pulled from
     */
    private void onTransferCompleted(int moved, Direction outputFace, Direction inputFace, ItemResource resource) {
        applyTransferCooldown(moved, outputFace);
        startTransitVisual(resource, inputFace, outputFace);
    }

    /**
     * Capacity for one stack of this item, taken from a one-item stack's max size.
     */
    private static long maxStackFor(ItemResource resource) {
        if (resource.isEmpty()) {
            return 0L;
        }
        return resource.toStack(1).getMaxStackSize();
    }

    /**
     * Defers {@link #applyTransferCooldown} to a later tick instead of applying it right after the insert,
     * since the insert runs inside the caller's {@link TransactionContext} and is not yet committed.
     */
    private void schedulePostCommitCooldown(int moved, Direction outputFace, Direction pullFace, ItemResource resource) {
        if (level == null || moved <= 0) {
            return;
        }
        // Probe inserts arriving from canInsert here or in another pipe on this thread are
        // simulated and must leave no cooldown behind.
        if (CAPABILITY_INSERT_PROBE_DEPTH.get() > 0) {
            return;
        }
        pendingCooldownCount += moved;
        pendingCooldownFace = outputFace;
        pendingCooldownPullFace = pullFace;
        pendingResource = resource;
        pendingTransitStartGameTime = level.getGameTime();
        // Set to the next game tick, so serverTick flushes no earlier than one tick after the
        // insert.
        cooldownFlushAfterGameTime = level.getGameTime() + 1L;
    }

    /**
     * Runs from serverTick; pending state is cleared before applying, and missing faces fall back
     * to NORTH so applyTransferCooldown always gets a direction.
     */
    private void tryFlushDeferredCooldown() {
        if (level == null || pendingCooldownCount <= 0 || cooldownFlushAfterGameTime == Long.MIN_VALUE) {
            return;
        }
        if (level.getGameTime() < cooldownFlushAfterGameTime) {
            return;
        }
        int moved = pendingCooldownCount;
        Direction out = pendingCooldownFace != null ? pendingCooldownFace : Direction.NORTH;
        Direction pull = pendingCooldownPullFace != null ? pendingCooldownPullFace : Direction.NORTH;
        ItemResource resource = pendingResource;
        long transitStart = pendingTransitStartGameTime;
        pendingCooldownCount = 0;
        pendingCooldownFace = null;
        pendingCooldownPullFace = null;
        pendingResource = ItemResource.EMPTY;
        pendingTransitStartGameTime = Long.MIN_VALUE;
        cooldownFlushAfterGameTime = Long.MIN_VALUE;
        applyTransferCooldown(moved, out);
        // Uses the recorded insert time so the visual starts when the item actually moved, not
        // when the cooldown was flushed.
        if (transitStart != Long.MIN_VALUE) {
            startTransitVisual(resource, pull, out, transitStart);
        } else {
            startTransitVisual(resource, pull, out);
        }
    }

    /**
     * Gives 0 when this pipe is already inserting (a loop), the face may not pull or filters the
     * item, the pipe is cooling down, or no output accepts; otherwise it inserts at most one item
     * into the first output that passes.
     */
    private int forwardFromFace(Direction fromFace, ItemResource resource, int amount, TransactionContext tx) {
        if (level == null || insertingIntoNeighbor || !allowsPullFrom(fromFace) || !allowsItemOnFace(fromFace, resource)) {
            return 0;
        }
        if (transferCooldownRemaining > 0) {
            return 0;
        }
        Direction out = findPreferredOutput(fromFace, resource);
        if (out == null || !allowsItemOnFace(out, resource)) {
            return 0;
        }
        ResourceHandler<ItemResource> target =
            level.getCapability(
                Capabilities.Item.BLOCK, worldPosition.relative(out), out.getOpposite()
            );
        if (target == null) {
            return 0;
        }
        // Caps each forwarded insert at ITEMS_PER_TRANSFER, so a caller offering 64 items moves 1.
        int tryMove = Math.min(amount, ITEMS_PER_TRANSFER);
        insertingIntoNeighbor = true;
        int inserted = target.insert(resource, tryMove, tx);
        insertingIntoNeighbor = false;
        // The insert is not yet committed by the caller, so the cooldown is deferred rather than
        // applied here, and dropped again if the caller's transaction is aborted.
        if (inserted > 0) {
            // Snapshot before the count changes, so aborting tx restores pendingCooldownCount and
            // an aborted insert leaves no cooldown.
            pendingCooldownJournal.updateSnapshots(tx);
            schedulePostCommitCooldown(inserted, out, fromFace, resource);
        }
        return inserted;
    }

    /**
     * Scans faces in Direction order and each source's slots in order; the first item that
     * extracts and inserts in full is committed, so at most one transfer happens per call.
     */
    private boolean tryPullThrough() {
        if (level == null) {
            return false;
        }
        for (Direction direction : Direction.values()) {
            if (!allowsPullFrom(direction)) {
                continue;
            }
            // Skips the face just pushed to until suppressPullTicks runs out.
            if (suppressPullFrom != null && direction == suppressPullFrom && suppressPullTicks > 0) {
                continue;
            }
            ResourceHandler<ItemResource> source =
                level.getCapability(
                    Capabilities.Item.BLOCK, worldPosition.relative(direction), direction.getOpposite()
                );
            if (source == null || source.size() <= 0) {
                continue;
            }
            for (int slot = 0; slot < source.size(); slot++) {
                ItemResource resource = source.getResource(slot);
                if (resource.isEmpty()) {
                    continue;
                }
                int sourceAmt = source.getAmountAsInt(slot);
                int tryMove = Math.min(sourceAmt, ITEMS_PER_TRANSFER);
                if (tryMove <= 0 || !allowsItemOnFace(direction, resource)) {
                    continue;
                }
                Direction out = findPreferredOutput(direction, resource);
                if (out == null || !allowsItemOnFace(out, resource)) {
                    continue;
                }
                ResourceHandler<ItemResource> target =
                    level.getCapability(
                        Capabilities.Item.BLOCK, worldPosition.relative(out), out.getOpposite()
                    );
                if (target == null) {
                    continue;
                }
                // Opened inside any transaction already open, else as a root; leaving the block
                // without commit, as each continue does, rolls back the extract and insert.
                try (var tx = openTransferTransaction()) {
                    int extracted = source.extract(slot, resource, tryMove, tx);
                    if (extracted <= 0) {
                        continue;
                    }
                    // Set during the real insert so a chain of pipes leading back here refuses
                    // rather than looping.
                    insertingIntoNeighbor = true;
                    int inserted = target.insert(resource, extracted, tx);
                    insertingIntoNeighbor = false;
                    // A partial insert is rolled back whole rather than leaving items extracted
                    // but not placed.
                    if (inserted != extracted) {
                        continue;
                    }
                    tx.commit();
                    onTransferCompleted(inserted, out, direction, resource);
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    private Direction findPreferredOutput(@Nullable Direction source, ItemResource resource) {
        if (level == null) {
            return null;
        }
        int probe = insertProbeAmount();
        for (Direction d : Direction.values()) {
            if (source != null && d == source) {
                continue;
            }
            if (!allowsPushTo(d) || !allowsItemOnFace(d, resource) || !canInsert(d, resource, probe)) {
                continue;
            }
            return d;
        }
        return null;
    }

    /**
     * Simulates the insert in a transaction that is never committed, so closing it undoes the
     * insert; true only when the whole amount fits.
     */
    private boolean canInsert(Direction direction, ItemResource resource, int amount) {
        if (level == null) {
            return false;
        }
        ResourceHandler<ItemResource> target =
            level.getCapability(
                Capabilities.Item.BLOCK, worldPosition.relative(direction), direction.getOpposite()
            );
        if (target == null) {
            return false;
        }
        // The thread-local depth stops every pipe reached by this probe from scheduling cooldowns,
        // while insertingIntoNeighbor makes this pipe refuse if the chain loops back.
        CAPABILITY_INSERT_PROBE_DEPTH.set(CAPABILITY_INSERT_PROBE_DEPTH.get() + 1);
        insertingIntoNeighbor = true;
        try (var tx = openProbeTransaction()) {
            int inserted = target.insert(resource, amount, tx);
            return inserted == amount;
        } finally {
            int d = CAPABILITY_INSERT_PROBE_DEPTH.get() - 1;
            // Clamped at 0 so the depth never goes negative.
            CAPABILITY_INSERT_PROBE_DEPTH.set(Math.max(0, d));
            insertingIntoNeighbor = false;
        }
    }

    /**
     * Nests in the open transaction when there is one, falling back to a root transaction when
     * getting the current one throws.
     */
    private static Transaction openProbeTransaction() {
        try {
            return Transaction.open(Transaction.getCurrentOpenedTransaction());
        } catch (IllegalStateException e) {
            return Transaction.openRoot();
        }
    }

    private Transaction openTransferTransaction() {
        try {
            return Transaction.open(Transaction.getCurrentOpenedTransaction());
        } catch (IllegalStateException e) {
            return Transaction.openRoot();
        }
    }

    /**
     * Marks dirty, then on the server sends a block update so getUpdatePacket carries the new
     * modes and locks to clients.
     */
    private void notifySync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            // UPDATE_CLIENTS sends the update to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Keys here must match loadAdditional; modes are stored as enum ordinals, one key per face
        // ordinal.
        output.putInt("PipeCd", transferCooldownRemaining);
        output.putInt("PipeIv", transferIntervalTicks);
        output.putInt("PipeMil", itemsTowardSpeedMilestone);
        output.putLong("PipeLastTx", lastTransferGameTime);
        for (Direction direction : Direction.values()) {
            output.putInt("PipeMode" + direction.ordinal(), sideModes[direction.ordinal()].ordinal());
        }
        connectionLocks.save(output);
        for (Direction direction : Direction.values()) {
            faceFilters[direction.ordinal()].save(output, "PipeFlt" + direction.ordinal());
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Loaded values are clamped: cooldown and milestone at least 0, interval at least
        // MIN_TRANSFER_INTERVAL_TICKS; a missing interval falls back to the block's base.
        transferCooldownRemaining = Math.max(0, input.getIntOr("PipeCd", 0));
        transferIntervalTicks = Math.max(MIN_TRANSFER_INTERVAL_TICKS, input.getIntOr("PipeIv", baseTransferIntervalTicks));
        itemsTowardSpeedMilestone = Math.max(0, input.getIntOr("PipeMil", 0));
        lastTransferGameTime = input.getLongOr("PipeLastTx", Long.MIN_VALUE);
        for (Direction direction : Direction.values()) {
            int ord = input.getIntOr("PipeMode" + direction.ordinal(), ConduitSideMode.AUTO.ordinal());
            // An ordinal outside the enum's range falls back to AUTO instead of throwing.
            sideModes[direction.ordinal()] =
                (ord >= 0 && ord < ConduitSideMode.values().length) ? ConduitSideMode.values()[ord] : ConduitSideMode.AUTO;
        }
        connectionLocks.load(input);
        for (Direction direction : Direction.values()) {
            faceFilters[direction.ordinal()].load(input, "PipeFlt" + direction.ordinal());
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Counters are written too, but applyClientSyncFromTag reads only modes and locks on the
        // client.
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putInt("PipeCd", transferCooldownRemaining);
        tag.putInt("PipeIv", transferIntervalTicks);
        tag.putInt("PipeMil", itemsTowardSpeedMilestone);
        tag.putLong("PipeLastTx", lastTransferGameTime);
        for (Direction direction : Direction.values()) {
            tag.putInt("PipeMode" + direction.ordinal(), sideModes[direction.ordinal()].ordinal());
        }
        connectionLocks.writeToTag(tag);
        return tag;
    }

    @Nullable @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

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
     * Shared by the full-chunk tag and single-entity packet paths so both apply the same fields.
     */
    private void applyClientSyncFromTag(ValueInput input) {
        for (Direction direction : Direction.values()) {
            int ord = input.getIntOr("PipeMode" + direction.ordinal(), ConduitSideMode.AUTO.ordinal());
            sideModes[direction.ordinal()] =
                (ord >= 0 && ord < ConduitSideMode.values().length) ? ConduitSideMode.values()[ord] : ConduitSideMode.AUTO;
        }
        connectionLocks.readFromInput(input);
    }
}
