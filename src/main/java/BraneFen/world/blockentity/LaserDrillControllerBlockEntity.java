/*
 * Runs the controller of a laser drill multiblock, turning stored energy and an inserted processor
 * item into minerals. On the server only the instance at the multiblock origin does work: it
 * re-checks structure tier and validity on a cooldown, counts active beam controllers, and while
 * redstone allows it charges energy each tick and advances progress. When progress reaches its
 * maximum, the cycle's minerals go to the output slot, then to inventories next to the extractor
 * parts, then onto the ground. State reaches clients through update tags and a nine-value
 * ContainerData, and side IO settings live in the MachineIoState.
 */
package BraneFen.world.blockentity;

import BraneFen.client.LaserDrillParticleClient;
import BraneFen.machine.ProcessorTier;
import BraneFen.machine.io.MachineIoConfigurable;
import BraneFen.machine.io.MachineIoSideItemHandler;
import BraneFen.machine.io.MachineIoState;
import BraneFen.registry.ModBlockEntities;
import BraneFen.registry.ModBlocks;
import BraneFen.world.block.LaserDrillMultiblock;
import BraneFen.world.energy.DeferredBlockEntityDirty;
import BraneFen.world.energy.EnergyConsumerReporter;
import BraneFen.world.menu.LaserDrillMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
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
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

/**
 * Implements EnergyConsumerReporter through the two consumption counters and MachineIoConfigurable
 * through the ioState delegate and the per-side item handlers.
 */
public class LaserDrillControllerBlockEntity extends BlockEntity implements MenuProvider, EnergyConsumerReporter, MachineIoConfigurable {
    /**
     * Energy changes call markDirty on this instead of setChanged; it is ticked at the start of
     * every serverTick and flushed in setRemoved.
     */
    private final DeferredBlockEntityDirty energySave = new DeferredBlockEntityDirty(this);

    /**
     * Slot layout of itemHandler: 0 receives mined output and 1 holds the processor that enables
     * and tunes processing.
     */
    public static final int OUTPUT_SLOT = 0;
    public static final int PROCESSOR_SLOT = 1;
    private static final int MACHINE_SLOTS = 2;

    /**
     * With tier and processor multipliers both at 1.0, a cycle lasts 400 ticks at 120 per tick,
     * 48000 energy in total, four times this capacity, so a cycle needs a steady supply.
     */
    public static final int ENERGY_CAPACITY = 12000;
    private static final int ENERGY_IO = 2000;
    private static final int VALIDATION_INTERVAL = 20;
    private static final int BASE_PROCESS_TIME = 400;
    private static final int BASE_ENERGY_COST = 120;

