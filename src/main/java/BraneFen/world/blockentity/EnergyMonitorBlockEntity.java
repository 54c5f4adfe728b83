/*
 * Runs one block of an energy monitor wall, where blocks form a cluster and the block whose
 * masterPos equals its own position acts as master for the rest. The master alone keeps the card
 * slot, relay snapshots, net-flow history, display prefs in use and the energy buffer; other
 * members forward most queries to it through resolveMaster. On each server tick the master pulls
 * FE from neighbours outside the cluster, pays a per-member running cost, rebuilds relay snapshots
 * from the card's meter list and records a history sample when values change or the refresh
 * interval passes. Re-forming goes through collectMasterPayload and then assignToCluster per
 * member, and clients receive state through getUpdateTag and applyClientSync, which also feeds the
 * menu's ContainerData.
 */
package BraneFen.world.blockentity;

import BraneFen.config.BraneFenConfig;
import BraneFen.item.EnergyLinkerItem;
import BraneFen.registry.ModBlockEntities;
import BraneFen.world.block.EnergyMonitorBlock;
import BraneFen.world.block.EnergyMonitorMultiblock;
import BraneFen.world.energy.DeferredBlockEntityDirty;
import BraneFen.world.energy.EnergyConsumerReporter;
import BraneFen.world.menu.EnergyMonitorMenu;
import BraneFen.world.monitor.EnergyMonitorDisplayPrefs;
import BraneFen.world.monitor.LinkedRelaySnapshot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Energy monitor wall block entity. The master of a cluster holds the metering values, the memory card,
 * display prefs and the energy buffer; other members resolve to it.
 */
public class EnergyMonitorBlockEntity extends BlockEntity implements TickingBlockEntity, MenuProvider, EnergyConsumerReporter {

    /**
     * Buffer changes mark this deferred tracker instead of calling setChanged directly; serverTick
     * calls tick on it every tick and setRemoved flushes it.
     */
    private final DeferredBlockEntityDirty energySave = new DeferredBlockEntityDirty(this);

    /**
     * Index of the only slot in the one-slot card handler.
     */
    public static final int CARD_SLOT = 0;

    /**
     * Equal to worldPosition only on the master; the constructor sets it to the block's own
     * position, so a fresh block is a one-block cluster until assigned.
     */
    private BlockPos masterPos;
    /**
     * Kept at 1 or more by assignToCluster, loadAdditional and applyClientSync; it multiplies the
     * per-tick energy cost.
     */
    private int memberCount = 1;
    /**
     * Inclusive bounding corners of the cluster, walked by acceptExternalEnergy and
     * applyDisplayPrefs and used for wall width and height.
     */
    private BlockPos minCorner;
    private BlockPos maxCorner;
    /**
     * Set at construction and after load so the next server tick schedules a multiblock rebuild
     * instead of doing normal work.
     */
    private boolean needsForm = true;

    /**
     * Keyed by meter position; insertion order follows the card's meter order, and save and sync
     * write entries under index-suffixed keys in that order.
     */
    private final Map<BlockPos, LinkedRelaySnapshot> linkedRelays = new LinkedHashMap<>();
    private final EnergyMonitorDisplayPrefs displayPrefs = new EnergyMonitorDisplayPrefs();
    /**
     * Net (input minus output) samples, oldest first, trimmed to HISTORY_SIZE entries.
     */
    private final List<Integer> historyNet = new ArrayList<>();

    private static final int HISTORY_SIZE = 40;

    /** Base FE per wall block per tick; total = base x wall_block_count. */
    private static final int FE_PER_BLOCK_PER_TICK = 8;

    /** Max FE pulled from one neighbour per transfer; also the buffer's insert limit. */
    private static final int ENERGY_MAX_INSERT = 512;

    /**
     * One slot that accepts only non-empty EnergyLinkerItem resources, at most one item.
     */
    private final ItemStacksResourceHandler cardHandler = new ItemStacksResourceHandler(1) {
        @Override
        public boolean isValid(int index, ItemResource resource) {
            return !resource.isEmpty() && resource.getItem() instanceof EnergyLinkerItem;
        }

        @Override
        protected int getCapacity(int index, ItemResource resource) {
            return 1;
        }

        @Override
        protected void onContentsChanged(int slot, ItemStack previousContents) {
            // Card changes on the server master rebuild the relay map from the new card and push
            // an update, so the display follows a card swap in the same tick.
            setChanged();
            if (level != null && !level.isClientSide() && isMaster()) {
                refreshMetersFromCard();
                notifyClients();
            }
        }
    };

    /**
     * Ticks since the last history sample; reset whenever a sample is taken.
     */
    private int tickCounter;
    private int totalInput;
    private int totalOutput;
    /**
     * Powered state plus a countdown that keeps the wall powered for a while after payment fails.
     */
    private boolean powered;
    private int powerGraceTicks;
    /**
     * Unpaid ticks tolerated after the last successful payment before powered turns false.
     */
    private static final int POWER_GRACE_TICKS = 20;
    /**
     * Reset at the start of each master tick after its value moves to energyConsumedLastTick, so
     * reporters see one full tick of consumption.
     */
    private int energyConsumedThisTick;
    private int energyConsumedLastTick;

