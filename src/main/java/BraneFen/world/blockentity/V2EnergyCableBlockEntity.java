/*
 * Block entity for an energy cable that keeps a mode and a connection lock per face and hands out
 * one energy handler per face, plus one for a null side. Each face handler forwards insert and
 * extract to EnergyNetworkEngine only on a server level and only when that face's mode allows the
 * direction. Server ticks also go to the engine. On the server, changing a mode or lock marks the
 * entity dirty, sends a block update to clients and invalidates capabilities and the engine cache
 * around this position. Modes are stored as enum ordinals under "PipeMode" plus the face ordinal,
 * both in saved data and in the client sync tag.
 */
package BraneFen.world.blockentity;

import BraneFen.registry.ModBlockEntities;
import BraneFen.world.energy.EnergyNetworkEngine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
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
 * BlockEntity for V2 energy cable.
 */
public class V2EnergyCableBlockEntity extends BlockEntity implements
    TickingBlockEntity,
    ConduitSideModeProvider,
    ConduitSideModeHolder,
    ConduitConnectionHolder {

    /**
     * Indexed by Direction ordinal and filled once in the constructor, so the same handler
     * instance is returned for a given face every time.
     */
    private final EnergyHandler[] sideEnergyAccess = new EnergyHandler[6];
    /**
     * Indexed by Direction ordinal; every face starts as AUTO until loaded or changed.
     */
    private final ConduitSideMode[] sideModes = new ConduitSideMode[6];
    private final ConduitConnectionLocks connectionLocks = new ConduitConnectionLocks();
    private final EnergyHandler nullContextEnergyAccess;

    public V2EnergyCableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENERGY_CABLE.get(), pos, state);
        for (Direction d : Direction.values()) {
            this.sideEnergyAccess[d.ordinal()] = new SidedEnergyAccess(d);
            this.sideModes[d.ordinal()] = ConduitSideMode.AUTO;
        }
        // Without a side, try each face in turn and return the first non-zero transfer.
        this.nullContextEnergyAccess = new EnergyHandler() {
            // The cable reports no stored energy and a fixed capacity of Integer.MAX_VALUE; the
            // amount moved comes from the engine, not from a buffer here.
            @Override public long getAmountAsLong() { return 0; }
            @Override public long getCapacityAsLong() { return Integer.MAX_VALUE; }
            @Override public int insert(int amount, TransactionContext transaction) {
                for (Direction d : Direction.values()) {
                    // Faces are tried in Direction order with the same transaction, and the first
                    // face that moves anything ends the loop. For example, if DOWN refuses and
                    // returns 0 but UP accepts 40 of 100, the result is 40 and the later faces are
                    // never asked for the rest.
                    int n = V2EnergyCableBlockEntity.this.sideEnergyAccess[d.ordinal()].insert(amount, transaction);
                    if (n > 0) return n;
                }
                return 0;
            }
            @Override public int extract(int amount, TransactionContext transaction) {
                for (Direction d : Direction.values()) {
                    int n = V2EnergyCableBlockEntity.this.sideEnergyAccess[d.ordinal()].extract(amount, transaction);
                    if (n > 0) return n;
                }
                return 0;
            }
        };
    }

    @Override
    public ConduitSideMode getSideMode(Direction side) { return sideModes[side.ordinal()]; }
    @Override
    public ConduitSideMode cycleSideMode(Direction side) {
        ConduitSideMode next = getSideMode(side).next();
        sideModes[side.ordinal()] = next;
        // On the client only the array changes; persistence, sync and cache invalidation run on
        // the server only.
        if (level != null && !level.isClientSide()) {
            setChanged();
            notifySync();
            invalidateCapabilityCache();
        }
        return next;
    }
    @Override
    public void setSideMode(Direction side, ConduitSideMode mode) {
        sideModes[side.ordinal()] = mode;
        if (level != null && !level.isClientSide()) {
            setChanged();
            notifySync();
            invalidateCapabilityCache();
        }
    }

    @Override public boolean isConnectionLocked(Direction towardNeighbor) { return connectionLocks.isLocked(towardNeighbor); }
    @Override
    public void setConnectionLocked(Direction towardNeighbor, boolean locked) {
        connectionLocks.setLocked(towardNeighbor, locked);
        if (level != null && !level.isClientSide()) {
            setChanged();
            notifySync();
            invalidateCapabilityCache();
        }
    }

    private void notifySync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            // With UPDATE_CLIENTS, the update reaches clients through getUpdatePacket, which
            // carries the modes and locks written in getUpdateTag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private void invalidateCapabilityCache() {
        if (level instanceof ServerLevel sl) {
            // Capability lookups are invalidated because a face's mode decides whether its handler
            // moves energy at all.
            sl.invalidateCapabilities(worldPosition);
            // The cached network holds each face's mode, so it is rebuilt with the new one.
            EnergyNetworkEngine.invalidateAround(sl, worldPosition);
        }
    }

    @Override
    public void serverTick() {
        if (level instanceof ServerLevel sl) {
            EnergyNetworkEngine.tickFrom(sl, worldPosition);
        }
    }

    /**
     * A null side gets the handler that probes every face; any other side gets that face's own
     * handler.
     */
    public EnergyHandler getEnergyAccessForSide(@Nullable Direction side) {
        if (side == null) return nullContextEnergyAccess;
        return sideEnergyAccess[side.ordinal()];
    }

    private final class SidedEnergyAccess implements EnergyHandler {
        private final Direction face;
        SidedEnergyAccess(Direction face) { this.face = face; }
        @Override public long getAmountAsLong() { return 0L; }
        @Override public long getCapacityAsLong() { return Integer.MAX_VALUE; }
        @Override public int insert(int amount, TransactionContext transaction) {
            // A negative amount is rejected before the zero shortcut, so only zero returns 0
            // without a check.
            TransferPreconditions.checkNonNegative(amount);
            if (amount == 0) return 0;
            if (!(level instanceof ServerLevel sl)) return 0;
            // A neighbor inserting here is the cable taking energy from that neighbor, so the pull
            // permission of this face is checked.
            if (!getSideMode(face).allowsPullFromNeighbor()) return 0;
            return EnergyNetworkEngine.reactiveInsert(sl, worldPosition, face, amount, transaction);
        }
        @Override public int extract(int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonNegative(amount);
            if (amount == 0) return 0;
            if (!(level instanceof ServerLevel sl)) return 0;
            // A neighbor extracting here is the cable giving energy to that neighbor, so the push
            // permission is checked.
            if (!getSideMode(face).allowsPushToNeighbor()) return 0;
            return EnergyNetworkEngine.reactiveExtract(sl, worldPosition, face, amount, transaction);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        for (Direction direction : Direction.values()) {
            // Ordinals are stored, so reordering ConduitSideMode constants changes what existing
            // saved values mean.
            output.putInt("PipeMode" + direction.ordinal(), sideModes[direction.ordinal()].ordinal());
        }
        connectionLocks.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        for (Direction direction : Direction.values()) {
            // A missing key falls back to AUTO, and the range check below also maps a stored
            // ordinal outside the current enum, such as 9 when there are fewer constants, to AUTO.
            int ord = input.getIntOr("PipeMode" + direction.ordinal(), ConduitSideMode.AUTO.ordinal());
            sideModes[direction.ordinal()] = ord >= 0 && ord < ConduitSideMode.values().length
                ? ConduitSideMode.values()[ord] : ConduitSideMode.AUTO;
        }
        connectionLocks.load(input);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The same keys as saveAdditional are used, so handleUpdateTag reads them with the same
        // fallback rules as loadAdditional.
        CompoundTag tag = super.getUpdateTag(registries);
        for (Direction direction : Direction.values()) {
            tag.putInt("PipeMode" + direction.ordinal(), sideModes[direction.ordinal()].ordinal());
        }
        connectionLocks.writeToTag(tag);
        return tag;
    }

    @Override
    public void handleUpdateTag(ValueInput input) {
        // Runs on the client when the sync data arrives; it only replaces modes and locks and does
        // not touch the capability or engine caches.
        super.handleUpdateTag(input);
        for (Direction direction : Direction.values()) {
            int ord = input.getIntOr("PipeMode" + direction.ordinal(), ConduitSideMode.AUTO.ordinal());
            sideModes[direction.ordinal()] = ord >= 0 && ord < ConduitSideMode.values().length
                ? ConduitSideMode.values()[ord] : ConduitSideMode.AUTO;
        }
        connectionLocks.readFromInput(input);
    }
}