    /**
     * Backing store for both slots; any content change marks the block entity for saving.
     */
    private final ItemStacksResourceHandler itemHandler = new ItemStacksResourceHandler(MACHINE_SLOTS) {
        @Override
        protected void onContentsChanged(int slot, ItemStack previousContents) {
            LaserDrillControllerBlockEntity.this.setChanged();
        }
    };
    /**
     * Handler bound to the output slot; it is also excluded as a target when pushing output
     * outward.
     */
    private final LaserDrillOutputHandler outputItemHandler = new LaserDrillOutputHandler(itemHandler, OUTPUT_SLOT);
    /**
     * The two predicates single out the processor slot and the output slot respectively, the same
     * pair given to each side handler.
     */
    private final MachineExternalItemHandler externalItemHandler = new MachineExternalItemHandler(
            itemHandler,
            slot -> slot == PROCESSOR_SLOT,
            slot -> slot == OUTPUT_SLOT
    );
    /**
     * The channel list comes from buildIoChannels.
     */
    private final MachineIoState ioState = new MachineIoState(this::buildIoChannels);
    /**
     * One handler per Direction, indexed by ordinal and filled in the constructor, so lookups by
     * side never see null.
     */
    private final MachineIoSideItemHandler[] ioItemBySide = new MachineIoSideItemHandler[6];
    /**
     * Stores up to 12000 energy with 2000 as both insert and extract rate.
     */
    private final SimpleEnergyHandler energyStorage = new SimpleEnergyHandler(ENERGY_CAPACITY, ENERGY_IO, ENERGY_IO) {
        @Override
        protected void onEnergyChanged(int previousAmount) {
            // Calls that leave the amount unchanged do not schedule a save.
            if (previousAmount != getAmountAsInt()) energySave.markDirty();
        }

        // Caps a single insert to the larger of the IO rate and two ticks of operating cost.
        @Override
        public int insert(int amount, net.neoforged.neoforge.transfer.transaction.TransactionContext tx) {
            // Example: at a cost of 120 the cap is max(2000, 240) = 2000; the cap only rises above
            // the IO rate once the cost exceeds 1000, e.g. 1500 gives 3000.
            int cost = Math.max(1, getEnergyCostPerTick());
            int roomForBurst = Math.max(ENERGY_IO, cost * 2);
            return super.insert(Math.min(amount, roomForBurst), tx);
        }
    };
    /**
     * Menu-facing values. Indexes 1 and 5 are derived and have no setter; indexes 3, 4 and 8 read
     * the synced fields on the client, where set stores received values.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            // On the client the energy handler is not kept in sync, so energy, cost and processing
            // come from fields filled by set or by update tags.
            boolean client = level != null && level.isClientSide();
            return switch (index) {
                case 0 -> progress;
                case 1 -> getMaxProgress();
                case 2 -> structureTier;
                case 3 -> client ? syncedEnergy : energyStorage.getAmountAsInt();
                case 4 -> client ? syncedEnergyCostPerTick : getEnergyCostPerTick();
                case 5 -> ENERGY_CAPACITY;
                case 6 -> structureValid ? 1 : 0;
                case 7 -> activeBeamCount;
                case 8 -> (client ? syncedProcessing : processing) ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> progress = value;
                case 2 -> structureTier = value;
                case 3 -> syncedEnergy = value;
                case 4 -> syncedEnergyCostPerTick = value;
                case 6 -> structureValid = value != 0;
                case 7 -> activeBeamCount = value;
                // Both flags are written so that isProcessing and get(8) agree on the client.
                case 8 -> {
                    processing = value != 0;
                    syncedProcessing = processing;
                }
            }
        }

        @Override
        public int getCount() {
            return 9;
        }
    };

    /**
     * Tier 0 means no valid structure; both fields change only through updateStructureState,
     * loading or synced updates.
     */
    private boolean structureValid;
    private int structureTier;
    /**
     * Client-side copies of energy, cost per tick and processing state.
     */
    private int syncedEnergy;
    private int syncedEnergyCostPerTick;
    /**
     * Ticks left until the structure is re-validated; it starts at 0, so the first origin tick
     * validates.
     */
    private int validationCooldown;
    private int progress;
    private int activeBeamCount;
    private boolean processing;
    private boolean syncedProcessing;

    /**
     * Minerals fixed for the current cycle; it holds an immutable copy and is cleared by
     * resetCycle.
     */
    private java.util.List<ItemStack> pendingCycleMinerals = java.util.List.of();
    /**
     * The reporter reads these; tickAsOrigin moves this tick's total into the last-tick slot
     * before anything is consumed.
     */
    private int energyConsumedThisTick;
    private int energyConsumedLastTick;