    /**
     * Capacity and extract limit are 8 * 1000 = 8000 FE; inserts are capped at 512 FE per call.
     */
    private final SimpleEnergyHandler energyStorage = new SimpleEnergyHandler(
        FE_PER_BLOCK_PER_TICK * 1000,
        ENERGY_MAX_INSERT,
        FE_PER_BLOCK_PER_TICK * 1000
    ) {
        @Override
        protected void onEnergyChanged(int previousAmount) {
            // Only a real change in stored amount schedules a save.
            if (previousAmount != getAmountAsInt()) {
                energySave.markDirty();
            }
        }
    };

    /**
     * Face exposed to other blocks: reads and inserts go to the buffer, but extract returns 0 so
     * outside blocks cannot drain it.
     */
    private final EnergyHandler externalEnergyInput = new EnergyHandler() {
        @Override
        public long getAmountAsLong() {
            return energyStorage.getAmountAsLong();
        }

        @Override
        public long getCapacityAsLong() {
            return energyStorage.getCapacityAsLong();
        }

        @Override
        public int insert(int amount, TransactionContext transaction) {
            return energyStorage.insert(amount, transaction);
        }

        @Override
        public int extract(int amount, TransactionContext transaction) {
            return 0;
        }
    };

    /**
     * Client-side copies of the menu values, filled by applyClientSync and by ContainerData.set
     * during menu sync.
     */
    private int syncedTotalIn;
    private int syncedTotalOut;
    private int syncedLinked;
    private int syncedMembers;
    private int syncedShowTotals;
    private int syncedShowNames;
    private int syncedFePerSec;
    private int syncedSortMode;
    private int syncedFontScale;
    private int syncedTheme;
    private int syncedPowered;

    /**
     * Relay list from the last client sync, used as the final fallback in
     * getSortedRelaysForDisplay.
     */
    private final List<LinkedRelaySnapshot> clientRelayCache = new ArrayList<>();

