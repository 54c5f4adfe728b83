/*
 * Relays solar energy between neighboring solar panels, cables and transformers without storing
 * any itself: its handlers report zero amount and zero capacity and move energy only by forwarding
 * it within the caller's transaction. Each face has a side mode deciding whether energy may be
 * pulled from or pushed to that neighbor, plus a connection lock; both are saved with the block
 * and sent to clients. Each server tick pulls from panel and cable neighbors and forwards through
 * relayInsert, which serves transformer neighbors before cable and panel neighbors. A thread-local
 * set of cable positions in the current relay keeps a transfer from re-entering a cable it already
 * passes through.
 */
package BraneFen.world.blockentity;

import BraneFen.capability.ModCapabilities;
import BraneFen.registry.ModBlockEntities;
import BraneFen.transfer.solar.SolarEnergyHandler;
import BraneFen.world.block.SolarCableBlock;
import BraneFen.world.block.SolarPanelBlock;
import BraneFen.world.block.SolarTransformerBlock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public class SolarCableBlockEntity extends BlockEntity
        implements TickingBlockEntity, ConduitSideModeProvider, ConduitSideModeHolder,
        ConduitConnectionHolder {
    /**
     * Used as the extract amount to ask a source for everything it will give in one call.
     */
    private static final int UNLIMITED_TRANSFER = Integer.MAX_VALUE;
    /** Cables currently relaying on this thread; stops a transfer from looping back through the same cable. */
    private static final ThreadLocal<Set<BlockPos>> RELAY_CHAIN = ThreadLocal.withInitial(HashSet::new);
    /**
     * One handler per face, indexed by Direction ordinal and built once in the constructor.
     */
    private final SolarEnergyHandler[] sideAccess = new SolarEnergyHandler[6];
    private final ConduitSideMode[] sideModes = new ConduitSideMode[6];
    private final ConduitConnectionLocks connectionLocks = new ConduitConnectionLocks();
    private final SolarEnergyHandler nullContextAccess;

    /**
     * Both overlay values are fixed at zero, so any query of this cable's storage sees it empty
     * with no capacity.
     */
    private static long amountForOverlay() {
        return 0L;
    }

    private static long capacityForOverlay() {
        return 0L;
    }

    private final class SidedSolarAccess implements SolarEnergyHandler {
        private final Direction face;

        SidedSolarAccess(Direction face) {
            this.face = face;
        }

        @Override
        public long getAmountAsLong() {
            return amountForOverlay();
        }

        @Override
        public long getCapacityAsLong() {
            return capacityForOverlay();
        }

        @Override
        public int insert(int amount, TransactionContext transaction) {
            // A neighbor inserting through this face means the cable takes energy from that
            // neighbor, so pull permission is checked; the face is then excluded from forwarding
            // so energy is not sent straight back.
            if (!getSideMode(face).allowsPullFromNeighbor()) {
                return 0;
            }
            return relayInsert(amount, transaction, face);
        }

        @Override
        public int extract(int amount, TransactionContext transaction) {
            // A neighbor extracting through this face receives energy from the cable, so push
            // permission is checked; the energy is gathered from the other faces.
            if (!getSideMode(face).allowsPushToNeighbor()) {
                return 0;
            }
            return relayExtract(amount, transaction, face);
        }
    }

    public SolarCableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.INSULATED_SOLAR_CABLE.get(), pos, state);
        for (Direction d : Direction.values()) {
            sideAccess[d.ordinal()] = new SidedSolarAccess(d);
            sideModes[d.ordinal()] = ConduitSideMode.AUTO;
        }
        // Serves capability queries with no side: it applies no side mode and excludes no face
        // when relaying.
        this.nullContextAccess = new SolarEnergyHandler() {
            @Override
            public long getAmountAsLong() {
                return amountForOverlay();
            }

            @Override
            public long getCapacityAsLong() {
                return capacityForOverlay();
            }

            @Override
            public int insert(int amount, TransactionContext transaction) {
                return relayInsert(amount, transaction, null);
            }

            @Override
            public int extract(int amount, TransactionContext transaction) {
                return relayExtract(amount, transaction, null);
            }
        };
    }

    @Override
    public ConduitSideMode getSideMode(Direction side) {
        return sideModes[side.ordinal()];
    }

    @Override
    public ConduitSideMode cycleSideMode(Direction side) {
        ConduitSideMode next = getSideMode(side).next();
        sideModes[side.ordinal()] = next;
        // Changes are persisted and broadcast only on the server; invalidating capabilities makes
        // neighbors re-query this block, since the sided handlers' behavior depends on the modes.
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

    @Override
    public boolean isConnectionLocked(Direction towardNeighbor) {
        return connectionLocks.isLocked(towardNeighbor);
    }

    @Override
    public void setConnectionLocked(Direction towardNeighbor, boolean locked) {
        connectionLocks.setLocked(towardNeighbor, locked);
        if (level != null && !level.isClientSide()) {
            setChanged();
            notifySync();
            invalidateCapabilityCache();
        }
    }

    /** Insulated solar conduit: solar capability only (not generic {@code IEnergyStorage}). */
    public SolarEnergyHandler getSolarAccessForSide(@Nullable Direction side) {
        if (side == null) {
            return nullContextAccess;
        }
        return sideAccess[side.ordinal()];
    }

    @Override
    public void serverTick() {
        if (level == null || level.isClientSide()) {
            return;
        }
        relayPullFromNeighbors();
    }

    private void relayPullFromNeighbors() {
        for (Direction dir : Direction.values()) {
            // For each face set to pull, only panel or cable neighbors reporting a positive amount
            // are drained.
            if (!getSideMode(dir).allowsPullFromNeighbor()) {
                continue;
            }
            BlockPos neighborPos = worldPosition.relative(dir);
            BlockState neighborState = level.getBlockState(neighborPos);
            if (!(neighborState.getBlock() instanceof SolarPanelBlock)
                    && !(neighborState.getBlock() instanceof SolarCableBlock)) {
                continue;
            }

            SolarEnergyHandler source = level.getCapability(ModCapabilities.SOLAR_ENERGY, neighborPos, dir.getOpposite());
            if (source == null || source.getAmountAsLong() <= 0L) {
                continue;
            }

            // Each face gets its own root transaction: everything the source yields is extracted,
            // forwarded to the other faces, and what could not be forwarded is inserted back into
            // the source. It commits only if something was forwarded; closing it uncommitted rolls
            // back the extract.
            try (Transaction tx = Transaction.openRoot()) {
                int extracted = source.extract(UNLIMITED_TRANSFER, tx);
                if (extracted <= 0) {
                    continue;
                }
                int forwarded = relayInsert(extracted, tx, dir);
                if (forwarded < extracted) {
                    source.insert(extracted - forwarded, tx);
                }
                if (forwarded > 0) {
                    tx.commit();
                }
            }
        }
    }

    /**
     * Returns how much of amount was accepted by neighbors other than fromFace. Returns 0 without
     * moving anything if this cable is already in the relay chain on this thread, which breaks
     * loops such as two cables feeding each other.
     */
    private int relayInsert(int amount, TransactionContext tx, @Nullable Direction fromFace) {
        if (level == null || amount <= 0 || !beginRelay()) {
            return 0;
        }
        try {
            int remaining = amount;
            List<Direction> transformers = new ArrayList<>(6);
            List<Direction> others = new ArrayList<>(6);
            for (Direction direction : Direction.values()) {
                if (direction == fromFace) {
                    continue;
                }
                if (!getSideMode(direction).allowsPushToNeighbor()) {
                    continue;
                }
                BlockState neighbor = level.getBlockState(worldPosition.relative(direction));
                if (neighbor.getBlock() instanceof SolarTransformerBlock) {
                    transformers.add(direction);
                } else if (neighbor.getBlock() instanceof SolarCableBlock
                        || neighbor.getBlock() instanceof SolarPanelBlock) {
                    others.add(direction);
                }
            }
            // Transformers get first pick; other conduits only receive what is left
            remaining -= distributeFairly(transformers, remaining, tx);
            if (remaining > 0) {
                remaining -= distributeFairly(others, remaining, tx);
            }
            // Example: 100 offered, transformers take 70, the others take 20, so 90 is reported
            // and 10 stays with the caller.
            return amount - remaining;
        } finally {
            // Runs even if a neighbor throws, so the position never stays in the chain.
            endRelay();
        }
    }

    /**
     * Splits amount into near-equal shares, the first amount % n faces getting one extra: 10 over
     * 3 faces gives 4, 3 and 3. If some faces take less than their share, a second pass offers the
     * whole leftover to each face in order until it is gone. Returns the total moved.
     */
    private int distributeFairly(List<Direction> faces, int amount, TransactionContext tx) {
        if (faces.isEmpty() || amount <= 0) {
            return 0;
        }
        int n = faces.size();
        int base = amount / n;
        int rem = amount % n;
        int moved = 0;
        for (int i = 0; i < n; i++) {
            int share = base + (i < rem ? 1 : 0);
            // Shares are zero when amount is smaller than the face count; those faces are reached
            // only in the second pass.
            if (share <= 0) {
                continue;
            }
            moved += tryInsertToFace(faces.get(i), share, tx);
        }
        int leftover = amount - moved;
        if (leftover <= 0) {
            return moved;
        }
        for (int i = 0; i < n && leftover > 0; i++) {
            int got = tryInsertToFace(faces.get(i), leftover, tx);
            leftover -= got;
            moved += got;
        }
        return moved;
    }

    /**
     * The push mode is checked at every insert, and the neighbor is queried on its face toward
     * this cable.
     */
    private int tryInsertToFace(Direction direction, int amount, TransactionContext tx) {
        if (level == null || amount <= 0) {
            return 0;
        }
        if (!getSideMode(direction).allowsPushToNeighbor()) {
            return 0;
        }
        SolarEnergyHandler target = level.getCapability(ModCapabilities.SOLAR_ENERGY,
                worldPosition.relative(direction), direction.getOpposite());
        if (target == null) {
            return 0;
        }
        return target.insert(amount, tx);
    }

    /**
     * Pulls from pull-enabled panel and cable neighbors in Direction order, skipping toFace, until
     * amount is reached, and returns what was gathered, which may be less. Like relayInsert it
     * returns 0 if this cable is already relaying on this thread.
     */
    private int relayExtract(int amount, TransactionContext tx, @Nullable Direction toFace) {
        if (level == null || amount <= 0 || !beginRelay()) {
            return 0;
        }
        try {
            int total = 0;
            for (Direction dir : Direction.values()) {
                if (dir == toFace) {
                    continue;
                }
                if (!getSideMode(dir).allowsPullFromNeighbor()) {
                    continue;
                }
                BlockPos neighborPos = worldPosition.relative(dir);
                BlockState neighborState = level.getBlockState(neighborPos);
                if (!(neighborState.getBlock() instanceof SolarPanelBlock)
                        && !(neighborState.getBlock() instanceof SolarCableBlock)) {
                    continue;
                }
                SolarEnergyHandler source = level.getCapability(ModCapabilities.SOLAR_ENERGY,
                        neighborPos, dir.getOpposite());
                if (source == null) {
                    continue;
                }
                int want = amount - total;
                if (want <= 0) {
                    break;
                }
                total += source.extract(want, tx);
                if (total >= amount) {
                    return total;
                }
            }
            return total;
        } finally {
            endRelay();
        }
    }

    /**
     * Set.add returns false when the position is already present, which is how re-entry is
     * detected.
     */
    private boolean beginRelay() {
        return RELAY_CHAIN.get().add(worldPosition);
    }

    private void endRelay() {
        Set<BlockPos> chain = RELAY_CHAIN.get();
        chain.remove(worldPosition);
        // Dropping the thread-local once empty leaves no per-thread set behind between relays.
        if (chain.isEmpty()) {
            RELAY_CHAIN.remove();
        }
    }

    private void notifySync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private void invalidateCapabilityCache() {
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.invalidateCapabilities(worldPosition);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        for (Direction direction : Direction.values()) {
            // Modes are stored as enum ordinals under one key per face; loading maps missing keys
            // and out-of-range ordinals to AUTO.
            output.putInt("PipeMode" + direction.ordinal(), sideModes[direction.ordinal()].ordinal());
        }
        connectionLocks.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        for (Direction direction : Direction.values()) {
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

    /**
     * The update tag carries the same side modes and locks so clients see current connections;
     * handleUpdateTag reads them back with the same AUTO fallback.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        for (Direction direction : Direction.values()) {
            tag.putInt("PipeMode" + direction.ordinal(), sideModes[direction.ordinal()].ordinal());
        }
        connectionLocks.writeToTag(tag);
        return tag;
    }

    @Override
    public void handleUpdateTag(ValueInput input) {
        super.handleUpdateTag(input);
        for (Direction direction : Direction.values()) {
            int ord = input.getIntOr("PipeMode" + direction.ordinal(), ConduitSideMode.AUTO.ordinal());
            sideModes[direction.ordinal()] = ord >= 0 && ord < ConduitSideMode.values().length
                    ? ConduitSideMode.values()[ord] : ConduitSideMode.AUTO;
        }
        connectionLocks.readFromInput(input);
    }
}
