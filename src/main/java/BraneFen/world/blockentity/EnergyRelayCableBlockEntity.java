package BraneFen.world.blockentity;

import BraneFen.config.BraneFenConfig;
import BraneFen.registry.ModBlockEntities;
import BraneFen.registry.ModBlocks;
import BraneFen.world.block.EnergyRelayCableBlock;
import BraneFen.world.block.V2EnergyCableBlock;
import BraneFen.world.energy.DeferredBlockEntityDirty;
import BraneFen.world.energy.EnergyNetworkEngine;
import BraneFen.world.menu.EnergyRelayCableMenu;
import BraneFen.world.monitor.LinkedRelaySnapshot;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity backing the Energy Meter. The meter is a V2 energy cable that is also
 * a measurement point in the energy network.
 *
 * The meter remembers the {@link V2EnergyCableBlock} it replaces (replacedCableId field),
 * set via {@link #setReplacedCable(Block)}.
 *
 * This BE keeps its own state: total, name, measurement direction and the
 * per-tick flow reported to it.
 */
public class EnergyRelayCableBlockEntity extends BlockEntity implements TickingBlockEntity, MenuProvider {
    /** Flow reported for the current tick. */
    private int computedFlowThisTick;
    private int computedExclusiveFlowThisTick;
    private int lastFlowPerTick;
    private int lastExclusiveFlowPerTick;
    
    /** measurement direction toggle (true = measures input, false = measures output). */
    private boolean measureAsInput = false;

    /** Custom display name (empty = use block name). */
    private String customName = "";
    
    /** Total transferred energy across the relay's lifetime. */
    private long totalTransferred;
    
    /** ticks counter for periodic client refresh. */
    private int tickCounter;
    // Debounced save: totalTransferred grows every tick while flow > 0.
    private final DeferredBlockEntityDirty transferSave =
            new DeferredBlockEntityDirty(this);
    
    /** id of the cable block this meter is "upgraded" from (empty = default). */
    private String replacedCableId = "";

    // ── Client-synced data ────────────────────────────────────────────────────
    private int syncedFlow;
    private int syncedMode;       // 0 = input (IN), 1 = output (OUT)
    private long syncedTotal;     // long won't fit in a single int → 2 slots

    /**
     * Slots 0 and 1 are flow and mode. Slots 2 and 3 are the low and high 32 bits of the total,
     * because a container data slot holds only an int. Example: a total of 5,000,000,000
     * (0x1_2A05_F200) is sent as slot 2 = 0x2A05F200 and slot 3 = 1.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            // With no level, or on the client, this reads the synced fields. On the server it
            // reads live state.
            boolean client = level == null || level.isClientSide();
            return switch (index) {
                case 0 -> client ? syncedFlow : lastFlowPerTick;
                // Mode is encoded as 0 = input and 1 = output, matching handleUpdateTag.
                case 1 -> client ? syncedMode : (measureAsInput ? 0 : 1);
                case 2 -> (int) (client ? syncedTotal : totalTransferred);
                // The unsigned shift keeps the high word exact. Slot 2's cast keeps only the low
                // 32 bits.
                case 3 -> (int) ((client ? syncedTotal : totalTransferred) >>> 32);
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> {
                    syncedFlow = value;
                    lastFlowPerTick = value;
                }
                case 1 -> syncedMode = value;
                // The mask stops a low word with its top bit set from sign-extending over the high
                // word. Each half keeps the other, so slots 2 and 3 may arrive in either order.
                case 2 -> syncedTotal = (syncedTotal & ~0xFFFFFFFFL) | (value & 0xFFFFFFFFL);
                // Any sign extension of value is shifted out past bit 63, so only the high word
                // changes.
                case 3 -> syncedTotal = (syncedTotal & 0xFFFFFFFFL) | ((long) value << 32);
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    };

    public EnergyRelayCableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENERGY_METER.get(), pos, state);
        for (Direction d : Direction.values()) {
            // The handlers are built once per direction and reused. Field initializers run before
            // this body, so sideAccess already exists here.
            sideAccess[d.ordinal()] = new SidedAccess(d);
        }
    }
    public ContainerData getDataAccess() {
        return dataAccess;
    }

    // ── Getters / setters ─────────────────────────────────────────────────────
    
    public String getCustomName() {
        return customName;
    }
    
    public void setCustomName(String name) {
        // A null name becomes empty, which means the block name is used. The name is trimmed
        // before it is cut to 48 characters.
        this.customName = name == null ? "" : name.trim();
        if (this.customName.length() > 48) this.customName = this.customName.substring(0, 48);
        setChanged();
        notifyClients();
        pushUpdateToMonitors(true);
    }

    public void resetTotal() {
        this.totalTransferred = 0L;
        setChanged();
        notifyClients();
        pushUpdateToMonitors(true);
    }

    public long getTotalTransferred() {
        return totalTransferred;
    }

    public int getLastFlowPerTick() {
        // Clients read the synced value; the server returns its own last-tick value.
        if (level != null && level.isClientSide()) return syncedFlow;
        return lastFlowPerTick;
    }

    public int getLastExclusiveFlowPerTick() {
        return lastExclusiveFlowPerTick;
    }

    public boolean isMeasureAsInput() {
        return measureAsInput;
    }

    public void toggleMeasureMode() {
        this.measureAsInput = !measureAsInput;
        setChanged();
        notifyClients();
        pushUpdateToMonitors(true);
    }

    /**
     * Stores the wrapped V2 cable type. Pass null (or a non-V2 block) to clear.
     */
    public void setReplacedCable(@Nullable Block cable) {
        if (!(cable instanceof V2EnergyCableBlock)) {
            this.replacedCableId = "";
            return;
        }
        this.replacedCableId = BuiltInRegistries.BLOCK
                .getKey(cable).toString();
        setChanged();
    }

    /**
     * Returns the wrapped cable type. Resolution order:
     * <ol>
     *   <li>Saved {@link #replacedCableId} if non-empty.</li>
     *   <li>The block of an axis-aligned neighbor.</li>
     *   <li>{@link ModBlocks#ENERGY_CABLE_COPPER} as a last resort so the meter
     *       always has a real {@link V2EnergyCableBlock} to render with.</li>
     * </ol>
     */
    public Block resolveReplacedCable() {
        if (!replacedCableId.isEmpty()) {
            Optional<Holder.Reference<Block>> holder =
                    BuiltInRegistries.BLOCK.get(Identifier.parse(replacedCableId));
            // A saved id only counts if it still resolves to a V2 cable. Otherwise the neighbor
            // fallback is used.
            if (holder.isPresent() && holder.get().value() instanceof V2EnergyCableBlock) {
                return holder.get().value();
            }
        }
        // Fallback: borrow the type from an axial neighbor so the meter visually
        // matches the cable it sits in.
        if (level != null) {
            BlockState self = getBlockState();
            // Without an AXIS property, Z is assumed.
            Direction.Axis axis = self.hasProperty(EnergyRelayCableBlock.AXIS)
                    ? self.getValue(EnergyRelayCableBlock.AXIS)
                    : Direction.Axis.Z;
            // Directions are checked in Direction.values() order, so the first matching cable on
            // the axis wins.
            for (Direction dir : Direction.values()) {
                if (dir.getAxis() != axis) continue;
                Block neighbor = level.getBlockState(worldPosition.relative(dir)).getBlock();
                if (neighbor instanceof V2EnergyCableBlock) return neighbor;
            }
        }
        // Final fallback so the meter never disappears or is invisible.
        return ModBlocks.ENERGY_CABLE_COPPER.get();
    }

    // ── Energy access ─────────────────────────────────────────────────────────

    // Sided access along the meter's axis: each axial face passes transfers to the
    // energy network engine in its own direction.
    // Insert = supply into the network (energy IN); extract = draw from the network (energy OUT).
    public EnergyHandler getEnergyAccessForSide(@Nullable Direction side) {
        // There is no unsided access. Only the two faces on the meter's axis get a handler.
        if (side == null) return null;
        if (!isMeterAxisFace(side)) return null;
        return sideAccess[side.ordinal()];
    }
    private final EnergyHandler[] sideAccess = new EnergyHandler[6];
    /** True when the queried side lies on the meter's axis (always true if the block is not a meter). */
    private boolean isMeterAxisFace(Direction side) {
        BlockState self = getBlockState();
        // Any block other than the meter accepts every side, so the check never rejects while the
        // state is not a meter.
        if (!(self.getBlock() instanceof EnergyRelayCableBlock)) return true;
        return side.getAxis() == self.getValue(EnergyRelayCableBlock.AXIS);
    }

    private final class SidedAccess implements EnergyHandler {
        private final Direction face;
        SidedAccess(Direction face) { this.face = face; }
        /**
         * The handler stores nothing and reports zero held. Transfers go straight to the network
         * engine.
         */
        @Override public long getAmountAsLong()   { return 0L; }
        @Override public long getCapacityAsLong() { return Integer.MAX_VALUE; }
        @Override
        public int insert(int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonNegative(amount);
            // The axis is checked again on each call, because a cached handler can outlive a
            // change to the AXIS value.
            if (amount == 0 || !isMeterAxisFace(face)) return 0;
            // Client-side calls always move nothing.
            if (!(level instanceof ServerLevel serverLevel)) return 0;
            return EnergyNetworkEngine.reactiveInsert(
                    serverLevel, worldPosition, face, amount, transaction);
        }
        @Override
        public int extract(int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonNegative(amount);
            if (amount == 0 || !isMeterAxisFace(face)) return 0;
            if (!(level instanceof ServerLevel serverLevel)) return 0;
            return EnergyNetworkEngine.reactiveExtract(
                    serverLevel, worldPosition, face, amount, transaction);
        }
    }
    /** Records the flow measured for the current tick. */
    public void reportFlow(int flow) {
        reportFlow(flow, flow);
    }

    public void reportFlow(int flow, int exclusiveFlow) {
        // Negative reports are clamped to 0, so the total never goes down.
        this.computedFlowThisTick = Math.max(0, flow);
        this.computedExclusiveFlowThisTick = Math.max(0, exclusiveFlow);
    }

    public void addLinkedMonitor(BlockPos monitorPos) {
        // no-op: the relay keeps no list of linked monitors.
    }

    public void removeLinkedMonitor(BlockPos monitorPos) {
        // no-op - see addLinkedMonitor.
    }

    /** Always false: the relay keeps no list of linked monitors. */
    public boolean isLinkedToMonitor(BlockPos monitorPos) {
        return false;
    }

    // ── Ticking ───────────────────────────────────────────────────────────────

    @Override
    public void serverTick() {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // The computed values are read only after tickFrom returns. They are not cleared here, so
        // a tick with no new report repeats the previous value.
        EnergyNetworkEngine.tickFrom(serverLevel, worldPosition);
        int flow = computedFlowThisTick;
        int exclusive = computedExclusiveFlowThisTick;
        boolean changed = flow != lastFlowPerTick || exclusive != lastExclusiveFlowPerTick;
        lastFlowPerTick = flow;
        lastExclusiveFlowPerTick = exclusive;
        // The total grows only while flow is positive. The save is deferred, because this runs
        // every tick during transfer.
        if (lastFlowPerTick > 0) {
            totalTransferred = saturateAdd(totalTransferred, lastFlowPerTick);
            transferSave.markDirty();
        }
        tickCounter++;

        // Sync to client immediately when the flow changes.
        // Keep periodic refreshes as a safety net for missed block-update packets.
        int refresh = BraneFenConfig.energyMonitorRefreshTicks();
        // A changed reading is sent at once. Otherwise a refresh goes out every `refresh` ticks,
        // and any send restarts the count.
        if (changed || tickCounter >= refresh) {
            tickCounter = 0;
            notifyClients();
        }
        // This runs after markDirty so a mark made this tick is counted.
        transferSave.tick();
    }

    /** No-op: there are no linked monitors to push to. */
    private void pushUpdateToMonitors(boolean forceNow) {
    }

    /**
     * Builds the snapshot for this relay.
     */
    public LinkedRelaySnapshot buildSnapshot() {
        LinkedRelaySnapshot snap = new LinkedRelaySnapshot(worldPosition);
        snap.name = customName;
        // The whole flow is reported as input or as output, depending on the mode. The other side
        // is 0.
        snap.inputPerTick = measureAsInput ? lastFlowPerTick : 0;
        snap.outputPerTick = measureAsInput ? 0 : lastFlowPerTick;
        snap.isInput = measureAsInput;
        snap.totalTransferred = totalTransferred;
        snap.online = true;
        snap.lastUpdateGameTime = level != null ? level.getGameTime() : 0L;
        return snap;
    }

    private void notifyClients() {
        if (level == null || level.isClientSide()) return;
        // Passing the same state twice triggers only the block-entity data packet. UPDATE_CLIENTS sends to
        // clients without a neighbor update.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    // ── MenuProvider ──────────────────────────────────────────────────────────

    @Override
    public Component getDisplayName() {
        if (!customName.isEmpty()) return Component.literal(customName);
        return Component.translatable("block.electrical_power.energy_meter");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new EnergyRelayCableMenu(containerId, playerInventory, this);
    }

    @Override
    public void setRemoved() {
        // Any save still pending from the deferred dirty mark is flushed before removal.
        transferSave.flush();
        super.setRemoved();
    }

    // ── Persistence ───────────────────────────────────────────────────────────

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString("CustomName", customName);
        output.putLong("TotalTx", totalTransferred);
        output.putBoolean("MeasureAsInput", measureAsInput);
        // The key is written only when set. Loading falls back to "".
        if (!replacedCableId.isEmpty()) output.putString("ReplacedCable", replacedCableId);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        customName = input.getStringOr("CustomName", "");
        totalTransferred = input.getLongOr("TotalTx", 0L);
        measureAsInput = input.getBooleanOr("MeasureAsInput", false);
        replacedCableId = input.getStringOr("ReplacedCable", "");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putString("CustomName", customName);
        tag.putInt("Flow", lastFlowPerTick);
        tag.putBoolean("MeasureAsInput", measureAsInput);
        tag.putLong("TotalTx", totalTransferred);
        return tag;
    }

    @Override
    public void handleUpdateTag(ValueInput input) {
        super.handleUpdateTag(input);
        customName =  input.getStringOr("CustomName", "");
        lastFlowPerTick = input.getIntOr("Flow", 0);
        measureAsInput = input.getBooleanOr("MeasureAsInput", false);
        totalTransferred = input.getLongOr("TotalTx", 0L);
        // The synced fields are filled so client container data matches before any menu sync
        // arrives.
        syncedFlow = lastFlowPerTick;
        syncedMode = measureAsInput ? 0 : 1;
        syncedTotal = totalTransferred;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
    
    private static long saturateAdd(long current, long amount) {
        long sum = current + amount;
        // amount is never negative here, so a negative sum can only mean overflow. Example:
        // Long.MAX_VALUE + 5 wraps negative and is clamped to Long.MAX_VALUE.
        return sum < 0L ? Long.MAX_VALUE : sum;
    }
}