    /**
     * Exposes 11 ints to the menu: on the server each index reads the master's live value, on the
     * client it reads this instance's synced copy.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            // A missing level is treated as client side, so the synced copies are returned.
            boolean client = level == null || level.isClientSide();
            EnergyMonitorBlockEntity master = resolveMaster();
            if (master == null) {
                return 0;
            }
            return switch (index) {
                case 0 -> client ? syncedTotalIn : master.totalInput;
                case 1 -> client ? syncedTotalOut : master.totalOutput;
                // Index 2 reports the number of linked relays, not a flow.
                case 2 -> client ? syncedLinked : master.linkedRelays.size();
                case 3 -> client ? syncedMembers : master.memberCount;
                // Booleans are sent as 1 or 0 because ContainerData carries ints only.
                case 4 -> client ? syncedShowTotals : (master.displayPrefs.showTotals ? 1 : 0);
                case 5 -> client ? syncedShowNames : (master.displayPrefs.showNames ? 1 : 0);
                case 6 -> client ? syncedFePerSec : (master.displayPrefs.useFePerSecond ? 1 : 0);
                case 7 -> client ? syncedSortMode : master.displayPrefs.sortMode;
                case 8 -> client ? syncedFontScale : master.displayPrefs.fontScaleTenths;
                case 9 -> client ? syncedTheme : master.displayPrefs.themeColor;
                case 10 -> client ? syncedPowered : (master.powered ? 1 : 0);
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // Writes only this instance's synced fields; unknown indices are ignored.
            switch (index) {
                case 0 -> syncedTotalIn = value;
                case 1 -> syncedTotalOut = value;
                case 2 -> syncedLinked = value;
                case 3 -> syncedMembers = value;
                case 4 -> syncedShowTotals = value;
                case 5 -> syncedShowNames = value;
                case 6 -> syncedFePerSec = value;
                case 7 -> syncedSortMode = value;
                case 8 -> syncedFontScale = value;
                case 9 -> syncedTheme = value;
                case 10 -> syncedPowered = value;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return 11;
        }
    };

    /**
     * Masters itself with both corners at its own position, matching a single-block cluster.
     */
    public EnergyMonitorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENERGY_MONITOR.get(), pos, state);
        this.masterPos = pos.immutable();
        this.minCorner = pos.immutable();
        this.maxCorner = pos.immutable();
    }

    public ContainerData getDataAccess() {
        return dataAccess;
    }

    /**
     * Falls back to this block's own handler when no master resolves, so callers get a handler
     * either way.
     */
    public ItemStacksResourceHandler getCardHandler() {
        EnergyMonitorBlockEntity master = resolveMaster();
        return master != null ? master.cardHandler : this.cardHandler;
    }

    /**
     * Rebuilds a stack from the slot's resource and stored amount.
     */
    public ItemStack getMemoryCard() {
        ItemStacksResourceHandler handler = getCardHandler();
        var resource = handler.getResource(CARD_SLOT);
        return resource.toStack(handler.getAmountAsInt(CARD_SLOT));
    }

    public boolean hasMemoryCard() {
        return EnergyLinkerItem.isMemoryCard(getMemoryCard());
    }

    public int getTotalInput() {
        EnergyMonitorBlockEntity master = resolveMaster();
        return master != null ? master.totalInput : totalInput;
    }

    public int getTotalOutput() {
        EnergyMonitorBlockEntity master = resolveMaster();
        return master != null ? master.totalOutput : totalOutput;
    }

    /**
     * On the client either the synced flag or the powered field counts, as applyClientSync sets
     * both on the master.
     */
    public boolean isPowered() {
        EnergyMonitorBlockEntity master = resolveMaster();
        if (master == null) {
            return false;
        }
        if (level != null && level.isClientSide()) {
            return master.syncedPowered != 0 || master.powered;
        }
        return master.powered;
    }

    /**
     * Gives the master's insert-only view to callers; null when no master can be resolved.
     */
    @Nullable
    public EnergyHandler getEnergyStorage() {
        EnergyMonitorBlockEntity master = resolveMaster();
        if (master == null) {
            return isMaster() ? externalEnergyInput : null;
        }
        return master.externalEnergyInput;
    }

    /**
     * Cost is 8 FE per member per tick; a 3 by 2 wall has 6 members and costs 48 FE/tick, and a
     * count below 1 counts as 1.
     */
    public int energyCostPerTick() {
        EnergyMonitorBlockEntity master = resolveMaster();
        int members = master != null ? Math.max(1, master.memberCount) : Math.max(1, memberCount);
        return FE_PER_BLOCK_PER_TICK * members;
    }

    @Override
    public int energyConsumedThisTick() {
        EnergyMonitorBlockEntity master = resolveMaster();
        return master != null ? master.energyConsumedThisTick : energyConsumedThisTick;
    }

    @Override
    public int energyConsumedLastTick() {
        EnergyMonitorBlockEntity master = resolveMaster();
        return master != null ? master.energyConsumedLastTick : energyConsumedLastTick;
    }

    /**
     * Client-side mirror of the synced card; an identical item, components and count returns early
     * so the slot is not rewritten and onContentsChanged does not fire.
     */
    private void applyMemoryCardStack(ItemStack card) {
        ItemStack target = card == null || card.isEmpty() ? ItemStack.EMPTY : card.copy();
        ItemStack current = cardHandler.getResource(CARD_SLOT).toStack(cardHandler.getAmountAsInt(CARD_SLOT));
        if (ItemStack.isSameItemSameComponents(current, target) && current.getCount() == target.getCount()) {
            return;
        }

        if (target.isEmpty()) {
            cardHandler.set(CARD_SLOT, ItemResource.EMPTY, 0);
        } else {
            cardHandler.set(CARD_SLOT, ItemResource.of(target), target.getCount());
        }
    }

    /**
     * Replaces the master's card: the old card is discarded, then the new stack is inserted under
     * the handler's validity and capacity-of-one rules in a committed transaction.
     */
    public void setMemoryCard(ItemStack stack) {
        EnergyMonitorBlockEntity master = resolveMaster();
        if (master == null) {
            return;
        }
        master.clearMemoryCardInternal();
        if (stack == null || stack.isEmpty()) {
            return;
        }
        try (Transaction tx = Transaction.openRoot()) {
            master.cardHandler.insert(CARD_SLOT, ItemResource.of(stack), stack.getCount(), tx);
            tx.commit();
        }
    }

    /**
     * Removes whatever sits in this block's own slot in a committed transaction, firing
     * onContentsChanged; an empty slot is left alone.
     */
    private void clearMemoryCardInternal() {
        ItemStack existing = cardHandler.getResource(CARD_SLOT).toStack(cardHandler.getAmountAsInt(CARD_SLOT));
        if (existing.isEmpty()) {
            return;
        }
        try (Transaction tx = Transaction.openRoot()) {
            cardHandler.extract(CARD_SLOT, ItemResource.of(existing), existing.getCount(), tx);
            tx.commit();
        }
    }

    /**
     * Only the master's slot holds the card, so other members return; the slot is cleared before
     * the drop so the card is not left behind as a second copy.
     */
    public void dropContents(Level level, BlockPos pos) {
        if (level == null || level.isClientSide() || !isMaster()) {
            return;
        }
        ItemStack card = getMemoryCard();
        if (card.isEmpty()) {
            return;
        }
        clearMemoryCardInternal();
        // Drops at the block centre by adding 0.5 on each axis.
        Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, card);
    }

    public EnergyMonitorDisplayPrefs getDisplayPrefs() {
        EnergyMonitorBlockEntity master = resolveMaster();
        return master != null ? master.displayPrefs : displayPrefs;
    }

    /**
     * False when masterPos is null.
     */
    public boolean isMaster() {
        return masterPos != null && masterPos.equals(worldPosition);
    }

    public BlockPos getMasterPos() {
        return masterPos;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public BlockPos getMinCorner() {
        return minCorner;
    }

    public BlockPos getMaxCorner() {
        return maxCorner;
    }

    /**
     * Span of the wall along the horizontal axis perpendicular to the block's facing.
     */
    public int getWallWidth() {
        if (minCorner == null || maxCorner == null || level == null) {
            // Without corners or a level there is no facing to read, so a single block is
            // reported.
            return 1;
        }
        Direction facing = getBlockState().getValue(EnergyMonitorBlock.FACING);
        return switch (facing) {
            case NORTH, SOUTH -> maxCorner.getX() - minCorner.getX() + 1;
            default -> maxCorner.getZ() - minCorner.getZ() + 1;
        };
    }

    public int getWallHeight() {
        if (minCorner == null || maxCorner == null) {
            return 1;
        }
        // Inclusive span; corners at Y 64 and 66 give 3.
        return maxCorner.getY() - minCorner.getY() + 1;
    }

    @Nullable
    public EnergyMonitorBlockEntity resolveMaster() {
        if (level == null || masterPos == null) {
            return isMaster() ? this : null;
        }
        if (isMaster()) {
            return this;
        }
        if (level.getBlockEntity(masterPos) instanceof EnergyMonitorBlockEntity master && master.isMaster()) {
            return master;
        }
        return null;
    }

    /**
     * State moved from old masters to the new master when a cluster re-forms.
     */
    public record MasterPayload(
        ItemStack memoryCard,
        EnergyMonitorDisplayPrefs prefs,
        List<Integer> history
    ) {
    }

    /**
     * Visits each member, handling each distinct old master once. The first card found is kept and
     * cleared from its old master; cards found later are dropped in the world at their master.
     * Prefs and history are overwritten per old master, so the last one visited wins. Example: old
     * clusters A then B both hold cards, so A's card is kept, B's is dropped, and prefs and
     * history come from B.
     */
    public static MasterPayload collectMasterPayload(Level level, List<BlockPos> members) {
        ItemStack card = ItemStack.EMPTY;
        EnergyMonitorDisplayPrefs prefs = new EnergyMonitorDisplayPrefs();
        List<Integer> history = new ArrayList<>();
        Set<BlockPos> seenMasters = new HashSet<>();

        for (BlockPos p : members) {
            if (!(level.getBlockEntity(p) instanceof EnergyMonitorBlockEntity be)) {
                continue;
            }
            // A member with no masterPos counts as its own old master.
            BlockPos old = be.masterPos != null ? be.masterPos : p;
            if (!seenMasters.add(old.immutable())) {
                continue;
            }
            EnergyMonitorBlockEntity oldMaster = level.getBlockEntity(old) instanceof EnergyMonitorBlockEntity m && m.isMaster()
                ? m
                : null;
            // Covers a member whose masterPos does not resolve but which is itself a master.
            if (oldMaster == null && be.isMaster()) {
                oldMaster = be;
            }
            if (oldMaster == null) {
                continue;
            }

            ItemStack existing = oldMaster.getMemoryCard();
            if (card.isEmpty() && !existing.isEmpty()) {
                card = existing.copy();
                oldMaster.clearMemoryCardInternal();
            } else if (!existing.isEmpty()) {
                oldMaster.dropContents(level, oldMaster.worldPosition);
            }

            prefs.copyFrom(oldMaster.displayPrefs);
            history.clear();
            history.addAll(oldMaster.historyNet);
        }

        return new MasterPayload(card, prefs, history);
    }

    /**
     * Called on each member with the same payload. Geometry is overwritten, relays and history are
     * cleared, and needsForm is reset so formation does not repeat.
     */
    public void assignToCluster(BlockPos newMaster, int members, BlockPos min, BlockPos max, MasterPayload payload) {
        masterPos = newMaster.immutable();
        memberCount = Math.max(1, members);
        minCorner = min.immutable();
        maxCorner = max.immutable();
        needsForm = false;

        linkedRelays.clear();
        historyNet.clear();

        // Non-master members must not keep a card; the slot is cleared without dropping, so any
        // card is expected to have been taken by collectMasterPayload.
        if (!isMaster()) {
            clearMemoryCardInternal();
        }

        // The master installs the payload's card, prefs and history, then rebuilds relays so
        // totals are correct before the client update below.
        if (isMaster()) {
            clearMemoryCardInternal();
            if (payload.memoryCard() != null && !payload.memoryCard().isEmpty()) {
                try (Transaction tx = Transaction.openRoot()) {
                    cardHandler.insert(CARD_SLOT, ItemResource.of(payload.memoryCard()), payload.memoryCard().getCount(), tx);
                    tx.commit();
                }
            }
            displayPrefs.copyFrom(payload.prefs());
            historyNet.addAll(payload.history());
            refreshMetersFromCard();
        }

        setChanged();
        notifyClients();
    }

    /**
     * Returns false without linking anything.
     */
    public boolean linkRelay(BlockPos relayPos) {
        return false;
    }

    public int getLinkedRelayCount() {
        EnergyMonitorBlockEntity master = resolveMaster();
        return master != null ? master.linkedRelays.size() : 0;
    }

    public void unlinkRelay(BlockPos relayPos) {
    }

    public void receiveRelayUpdate(LinkedRelaySnapshot snap) {
    }

    /**
     * Server only. Copies the prefs into the master and into every non-master monitor inside the
     * master's bounding box, so each member's own prefs match what it saves and sends in its
     * update tag.
     */
    public void applyDisplayPrefs(EnergyMonitorDisplayPrefs prefs) {
        EnergyMonitorBlockEntity master = resolveMaster();
        if (master == null || level == null || level.isClientSide()) {
            return;
        }
        master.displayPrefs.copyFrom(prefs);
        master.setChanged();
        master.notifyClients();
        if (master.minCorner != null && master.maxCorner != null) {
            BlockPos.betweenClosed(master.minCorner, master.maxCorner).forEach(p -> {
                if (level.getBlockEntity(p) instanceof EnergyMonitorBlockEntity slave && !slave.isMaster()) {
                    slave.displayPrefs.copyFrom(prefs);
                    slave.setChanged();
                }
            });
        }
    }

    public List<LinkedRelaySnapshot> getSortedRelaysForDisplay() {
        EnergyMonitorBlockEntity master = resolveMaster();
        return getSortedRelaysForDisplay(master != null ? master.displayPrefs : displayPrefs);
    }

    /**
     * Picks a source in order: on the client, the master's synced map if it is non-empty;
     * otherwise live snapshots read from the card, then the stored map, then the client cache.
     * Mode 1 sorts by output and mode 2 by input, both highest first; any other mode sorts by name
     * ignoring case, with null as empty. Ties break on the packed position.
     */
    public List<LinkedRelaySnapshot> getSortedRelaysForDisplay(EnergyMonitorDisplayPrefs prefs) {
        EnergyMonitorBlockEntity master = resolveMaster();
        if (master == null) {
            return List.of();
        }
        List<LinkedRelaySnapshot> list;
        // On the client, use the synced relay list instead of querying the world.
        if (level != null && level.isClientSide() && !master.linkedRelays.isEmpty()) {
            list = new ArrayList<>(master.linkedRelays.values());
        } else {
            list = master.collectLiveRelaySnapshots();
            // The card may be missing or list no meters in this dimension, so the stored map is
            // used next.
            if (list.isEmpty()) {
                list = new ArrayList<>(master.linkedRelays.values());
            }
        }
        if (list.isEmpty() && !master.clientRelayCache.isEmpty()) {
            list = new ArrayList<>(master.clientRelayCache);
        }
        EnergyMonitorDisplayPrefs sortPrefs = prefs != null ? prefs : master.displayPrefs;
        Comparator<LinkedRelaySnapshot> cmp = switch (sortPrefs.sortMode) {
            case 1 -> Comparator.comparingInt((LinkedRelaySnapshot s) -> s.outputPerTick).reversed()
                .thenComparingLong(s -> s.pos.asLong());
            case 2 -> Comparator.comparingInt((LinkedRelaySnapshot s) -> s.inputPerTick).reversed()
                .thenComparingLong(s -> s.pos.asLong());
            default -> Comparator.comparing((LinkedRelaySnapshot s) -> s.name == null ? "" : s.name, String.CASE_INSENSITIVE_ORDER)
                .thenComparingLong(s -> s.pos.asLong());
        };
        list.sort(cmp);
        return list;
    }

    /**
     * Builds a snapshot for each meter the card lists in the current dimension without touching
     * linkedRelays. A loaded meter gives live values, with its flow placed in input or output
     * depending on its measure mode; otherwise the cached entry is copied and marked offline, or a
     * bare offline snapshot is used.
     */
    private List<LinkedRelaySnapshot> collectLiveRelaySnapshots() {
        if (level == null) {
            return List.of();
        }
        ItemStack card = getMemoryCard();
        if (!EnergyLinkerItem.isMemoryCard(card)) {
            return List.of();
        }
        // The dimension id string filters card entries to meters in this level.
        String dim = level.dimension().identifier().toString();
        List<LinkedRelaySnapshot> live = new ArrayList<>();
        for (BlockPos pos : EnergyLinkerItem.getMetersInDimension(card, dim)) {
            BlockPos key = pos.immutable();
            LinkedRelaySnapshot snap = new LinkedRelaySnapshot(key);
            if (level.getBlockEntity(key) instanceof EnergyRelayCableBlockEntity meter) {
                String custom = meter.getCustomName();
                snap.name = custom == null ? "" : custom;
                snap.isInput = meter.isMeasureAsInput();
                int flow = meter.getLastFlowPerTick();
                snap.inputPerTick = snap.isInput ? flow : 0;
                snap.outputPerTick = snap.isInput ? 0 : flow;
                snap.totalTransferred = meter.getTotalTransferred();
                snap.online = true;
                snap.lastUpdateGameTime = level.getGameTime();
            } else {
                LinkedRelaySnapshot cached = linkedRelays.get(key);
                if (cached != null) {
                    snap.name = cached.name;
                    snap.isInput = cached.isInput;
                    snap.inputPerTick = cached.inputPerTick;
                    snap.outputPerTick = cached.outputPerTick;
                    snap.totalTransferred = cached.totalTransferred;
                    snap.online = false;
                    snap.lastUpdateGameTime = cached.lastUpdateGameTime;
                } else {
                    snap.online = false;
                }
            }
            live.add(snap);
        }
        return live;
    }

    public List<Integer> getHistoryNet() {
        EnergyMonitorBlockEntity master = resolveMaster();
        // Returns an unmodifiable copy, or an empty list when no master resolves.
        return master != null ? List.copyOf(master.historyNet) : List.of();
    }

    /**
     * Sums only online relays. A meter that is still loaded supplies its exclusive flow; otherwise
     * the snapshot's flow is used. Saturating adds keep a large sum at Integer.MAX_VALUE instead
     * of wrapping.
     */
    private void recomputeTotals() {
        totalInput = 0;
        totalOutput = 0;
        for (LinkedRelaySnapshot snap : linkedRelays.values()) {
            if (!snap.online) {
                continue;
            }
            int flow = snap.flowPerTick();
            if (level != null && level.getBlockEntity(snap.pos) instanceof EnergyRelayCableBlockEntity meter) {
                flow = meter.getLastExclusiveFlowPerTick();
            }
            if (snap.isInput) {
                totalInput = saturateAddInt(totalInput, flow);
            } else {
                totalOutput = saturateAddInt(totalOutput, flow);
            }
        }
    }

    @Override
    public void serverTick() {
        // Ticked before the side check so deferred saves progress on every member.
        energySave.tick();
        if (level == null || level.isClientSide()) {
            return;
        }

        // The first tick after creation or load schedules a rebuild and updates connections, then
        // skips the rest of the tick.
        if (needsForm) {
            needsForm = false;
            EnergyMonitorMultiblock.scheduleRebuild(level, worldPosition);
            EnergyMonitorBlock.updateConnections(level, worldPosition);
            return;
        }

        // Only the master meters, consumes energy and keeps history.
        if (!isMaster()) {
            return;
        }

        boolean wasPowered = powered;
        // Rotate the counters before paying so this tick's payment is counted fresh.
        energyConsumedLastTick = energyConsumedThisTick;
        energyConsumedThisTick = 0;
        // Pulling first lets energy arriving this tick pay this tick's cost.
        acceptExternalEnergy();
        updatePoweredState();

        // Old totals are kept to detect a change after the refresh.
        int prevIn = totalInput;
        int prevOut = totalOutput;
        refreshMetersFromCard();
        tickCounter++;
        int refresh = BraneFenConfig.energyMonitorRefreshTicks();
        boolean totalsChanged = totalInput != prevIn || totalOutput != prevOut;
        boolean powerChanged = wasPowered != powered;
        // A sample is taken when totals or power changed, or when the counter reaches the
        // configured interval; with an interval of 20 and steady values there is one sample and
        // one client update every 20 ticks.
        if (!totalsChanged && !powerChanged && tickCounter < refresh) {
            return;
        }
        tickCounter = 0;
        // Appends the net flow and drops the oldest entries beyond 40.
        historyNet.add(totalInput - totalOutput);
        while (historyNet.size() > HISTORY_SIZE) {
            historyNet.removeFirst();
        }
        setChanged();
        notifyClients();
    }

    /**
     * Walks every block in the bounding box and pulls from its outside neighbours until the buffer
     * has no space left; without corners only the master's own position is used.
     */
    private void acceptExternalEnergy() {
        if (level == null || !isMaster()) {
            return;
        }
        int capacity = energyStorage.getCapacityAsInt();
        int space = capacity - energyStorage.getAmountAsInt();
        if (space <= 0) {
            return;
        }

        // Caps each single neighbour pull at 512 FE.
        int maxPull = ENERGY_MAX_INSERT;
        if (minCorner != null && maxCorner != null) {
            for (BlockPos pos : BlockPos.betweenClosed(minCorner, maxCorner)) {
                if (space <= 0) {
                    break;
                }
                space = pullEnergyAt(pos.immutable(), space, maxPull);
            }
        } else {
            pullEnergyAt(worldPosition, space, maxPull);
        }
    }

    /**
     * For each of the six faces, skips neighbours in the same cluster and asks the neighbour's
     * energy capability on the facing side. Extraction and insertion share one transaction, which
     * commits only when everything extracted fits; otherwise closing it uncommitted undoes both.
     * Example: with 300 FE of space a neighbour is asked for 300; if it gives 200, space drops to
     * 100. The remaining space is returned to the caller.
     */
    private int pullEnergyAt(BlockPos pos, int space, int maxPull) {
        for (Direction dir : Direction.values()) {
            if (space <= 0) {
                break;
            }
            BlockPos neighbor = pos.relative(dir);
            if (isSameMonitorCluster(neighbor)) {
                continue;
            }
            // The face passed is the neighbour's side that points back at this block.
            EnergyHandler source = level.getCapability(Capabilities.Energy.BLOCK, neighbor, dir.getOpposite());
            if (source == null) {
                continue;
            }
            try (Transaction tx = Transaction.openRoot()) {
                int pull = Math.min(space, maxPull);
                int extracted = source.extract(pull, tx);
                if (extracted <= 0) {
                    continue;
                }
                int inserted = energyStorage.insert(extracted, tx);
                if (inserted != extracted) {
                    continue;
                }
                tx.commit();
                space -= inserted;
            }
        }
        return space;
    }

    /**
     * Two monitors share a cluster when their masters match, with a null masterPos counting as the
     * block's own position.
     */
    private boolean isSameMonitorCluster(BlockPos pos) {
        if (level == null || !(level.getBlockEntity(pos) instanceof EnergyMonitorBlockEntity other)) {
            return false;
        }
        BlockPos otherMaster = other.masterPos != null ? other.masterPos : other.worldPosition;
        BlockPos selfMaster = masterPos != null ? masterPos : worldPosition;
        return otherMaster.equals(selfMaster);
    }

    /**
     * A paid tick sets powered and resets the grace counter to 20; an unpaid tick uses up one
     * grace tick and stays powered. Example: the buffer empties, the wall stays powered 20 more
     * ticks, then turns off until a payment succeeds.
     */
    private void updatePoweredState() {
        int cost = energyCostPerTick();
        if (cost <= 0) {
            powered = true;
            powerGraceTicks = POWER_GRACE_TICKS;
            return;
        }
        if (tryConsumeEnergy(cost)) {
            powered = true;
            powerGraceTicks = POWER_GRACE_TICKS;
            return;
        }
        if (powerGraceTicks > 0) {
            powerGraceTicks--;
            powered = true;
            return;
        }
        powered = false;
    }

    /**
     * All or nothing: a short buffer fails before extracting, and a partial extract leaves the
     * transaction uncommitted, so nothing is consumed. Only a committed payment adds to this
     * tick's consumption.
     */
    private boolean tryConsumeEnergy(int amount) {
        if (amount <= 0) {
            return true;
        }
        if (energyStorage.getAmountAsInt() < amount) {
            return false;
        }
        try (Transaction tx = Transaction.openRoot()) {
            int extracted = energyStorage.extract(amount, tx);
            if (extracted < amount) {
                return false;
            }
            tx.commit();
            energyConsumedThisTick += extracted;
            return true;
        }
    }

    /**
     * Rebuilds the relay map from the card's meters in card order, reusing existing snapshot
     * objects so timestamps carry over, and drops entries no longer on the card. Afterwards totals
     * are recomputed, and offline entries do not count toward them.
     */
    private void refreshMetersFromCard() {
        if (level == null || level.isClientSide() || !isMaster()) {
            return;
        }
        long now = level.getGameTime();
        int timeout = BraneFenConfig.energyMonitorOfflineTimeoutTicks();
        ItemStack card = getMemoryCard();
        Map<BlockPos, LinkedRelaySnapshot> next = new LinkedHashMap<>();

        if (EnergyLinkerItem.isMemoryCard(card)) {
            String dim = level.dimension().identifier().toString();
            for (BlockPos pos : EnergyLinkerItem.getMetersInDimension(card, dim)) {
                BlockPos key = pos.immutable();
                LinkedRelaySnapshot snap = linkedRelays.getOrDefault(key, new LinkedRelaySnapshot(key));
                // A loaded meter refreshes every field, goes online and is stamped with the
                // current game time.
                if (level.hasChunkAt(key) && level.getBlockEntity(key) instanceof EnergyRelayCableBlockEntity meter) {
                    LinkedRelaySnapshot fresh = meter.buildSnapshot();
                    snap.name = fresh.name;
                    snap.inputPerTick = fresh.inputPerTick;
                    snap.outputPerTick = fresh.outputPerTick;
                    snap.isInput = fresh.isInput;
                    snap.totalTransferred = fresh.totalTransferred;
                    snap.online = true;
                    snap.lastUpdateGameTime = now;
                } else if (snap.online && (now - snap.lastUpdateGameTime) > timeout) {
                    snap.online = false;
                    snap.inputPerTick = 0;
                    snap.outputPerTick = 0;
                } else if (!level.hasChunkAt(key)) {
                    snap.online = false;
                } else {
                    snap.online = false;
                    snap.inputPerTick = 0;
                    snap.outputPerTick = 0;
                }
                next.put(key, snap);
            }
        }
        // The map is final, so it is refilled in place instead of replaced.
        linkedRelays.clear();
        linkedRelays.putAll(next);
        recomputeTotals();
    }

    private void notifyClients() {
        if (level != null && !level.isClientSide()) {
            // Sends a block update to clients, which carries getUpdateTag through getUpdatePacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.electrical_power.energy_monitor");
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        EnergyMonitorBlockEntity master = resolveMaster();
        if (master == null) {
            return null;
        }
        return new EnergyMonitorMenu(containerId, playerInventory, master);
    }

    @Override
    public void setRemoved() {
        // Flush first so a pending energy save is written before removal.
        energySave.flush();
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("MasterPos", masterPos.asLong());
        output.putInt("MemberCount", memberCount);
        if (minCorner != null) {
            output.putLong("MinCorner", minCorner.asLong());
        }
        if (maxCorner != null) {
            output.putLong("MaxCorner", maxCorner.asLong());
        }
        displayPrefs.save(output);
        if (isMaster()) {
            output.putInt("Energy", energyStorage.getAmountAsInt());
            output.putBoolean("Powered", powered);
            ItemStack card = getMemoryCard();
            if (!card.isEmpty()) {
                output.store("MemoryCard", ItemStack.CODEC, card);
            }
            output.putInt("RelayCount", linkedRelays.size());
            int i = 0;
            for (LinkedRelaySnapshot snap : linkedRelays.values()) {
                output.putLong("RPos" + i, snap.pos.asLong());
                output.putString("RName" + i, snap.name == null ? "" : snap.name);
                output.putInt("RIn" + i, snap.inputPerTick);
                output.putInt("ROut" + i, snap.outputPerTick);
                output.putLong("RTotal" + i, snap.totalTransferred);
                output.putBoolean("ROnline" + i, snap.online);
                output.putBoolean("RIsInput" + i, snap.isInput);
                i++;
            }
            output.putInt("HistCount", historyNet.size());
            for (int h = 0; h < historyNet.size(); h++) {
                output.putInt("Hist" + h, historyNet.get(h));
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        masterPos = BlockPos.of(input.getLongOr("MasterPos", worldPosition.asLong()));
        memberCount = Math.max(1, input.getIntOr("MemberCount", 1));
        minCorner = BlockPos.of(input.getLongOr("MinCorner", worldPosition.asLong()));
        maxCorner = BlockPos.of(input.getLongOr("MaxCorner", worldPosition.asLong()));
        displayPrefs.load(input);
        linkedRelays.clear();
        historyNet.clear();
        clearMemoryCardInternal();
        energyStorage.set(Math.min(input.getIntOr("Energy", 0), energyStorage.getCapacityAsInt()));
        powered = input.getBooleanOr("Powered", false);
        ItemStack card = input.read("MemoryCard", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        if (!card.isEmpty() && EnergyLinkerItem.isMemoryCard(card)) {
            try (Transaction tx = Transaction.openRoot()) {
                cardHandler.insert(CARD_SLOT, ItemResource.of(card), card.getCount(), tx);
                tx.commit();
            }
        }
        int hist = input.getIntOr("HistCount", 0);
        for (int h = 0; h < hist; h++) {
            historyNet.add(input.getIntOr("Hist" + h, 0));
        }
        recomputeTotals();
        needsForm = true;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putLong("MasterPos", masterPos.asLong());
        tag.putInt("MemberCount", memberCount);
        if (minCorner != null) {
            tag.putLong("MinCorner", minCorner.asLong());
        }
        if (maxCorner != null) {
            tag.putLong("MaxCorner", maxCorner.asLong());
        }
        displayPrefs.saveToTag(tag);
        EnergyMonitorBlockEntity master = this;
        if (!isMaster() && level != null && level.getBlockEntity(masterPos) instanceof EnergyMonitorBlockEntity m) {
            master = m;
        }
        if (master.isMaster()) {
            tag.putInt("TotalIn", master.totalInput);
            tag.putInt("TotalOut", master.totalOutput);
            tag.putBoolean("Powered", master.powered);
            ItemStack card = master.getMemoryCard();
            if (!card.isEmpty()) {
                // The card is encoded with registry-aware ops because its components can refer to
                // registry entries.
                RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, registries);
                tag.put("MemoryCard", ItemStack.CODEC.encodeStart(ops, card).getOrThrow());
            } else {
                tag.remove("MemoryCard");
            }
            tag.putInt("RelayCount", master.linkedRelays.size());
            int i = 0;
            for (LinkedRelaySnapshot snap : master.linkedRelays.values()) {
                tag.putLong("RPos" + i, snap.pos.asLong());
                tag.putString("RName" + i, snap.name == null ? "" : snap.name);
                tag.putInt("RIn" + i, snap.inputPerTick);
                tag.putInt("ROut" + i, snap.outputPerTick);
                tag.putLong("RTotal" + i, snap.totalTransferred);
                tag.putBoolean("ROnline" + i, snap.online);
                tag.putBoolean("RIsInput" + i, snap.isInput);
                i++;
            }
            tag.putInt("HistCount", master.historyNet.size());
            for (int h = 0; h < master.historyNet.size(); h++) {
                tag.putInt("Hist" + h, master.historyNet.get(h));
            }
        }
        return tag;
    }

    @Override
    public void handleUpdateTag(ValueInput input) {
        // Chunk-load tags take the same path as block update packets.
        applyClientSync(input);
    }

    @Override
    public void onDataPacket(Connection connection, ValueInput input) {
        applyClientSync(input);
    }

    /**
     * Mirrors the update tag and fills the synced copies read by ContainerData on the client. The
     * card is applied only on the master. Relays and history use -1 as the missing-count default,
     * so a tag without them leaves the previous client lists as they were. Missing online and
     * isInput flags default to true.
     */
    private void applyClientSync(ValueInput input) {
        super.handleUpdateTag(input);
        masterPos = BlockPos.of(input.getLongOr("MasterPos", worldPosition.asLong()));
        memberCount = Math.max(1, input.getIntOr("MemberCount", 1));
        minCorner = BlockPos.of(input.getLongOr("MinCorner", worldPosition.asLong()));
        maxCorner = BlockPos.of(input.getLongOr("MaxCorner", worldPosition.asLong()));
        displayPrefs.load(input);
        totalInput = input.getIntOr("TotalIn", 0);
        totalOutput = input.getIntOr("TotalOut", 0);
        syncedTotalIn = totalInput;
        syncedTotalOut = totalOutput;
        syncedMembers = memberCount;
        syncedShowTotals = displayPrefs.showTotals ? 1 : 0;
        syncedShowNames = displayPrefs.showNames ? 1 : 0;
        syncedFePerSec = displayPrefs.useFePerSecond ? 1 : 0;
        syncedSortMode = displayPrefs.sortMode;
        syncedFontScale = displayPrefs.fontScaleTenths;
        syncedTheme = displayPrefs.themeColor;
        powered = input.getBooleanOr("Powered", false);
        syncedPowered = powered ? 1 : 0;
        if (isMaster()) {
            ItemStack card = input.read("MemoryCard", ItemStack.CODEC).orElse(ItemStack.EMPTY);
            applyMemoryCardStack(card);
        }
        int count = input.getIntOr("RelayCount", -1);
        if (count >= 0) {
            clientRelayCache.clear();
            linkedRelays.clear();
            for (int i = 0; i < count; i++) {
                LinkedRelaySnapshot snap = new LinkedRelaySnapshot(BlockPos.of(input.getLongOr("RPos" + i, 0)));
                snap.name = input.getStringOr("RName" + i, "");
                snap.inputPerTick = input.getIntOr("RIn" + i, 0);
                snap.outputPerTick = input.getIntOr("ROut" + i, 0);
                snap.totalTransferred = input.getLongOr("RTotal" + i, 0);
                snap.online = input.getBooleanOr("ROnline" + i, true);
                snap.isInput = input.getBooleanOr("RIsInput" + i, true);
                clientRelayCache.add(snap);
                linkedRelays.put(snap.pos, snap);
            }
            syncedLinked = clientRelayCache.size();
        }
        int hist = input.getIntOr("HistCount", -1);
        if (hist >= 0) {
            historyNet.clear();
            for (int h = 0; h < hist; h++) {
                historyNet.add(input.getIntOr("Hist" + h, 0));
            }
        }
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet contents come from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Adds in long and clamps to the int range; Integer.MAX_VALUE - 10 plus 20 gives
     * Integer.MAX_VALUE.
     */
    private static int saturateAddInt(int a, int b) {
        long s = (long) a + b;
        if (s > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (s < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) s;
    }
}