    public LaserDrillControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LASER_DRILL_CONTROLLER.get(), pos, state);
        // Each side handler gets this entity so it can consult the face configuration for its
        // direction.
        for (net.minecraft.core.Direction side : net.minecraft.core.Direction.values()) {
            ioItemBySide[side.ordinal()] = new MachineIoSideItemHandler(
                    itemHandler,
                    slot -> slot == PROCESSOR_SLOT,
                    slot -> slot == OUTPUT_SLOT,
                    side,
                    this);
        }
    }

    public void serverTick() {
        // Runs before the client and origin checks, so deferred energy saves still happen on every
        // controller instance.
        energySave.tick();
        if (level == null || level.isClientSide()) {
            return;
        }

        // Any controller that is not the resolved origin does nothing more, so only one instance
        // runs the machine.
        BlockPos origin = LaserDrillMultiblock.resolveMultiblockOrigin(level, worldPosition);
        if (origin == null || !origin.equals(worldPosition)) {
            return;
        }

        tickAsOrigin();
    }

    /**
     * Order matters: counters roll over, the structure is validated, beams are counted, then
     * redstone decides whether processing runs.
     */
    private void tickAsOrigin() {
        energyConsumedLastTick = energyConsumedThisTick;
        energyConsumedThisTick = 0;

        // Cooldown is reset to 20 and then counted down across 20 ticks, so validation runs once
        // every 21 ticks.
        if (validationCooldown <= 0) {
            validationCooldown = VALIDATION_INTERVAL;
            int tier = LaserDrillMultiblock.resolveTier(level, worldPosition);
            // A tier of 0 from resolveTier is the only invalid result.
            boolean valid = tier != 0;
            LaserDrillMultiblock.updateControllerBlockEntities(level, worldPosition, tier, valid);
            LaserDrillMultiblock.updatePartIndex(worldPosition, tier, valid);
            updateStructureState(valid, tier);
        } else {
            validationCooldown--;
        }

        refreshActiveBeamCount();
        // A redstone stop clears processing but keeps progress and the cached minerals, so the
        // cycle resumes where it paused.
        if (!isRedstoneOperationAllowed(level, worldPosition)) {
            boolean wasProcessing = processing;
            processing = false;
            syncProcessingIfChanged(wasProcessing);
            return;
        }
        tickProcessing();
    }

    @Override
    public int energyConsumedThisTick() {
        return energyConsumedThisTick;
    }

    @Override
    public int energyConsumedLastTick() {
        return energyConsumedLastTick;
    }

    /**
     * Recounted every origin tick, unlike the structure check, so beam changes show up without
     * waiting for validation.
     */
    private void refreshActiveBeamCount() {
        if (!structureValid || structureTier <= 0) {
            activeBeamCount = 0;
            return;
        }
        activeBeamCount = LaserDrillMultiblock.listActiveBeamControllers(level, worldPosition, structureTier).size();
    }

    /**
     * A missing structure, beams, processor or minerals resets the cycle; a full output or lack of
     * energy only pauses it with progress kept.
     */
    private void tickProcessing() {
        boolean wasProcessing = processing;
        if (!structureValid || activeBeamCount <= 0 || !hasProcessorInserted()) {
            resetCycle();
            processing = false;
            syncProcessingIfChanged(wasProcessing);
            return;
        }

        var cycleMinerals = resolveCycleMinerals();
        if (cycleMinerals.isEmpty()) {
            resetCycle();
            processing = false;
            syncProcessingIfChanged(wasProcessing);
            return;
        }

        // Recomputed each tick, so swapping the processor mid-cycle changes the remaining time;
        // progress already past a lower maximum completes on the next tick.
        int maxProgress = getMaxProgress();
        int energyCost = getEnergyCostPerTick();

        if (!canAcceptOutput(cycleMinerals)) {
            processing = false;
            syncProcessingIfChanged(wasProcessing);
            return;
        }

        // The amount check comes first so the extraction is never attempted when a full tick's
        // cost is not stored.
        if (energyStorage.getAmountAsInt() < energyCost || !consumeEnergy(energyCost)) {
            processing = false;
            syncProcessingIfChanged(wasProcessing);
            return;
        }

        processing = true;
        progress++;
        // The reset clears the cached minerals, so the next cycle recomputes its list.
        if (progress >= maxProgress) {
            produceMinerals(cycleMinerals);
            resetCycle();
        }
        setChanged();
        syncProcessingIfChanged(wasProcessing);
    }

    private void resetCycle() {
        progress = 0;
        pendingCycleMinerals = java.util.List.of();
    }

    /**
     * Returns the cached list while it is non-empty; an empty computed result is not kept, so it
     * is recomputed on each tick until beams yield minerals.
     */
    private java.util.List<ItemStack> resolveCycleMinerals() {
        if (!pendingCycleMinerals.isEmpty()) {
            return pendingCycleMinerals;
        }
        pendingCycleMinerals = java.util.List.copyOf(computeCycleMinerals());
        return pendingCycleMinerals;
    }

    /**
     * A block update is sent only on a transition of the processing flag, so steady running or
     * idling sends no packets.
     */
    private void syncProcessingIfChanged(boolean wasProcessing) {
        if (wasProcessing != processing && level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Clients answer from the synced flag, the server from the live one.
     */
    public boolean isProcessing() {
        return level != null && level.isClientSide() ? syncedProcessing : processing;
    }

    private boolean hasProcessorInserted() {
        return ProcessorTier.isProcessorStack(getStackInSlot(PROCESSOR_SLOT));
    }

    private java.util.Optional<ProcessorTier> insertedProcessorTier() {
        return ProcessorTier.fromStack(getStackInSlot(PROCESSOR_SLOT));
    }

    /**
     * Without a recognised processor both multipliers fall back to 1.0.
     */
    private float processorProcessSpeedMultiplier() {
        return insertedProcessorTier()
                .map(ProcessorTier::processSpeedMultiplier)
                .orElse(1.0f);
    }

    private float processorEnergyUseMultiplier() {
        return insertedProcessorTier()
                .map(ProcessorTier::energyUseMultiplier)
                .orElse(1.0f);
    }

    private MachineTier machineTier() {
        // Tier 0 is clamped to level 1, so an invalid structure still yields finite time and cost
        // values.
        return MachineTier.byLevel(Math.max(1, structureTier));
    }

    /**
     * Example: speed 1.0 × 1.5 gives ceil(400 / 1.5) = ceil(266.67) = 267 ticks; the result is
     * never below 1.
     */
    private int getMaxProgress() {
        double speed = machineTier().speedMultiplier() * processorProcessSpeedMultiplier();
        return Math.max(1, (int) Math.ceil(BASE_PROCESS_TIME / speed));
    }

    /**
     * Example: 120 × 2.0 × 0.75 = 180 per tick; ceil rounds any fraction up and the result is at
     * least 1.
     */
    public int getEnergyCostPerTick() {
        double cost = BASE_ENERGY_COST * machineTier().energyCostMultiplier() * processorEnergyUseMultiplier();
        return Math.max(1, (int) Math.ceil(cost));
    }

    /**
     * One entry per active beam controller, in the order listed; beams whose mineral is empty
     * contribute nothing.
     */
    private java.util.List<ItemStack> computeCycleMinerals() {
        if (level == null || !structureValid || structureTier <= 0) {
            return java.util.List.of();
        }
        java.util.List<ItemStack> minerals = new java.util.ArrayList<>();
        for (BlockPos controller : LaserDrillMultiblock.listActiveBeamControllers(level, worldPosition, structureTier)) {
            ItemStack mineral = LaserDrillMultiblock.mineralForBeam(level, worldPosition, controller, structureTier);
            if (!mineral.isEmpty()) {
                minerals.add(mineral);
            }
        }
        return minerals;
    }

    /**
     * All minerals are stacked in order onto a simulated copy of the output slot. A mineral that
     * cannot fully merge passes only if auto-output is on and some extractor neighbour would take
     * at least one item of it. Empty input returns false so no cycle runs without output.
     */
    private boolean canAcceptOutput(java.util.List<ItemStack> minerals) {
        if (minerals.isEmpty()) {
            return false;
        }
        // A mineral that fails to merge leaves the simulated stack unchanged, so later minerals
        // are checked against the stack before it. Example: output holds 60 of a 64-stack item and
        // minerals are two stacks of 4 of it; the first merges to 64 and the second needs an
        // external taker.
        ItemStack simulated = getStackInSlot(OUTPUT_SLOT);
        for (ItemStack mineral : minerals) {
            ItemStack merged = simulateDeposit(simulated, mineral);
            if (merged != null) {
                simulated = merged;
                continue;
            }
            if (!isAutoOutputEnabled() || !canInsertExternally(mineral)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Probes every face of every extractor cell; the transaction is closed without commit, so the
     * insert only tests acceptance.
     */
    private boolean canInsertExternally(ItemStack stack) {
        if (level == null || stack.isEmpty() || !structureValid || structureTier <= 0) {
            return false;
        }
        for (var cell : LaserDrillMultiblock.requiredCells(structureTier)) {
            if (cell.required() != ModBlocks.MINERAL_EXTRACTOR.get()) {
                continue;
            }
            BlockPos extractorPos = worldPosition.offset(cell.offset());
            for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
                ResourceHandler<ItemResource> handler =
                        level.getCapability(Capabilities.Item.BLOCK, extractorPos.relative(dir), dir.getOpposite());
                // Skipping this entity's own handlers keeps the drill from counting, or later
                // filling, itself as an outside target.
                if (handler == null || handler == outputItemHandler || isOwnItemHandler(handler)) {
                    continue;
                }
                try (Transaction tx = Transaction.openRoot()) {
                    int inserted = handler.insert(ItemResource.of(stack), stack.getCount(), tx);
                    if (inserted > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Null means the incoming stack cannot fully join current; partial fits are not counted.
     * Example: 60 + 5 of a 64-stack item gives 65, which returns null.
     */
    @Nullable
    private ItemStack simulateDeposit(ItemStack current, ItemStack incoming) {
        if (incoming.isEmpty()) {
            return current;
        }
        if (current.isEmpty()) {
            return incoming.copy();
        }
        if (!ItemStack.isSameItemSameComponents(current, incoming)) {
            return null;
        }
        int total = current.getCount() + incoming.getCount();
        if (total > current.getMaxStackSize()) {
            return null;
        }
        return current.copyWithCount(total);
    }

    private void produceMinerals(java.util.List<ItemStack> minerals) {
        for (ItemStack mineral : minerals) {
            depositMineral(mineral);
        }
    }

    /**
     * Works on a copy so the cached cycle list is never shrunk; leftovers move outward only when
     * auto-output is on.
     */
    private void depositMineral(ItemStack mineral) {
        if (mineral.isEmpty() || level == null) {
            return;
        }

        ItemStack remaining = mineral.copy();
        remaining = tryMergeIntoOutputSlot(remaining);
        if (remaining.isEmpty()) {
            return;
        }
        if (isAutoOutputEnabled()) {
            tryInsertIntoExtractorNeighbors(remaining);
        }
    }

    /**
     * Returns what did not fit. Example: slot holds 50 of a 64-stack item and 20 arrive, so space
     * is 14, 14 are inserted and 6 are returned.
     */
    private ItemStack tryMergeIntoOutputSlot(ItemStack stack) {
        ItemStack current = getStackInSlot(OUTPUT_SLOT);
        if (current.isEmpty()) {
            insertItem(OUTPUT_SLOT, stack.copy());
            return ItemStack.EMPTY;
        }
        if (!ItemStack.isSameItemSameComponents(current, stack)) {
            return stack;
        }
        int space = current.getMaxStackSize() - current.getCount();
        if (space <= 0) {
            return stack;
        }
        int toInsert = Math.min(space, stack.getCount());
        ItemStack insert = stack.copyWithCount(toInsert);
        insertItem(OUTPUT_SLOT, insert);
        if (toInsert >= stack.getCount()) {
            return ItemStack.EMPTY;
        }
        return stack.copyWithCount(stack.getCount() - toInsert);
    }

    /**
     * Tries each extractor cell in order; anything no neighbour accepts is dropped as an item
     * entity at the controller's centre.
     */
    private void tryInsertIntoExtractorNeighbors(ItemStack stack) {
        if (stack.isEmpty() || !structureValid || structureTier <= 0) {
            return;
        }

        ItemStack remaining = stack.copy();
        for (var cell : LaserDrillMultiblock.requiredCells(structureTier)) {
            if (cell.required() != ModBlocks.MINERAL_EXTRACTOR.get()) {
                continue;
            }
            BlockPos extractorPos = worldPosition.offset(cell.offset());
            remaining = tryInsertIntoAdjacentInventories(extractorPos, remaining);
            if (remaining.isEmpty()) {
                return;
            }
        }
        Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, remaining);
    }

    /**
     * Each neighbour is queried on the face pointing back at the part; every accepting handler
     * commits its own transaction, so partial accepts are kept.
     */
    private ItemStack tryInsertIntoAdjacentInventories(BlockPos partPos, ItemStack stack) {
        if (level == null || stack.isEmpty()) {
            return stack;
        }

        ItemStack remaining = stack.copy();
        for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
            ResourceHandler<ItemResource> handler =
                    level.getCapability(Capabilities.Item.BLOCK, partPos.relative(dir), dir.getOpposite());
            if (handler == null || handler == outputItemHandler || isOwnItemHandler(handler)) {
                continue;
            }
            try (Transaction tx = Transaction.openRoot()) {
                int inserted = handler.insert(ItemResource.of(remaining), remaining.getCount(), tx);
                if (inserted <= 0) {
                    continue;
                }
                remaining.shrink(inserted);
                tx.commit();
                if (remaining.isEmpty()) {
                    return ItemStack.EMPTY;
                }
            }
        }
        return remaining;
    }

    private boolean consumeEnergy(int amount) {
        try (Transaction tx = Transaction.openRoot()) {
            // Negative requests become 0; only a positive extraction is committed and added to
            // this tick's consumption with the amount actually taken.
            int extracted = energyStorage.extract(Math.max(0, amount), tx);
            if (extracted <= 0) return false;
            tx.commit();
            energyConsumedThisTick += extracted;
            return true;
        }
    }

    /**
     * Returns the count inserted and commits only when that count is positive.
     */
    private int insertItem(int slot, ItemStack stack) {
        if (stack.isEmpty()) return 0;
        try (Transaction tx = Transaction.openRoot()) {
            int inserted = itemHandler.insert(slot, ItemResource.of(stack), stack.getCount(), tx);
            if (inserted > 0) tx.commit();
            return inserted;
        }
    }

    /**
     * Builds a fresh stack from the slot's resource and amount, so changing the returned stack
     * does not touch the slot.
     */
    private ItemStack getStackInSlot(int slot) {
        return itemHandler.getResource(slot).toStack(itemHandler.getAmountAsInt(slot));
    }

    public void updateStructureState(boolean valid, int tier) {
        // Unchanged input returns early, so the periodic validation causes no save or client
        // update while the structure stays the same.
        if (structureValid == valid && structureTier == tier) {
            return;
        }

        structureValid = valid;
        structureTier = tier;
        setChanged();

        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Each slot is emptied in a committed transaction before its snapshot is dropped.
     */
    public void dropContents(Level level, BlockPos pos) {
        if (level.isClientSide()) {
            return;
        }
        for (int i = 0; i < MACHINE_SLOTS; i++) {
            ItemStack stack = getStackInSlot(i);
            if (!stack.isEmpty()) {
                try (Transaction tx = Transaction.openRoot()) {
                    itemHandler.extract(i, ItemResource.of(stack), stack.getCount(), tx);
                    tx.commit();
                }
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
            }
        }
    }

    public SimpleEnergyHandler getEnergyStorage() {
        return energyStorage;
    }

    public ItemStacksResourceHandler getItemHandler() {
        return itemHandler;
    }

    public ItemStacksResourceHandler getExternalItemHandler() {
        return externalItemHandler;
    }

    /**
     * A null side gives the unsided handler; a face reported closed by isIoItemFaceOpen gives
     * null, so that side exposes no item handler.
     */
    public ItemStacksResourceHandler getExternalItemHandler(@Nullable net.minecraft.core.Direction side) {
        if (side == null) {
            return externalItemHandler;
        }
        if (!isIoItemFaceOpen(side)) {
            return null;
        }
        return ioItemBySide[side.ordinal()];
    }

    /**
     * A single item channel for the output slot, so channel index 0 in the face config refers to
     * it.
     */
    private java.util.List<BraneFen.machine.io.MachineIoChannel> buildIoChannels() {
        return java.util.List.of(
                BraneFen.machine.io.MachineIoChannel.item(
                        "output",
                        OUTPUT_SLOT,
                        "gui.electrical_power.io.channel.item_out")
        );
    }

    @Override
    public java.util.List<BraneFen.machine.io.MachineIoChannel> ioChannels() {
        return ioState.channels();
    }

    @Override
    public BraneFen.machine.io.MachineIoConfig ioConfig() {
        return ioState.config();
    }

    @Override
    public void setIoFaceMode(net.minecraft.core.Direction face, int channelIndex, BraneFen.machine.io.MachineIoFaceMode mode) {
        ioConfig().set(face, channelIndex, mode);
        markIoChanged();
    }

    @Override
    public boolean isAutoInputEnabled() {
        return ioState.isAutoInput();
    }

    @Override
    public boolean isAutoOutputEnabled() {
        return ioState.isAutoOutput();
    }

    @Override
    public void setAutoInputEnabled(boolean enabled) {
        if (ioState.isAutoInput() == enabled) {
            return;
        }
        ioState.setAutoInput(enabled);
        markIoChanged();
    }

    @Override
    public void setAutoOutputEnabled(boolean enabled) {
        if (ioState.isAutoOutput() == enabled) {
            return;
        }
        ioState.setAutoOutput(enabled);
        markIoChanged();
    }

    @Override
    public BraneFen.machine.io.MachineRedstoneMode redstoneMode() {
        return ioState.redstoneMode();
    }

    @Override
    public void setRedstoneMode(BraneFen.machine.io.MachineRedstoneMode mode) {
        // Null is treated as IGNORED; an unchanged mode triggers no update.
        var next = mode == null ? BraneFen.machine.io.MachineRedstoneMode.IGNORED : mode;
        if (ioState.redstoneMode() == next) {
            return;
        }
        ioState.setRedstoneMode(next);
        markIoChanged();
    }

    /**
     * Saves and pushes the change to clients, then invalidates cached capabilities and notifies
     * neighbours at every extractor cell, or only the block above when no valid structure exists,
     * so attached blocks re-query the new side handlers.
     */
    @Override
    public void markIoChanged() {
        setChanged();
        if (level == null || level.isClientSide()) {
            return;
        }
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        if (structureValid && structureTier > 0) {
            for (var cell : LaserDrillMultiblock.requiredCells(structureTier)) {
                if (cell.required() != ModBlocks.MINERAL_EXTRACTOR.get()) {
                    continue;
                }
                BlockPos extractorPos = worldPosition.offset(cell.offset());
                level.invalidateCapabilities(extractorPos);
                level.updateNeighborsAt(extractorPos, level.getBlockState(extractorPos).getBlock());
            }
        } else {
            BlockPos above = worldPosition.above();
            level.invalidateCapabilities(above);
            level.updateNeighborsAt(above, level.getBlockState(above).getBlock());
        }
    }

    @Override
    public ItemStacksResourceHandler getIoItemHandler(@Nullable net.minecraft.core.Direction side) {
        return getExternalItemHandler(side);
    }

    /**
     * Identity comparison against every handler this entity owns, including all six side handlers.
     */
    private boolean isOwnItemHandler(Object handler) {
        if (handler == outputItemHandler || handler == externalItemHandler) {
            return true;
        }
        for (MachineIoSideItemHandler sideHandler : ioItemBySide) {
            if (handler == sideHandler) {
                return true;
            }
        }
        return false;
    }

    public LaserDrillOutputHandler getOutputItemHandler() {
        return outputItemHandler;
    }

    public ContainerData getDataAccess() {
        return dataAccess;
    }

    public int getProcessorSlotIndex() {
        return PROCESSOR_SLOT;
    }

    public boolean isStructureValid() {
        return structureValid;
    }

    public int getStructureTier() {
        return structureTier;
    }

    @Override
    public void setRemoved() {
        // Pending energy saves are flushed before the entity goes away.
        energySave.flush();
        super.setRemoved();
    }

    /**
     * Processing, the cooldown and the cached minerals are not saved; after loading, validation
     * runs on the first origin tick and the cycle's minerals are recomputed.
     */
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("Energy", energyStorage.getAmountAsInt());
        output.putBoolean("StructureValid", structureValid);
        output.putInt("StructureTier", structureTier);
        output.putInt("Progress", progress);
        output.putInt("ActiveBeamCount", activeBeamCount);
        for (int i = 0; i < MACHINE_SLOTS; i++) {
            ItemStack stack = getStackInSlot(i);
            // Empty slots are not written, and loading reads a missing key as an empty stack.
            if (!stack.isEmpty()) output.store("Item" + i, ItemStack.CODEC, stack);
        }
        ioState.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Stored energy is clamped to 0..12000 before being set.
        energyStorage.set(Math.min(ENERGY_CAPACITY, Math.max(0, input.getIntOr("Energy", 0))));
        structureValid = input.getBooleanOr("StructureValid", false);
        structureTier = input.getIntOr("StructureTier", 0);
        progress = input.getIntOr("Progress", 0);
        activeBeamCount = input.getIntOr("ActiveBeamCount", 0);
        // Seeds the client-side energy value so the menu shows the loaded amount before any sync.
        syncedEnergy = energyStorage.getAmountAsInt();
        for (int i = 0; i < MACHINE_SLOTS; i++) {
            ItemStack stack = input.read("Item" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY);
            if (!stack.isEmpty()) {
                try (Transaction tx = Transaction.openRoot()) {
                    itemHandler.insert(i, ItemResource.of(stack), stack.getCount(), tx);
                    tx.commit();
                }
            }
        }
        ioState.load(input);
    }

    /**
     * Carries Processing, which is not saved to disk, and no item contents.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putInt("Energy", energyStorage.getAmountAsInt());
        tag.putBoolean("StructureValid", structureValid);
        tag.putInt("StructureTier", structureTier);
        tag.putInt("Progress", progress);
        tag.putInt("ActiveBeamCount", activeBeamCount);
        tag.putBoolean("Processing", processing);
        ioState.writeUpdateTag(tag);
        return tag;
    }

    /**
     * Packets and initial chunk tags go through the same IO and state update path.
     */
    @Override
    public void onDataPacket(Connection connection, ValueInput input) {
        super.onDataPacket(connection, input);
        ioState.loadUpdate(input);
        applySyncedState(input);
    }

    private void applySyncedState(ValueInput input) {
        boolean wasValid = structureValid;
        int wasTier = structureTier;
        // Each read defaults to the current value, so an absent key leaves that field unchanged.
        syncedEnergy = input.getIntOr("Energy", syncedEnergy);
        structureValid = input.getBooleanOr("StructureValid", structureValid);
        structureTier = input.getIntOr("StructureTier", structureTier);
        progress = input.getIntOr("Progress", progress);
        activeBeamCount = input.getIntOr("ActiveBeamCount", activeBeamCount);
        syncedProcessing = input.getBooleanOr("Processing", syncedProcessing);
        processing = syncedProcessing;
        // The previous and new structure values let the particle client react to the transition;
        // on the client the part index is refreshed too.
        if (level != null && level.isClientSide()) {
            LaserDrillParticleClient.onSyncedState(worldPosition, wasValid, wasTier, structureValid, structureTier);
            LaserDrillMultiblock.updatePartIndex(worldPosition, structureTier, structureValid);
        }
    }

    @Override
    public void handleUpdateTag(ValueInput input) {
        super.handleUpdateTag(input);
        ioState.loadUpdate(input);
        applySyncedState(input);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the data from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.electrical_power.laser_drill_controller");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new LaserDrillMenu(containerId, playerInventory, this);
    }
}
