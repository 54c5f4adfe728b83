/*
 * Runs a powered machine that drains liquid rubber or resin from a log in one of the four
 * horizontally adjacent columns, stores it in a 16,000 mB tank, and puts the spent log into a
 * single output slot. Each server tick pulls energy from neighbors, resolves which column and log
 * to work on, advances a 100-tick cycle that costs 35 energy per tick and yields 100 mB, then
 * pushes fluid out and updates the block's fill-level property. After 1,000 mB from one log, that
 * log is destroyed and one log item is stored. Side-configurable item and fluid handlers, two
 * ContainerData views and save/update tags expose and persist this state, and saved fluid is held
 * back until a server level is attached.
 */
package BraneFen.world.blockentity;

import BraneFen.machine.io.MachineIoAutoTransfer;
import BraneFen.machine.io.MachineIoChannel;
import BraneFen.machine.io.MachineIoChannels;
import BraneFen.machine.io.MachineIoConfig;
import BraneFen.machine.io.MachineIoConfigurable;
import BraneFen.machine.io.MachineIoFaceMode;
import BraneFen.machine.io.MachineIoSideFluidHandler;
import BraneFen.machine.io.MachineIoSideItemHandler;
import BraneFen.machine.io.MachineIoState;
import BraneFen.machine.io.MachineRedstoneMode;
import BraneFen.registry.ModBlockEntities;
import BraneFen.registry.ModFluids;
import BraneFen.registry.ModItems;
import BraneFen.registry.ModTags;
import BraneFen.world.block.RubberLeafDecay;
import BraneFen.world.block.TreeExtractorBlock;
import BraneFen.world.energy.DeferredBlockEntityDirty;
import BraneFen.world.menu.TreeExtractorMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

public class TreeExtractorBlockEntity extends BlockEntity implements TickingBlockEntity, MenuProvider, MachineIoConfigurable {
    /**
     * Receives markDirty from the energy handler's change callback; serverTick calls tick() on it
     * every time it runs and setRemoved calls flush().
     */
    private final DeferredBlockEntityDirty energySave = new DeferredBlockEntityDirty(this);
    /**
     * tickFluidExtraction refuses a cycle once adding 100 mB would pass this, so the tank can fill
     * exactly to 16,000 mB.
     */
    public static final int FLUID_CAPACITY = 16_000;
    public static final int FLUID_MB_PER_CYCLE = 100;
    /**
     * Ten 100 mB cycles use up one log, so one log takes 10 × 100 = 1,000 ticks and 1,000 × 35 =
     * 35,000 energy.
     */
    public static final int FLUID_MB_PER_LOG = 1000;
    public static final int BUCKET_VOLUME_MB = 1000;
    public static final int EXTRACTION_CYCLE_TICKS = 100;
    public static final int ENERGY_PER_TICK = 35;
    /**
     * pushFluidToNeighbors feeds at most one neighbor per tick, so this is also the tank's total
     * outflow per tick.
     */
    private static final int FLUID_PUSH_PER_TICK = 250;
    /** Max blocks scanned upward in one column when looking for a log. */
    public static final int MAX_LOG_COLUMN_HEIGHT = 30;

    /**
     * id() is the ordinal and is written to saves and menu data, so reordering the constants
     * changes what stored ids mean; fromId maps 1 and 2 back and turns every other value into
     * NONE.
     */
    public enum ExtractionMode { NONE, RUBBER, RESIN;
        public int id() { return ordinal(); }
        public static ExtractionMode fromId(int id) {
            return switch (id) { case 1 -> RUBBER; case 2 -> RESIN; default -> NONE; };
        } }

    /**
     * The single slot holds finished logs; every change marks the block entity for saving.
     */
    private final ItemStacksResourceHandler itemHandler = new ItemStacksResourceHandler(1) {
        @Override
        protected void onContentsChanged(int slot, net.minecraft.world.item.ItemStack previousContents) { setChanged(); } };

    /**
     * Side-independent view built with a predicate that rejects every slot and one that accepts
     * only slot 0; getExternalItemHandler returns it for a null side.
     */
    private final MachineExternalItemHandler externalItemHandler = new MachineExternalItemHandler(itemHandler, i -> false, i -> i == 0);
    /**
     * Builds its channel list from buildIoChannels, where the item slot comes first and the tank
     * second.
     */
    private final MachineIoState ioState = new MachineIoState(this::buildIoChannels);
    /**
     * One side handler per Direction, indexed by ordinal and filled in the initializer below.
     */
    private final MachineIoSideItemHandler[] ioItemBySide = new MachineIoSideItemHandler[6];
    private final FluidStacksResourceHandler fluidTank;
    private final SimpleEnergyHandler energyStorage;
    /**
     * progress counts ticks within the current cycle; the synced fields are what the client reads,
     * written by menu data sync and by handleUpdateTag.
     */
    private int progress, syncedEnergy, syncedFluidMb, syncedMode, syncedFluidType;

    /** Mode of the log currently being extracted; NONE when no log is attached. */
    private ExtractionMode activeMode = ExtractionMode.NONE;
    /** World direction from this machine toward the log column being harvested (N/S/E/W). */
    @Nullable
    private Direction activeLogSide;
    /** Millibuckets already drained from the currently attached log; reset when the log is harvested or the attached column changes. */
    private int extractedMbFromLog;
    /**
     * Fluid read from a save but not yet in the tank; it waits for a server level, since
     * restoreFluidFromSave does nothing without one.
     */
    @Nullable private FluidStack pendingFluidLoad;
    private final ContainerData data;
    private final ContainerData fluidDisplayData;
    {
        // Instance initializer, run right after the BlockEntity super constructor, so every
        // handler exists before any method can reach it.
        for (Direction side : Direction.values()) {
            ioItemBySide[side.ordinal()] = new MachineIoSideItemHandler(itemHandler, i -> false, i -> i == 0, side, this);
        }
        fluidTank = new FluidStacksResourceHandler(1, FLUID_CAPACITY) {
            @Override
            public int insert(int index, FluidResource resource, int amount, net.neoforged.neoforge.transfer.transaction.TransactionContext context) {
                // Any non-empty fluid that isAllowedFluid rejects is refused outright; otherwise
                // the default insert runs.
                if (!resource.isEmpty() && !isAllowedFluid(resource.getFluid())) {
                    return 0;
                }
                return super.insert(index, resource, amount, context);
            }

            @Override
            public boolean matches(FluidStack stack, FluidResource resource) {
                // Besides exact matches, two fluids of the compatible rubber family, or two of the
                // resin family, count as the same, so the mod's own still fluid can be added to or
                // extracted from a compatible fluid already stored, as tickFluidExtraction and
                // tryFillEmptyBucket rely on.
                if (super.matches(stack, resource)) {
                    return true;
                }
                // Without a level there is no registry access for the family checks, so only exact
                // matches count.
                if (level == null || stack.isEmpty() || resource.isEmpty()) {
                    return false;
                }
                var registryAccess = level.registryAccess();
                Fluid stored = stack.getFluid();
                Fluid probe = resource.getFluid();
                if (ModFluids.isCompatLiquidRubber(stored, registryAccess) && ModFluids.isCompatLiquidRubber(probe, registryAccess)) {
                    return true;
                }
                return ModFluids.isCompatLiquidResin(stored, registryAccess) && ModFluids.isCompatLiquidResin(probe, registryAccess);
            }

            @Override
            protected void onContentsChanged(int index, FluidStack stack) {
                // Every content change also invalidates capabilities so neighbors re-query the
                // tank, and keeps the block's fill-level property in step with the amount.
                setChanged();
                invalidateFluidCapabilities();
                updateFillLevelVisual();
            }
        };
        // The 200,000 capacity here is repeated in data index 4 and in the clamp in
        // loadAdditional, so all three must change together.
        energyStorage = new SimpleEnergyHandler(200_000, 8_000, 8_000) {
            @Override
            protected void onEnergyChanged(int previousAmount) {
                // The callback can fire with no net change; only a real difference schedules a
                // save.
                if (previousAmount != getAmountAsInt()) {
                    energySave.markDirty();
                }
            }
        };
        data = new ContainerData() {
            @Override
            public int get(int index) {
                // A missing level is treated like the client, so the synced copies are returned.
                boolean client = level == null || level.isClientSide();
                return switch (index) {
                    case 0 -> progress;
                    case 1 -> EXTRACTION_CYCLE_TICKS;
                    // The server reads live energy; the client reads what sync wrote through
                    // set(2, value).
                    case 2 -> client ? syncedEnergy : energyStorage.getAmountAsInt();
                    case 3 -> client ? ENERGY_PER_TICK : ENERGY_PER_TICK;
                    case 4 -> 200_000;
                    case 5 -> client ? syncedMode : activeMode.id();
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
                // Only indices 0, 2 and 5 are stored; 1, 3 and 4 are constants on both sides, and
                // reads of the others return 0.
                switch (index) {
                    case 0 -> progress = value;
                    case 2 -> syncedEnergy = value;
                    case 5 -> syncedMode = value;
                    default -> {
                    }
                }
            }

            // Six entries, matching indices 0 to 5 handled in get.
            @Override
            public int getCount() { return 6; }
        };
        fluidDisplayData = new ContainerData() {
            @Override
            public int get(int index) {
                boolean client = level == null || level.isClientSide();
                return switch (index) {
                    // Index 0 is the tank amount in mB, 1 its capacity, 2 a fluid type id using
                    // ExtractionMode ids (0 none, 1 rubber, 2 resin).
                    case 0 -> client ? syncedFluidMb : fluidTank.getAmountAsInt(0);
                    case 1 -> FLUID_CAPACITY;
                    case 2 -> client ? syncedFluidType : getDisplayedFluidTypeId();
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
                switch (index) {
                    case 0 -> syncedFluidMb = value;
                    case 2 -> syncedFluidType = value;
                    default -> {
                    }
                }
            }

            @Override
            public int getCount() { return 3; }
        };
    }

    /**
     * Stored fluid wins over the attached log: a tank holding compatible rubber reports RUBBER
     * even while a resin log is attached, and an empty tank, or one holding neither family,
     * reports the active mode.
     */
    private int getDisplayedFluidTypeId() {
        if (level == null) return ExtractionMode.NONE.id();
        var registryAccess = level.registryAccess();
        if (fluidTank.getAmountAsInt(0) > 0) {
            FluidStack stored = fluidTank.getResource(0).toStack(fluidTank.getAmountAsInt(0));
            if (ModFluids.isCompatLiquidRubber(stored.getFluid(), registryAccess)) return ExtractionMode.RUBBER.id();
            if (ModFluids.isCompatLiquidResin(stored.getFluid(), registryAccess)) return ExtractionMode.RESIN.id();
        }
        return activeMode.id();
    }

    public TreeExtractorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TREE_EXTRACTOR.get(), pos, state);
    }

    @Override
    public void serverTick() {
        // Ticked before the client check, so the deferred energy save advances whenever this
        // method is called.
        energySave.tick();
        if (level == null || level.isClientSide()) {
            return;
        }

        // Item auto-transfer, loading saved fluid and pulling in energy run even when redstone
        // forbids work; only extraction and fluid pushing stop.
        MachineIoAutoTransfer.tick(this, this, itemHandler);
        applyPendingFluidLoad();
        acceptExternalEnergy();
        // progress is kept, not reset, while redstone holds the machine, so the cycle resumes
        // where it stopped.
        if (!isRedstoneOperationAllowed(level, worldPosition)) {
            updateFillLevelVisual();
            setChanged();
            return;
        }

        LogTarget log = resolveLogTarget();
        // With no log anywhere, the mode and partial cycle are cleared; resolveLogTarget has
        // already reset extractedMbFromLog when it dropped the column.
        if (log == null) {
            activeMode = ExtractionMode.NONE;
            progress = 0;
        } else {
            activeMode = log.mode();
            // RUBBER mode outputs the mod's still rubber, RESIN mode its still resin.
            Fluid output = log.mode() == ExtractionMode.RUBBER ? ModFluids.RUBBER_STILL.get() : ModFluids.RESIN_STILL.get();
            tickFluidExtraction(output, log);
        }

        // Pushing and the visual update also run when extraction was skipped, so a full tank still
        // drains to neighbors.
        pushFluidToNeighbors();
        updateFillLevelVisual();
        setChanged();
    }

    private void updateFillLevelVisual() {
        if (level == null || level.isClientSide()) {
            return;
        }
        BlockState state = getBlockState();
        // Block states without FILL_LEVEL are left alone.
        if (!state.hasProperty(TreeExtractorBlock.FILL_LEVEL)) {
            return;
        }
        int fill = TreeExtractorBlock.fillLevelFromAmount(fluidTank.getAmountAsInt(0), FLUID_CAPACITY);
        // The block is set only when the level changes, using UPDATE_CLIENTS so the fill is
        // redrawn.
        if (state.getValue(TreeExtractorBlock.FILL_LEVEL) != fill) {
            level.setBlock(worldPosition, state.setValue(TreeExtractorBlock.FILL_LEVEL, fill), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * side is the column's direction from the machine, pos the log block to harvest, state its
     * state, mode the fluid family it yields.
     */
    private record LogTarget(Direction side, BlockPos pos, BlockState state, ExtractionMode mode) {}

    /**
     * Called from the tank's change callback so neighbors drop cached lookups of this block's
     * capabilities; only done on a server level.
     */
    private void invalidateFluidCapabilities() {
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.invalidateCapabilities(worldPosition);
        }
    }

    private void pushFluidToNeighbors() {
        if (level == null || level.isClientSide() || fluidTank.getAmountAsInt(0) <= 0) {
            return;
        }
        FluidResource resource = fluidTank.getResource(0);
        if (resource.isEmpty()) {
            return;
        }
        // Neighbors are tried in Direction order; the first that takes fluid gets it and the
        // method returns.
        for (Direction direction : Direction.values()) {
            ResourceHandler<FluidResource> target = level.getCapability(
                    Capabilities.Fluid.BLOCK,
                    worldPosition.relative(direction),
                    direction.getOpposite()
            );
            if (target == null) {
                continue;
            }
            try (Transaction tx = Transaction.openRoot()) {
                // Example: with 180 mB stored the offer is min(250, 180) = 180; if the neighbor
                // accepts 120, exactly 120 must come out of the tank.
                int transferred = Math.min(FLUID_PUSH_PER_TICK, fluidTank.getAmountAsInt(0));
                int accepted = target.insert(resource, transferred, tx);
                // Insert and extract share one transaction, committed only when the tank gives up
                // exactly what was accepted; otherwise it closes uncommitted, both sides roll back
                // and the next direction is tried.
                if (accepted <= 0 || fluidTank.extract(0, resource, accepted, tx) != accepted) {
                    continue;
                }
                tx.commit();
            }
            return;
        }
    }

    /**
     * The attached log must stay the same column as {@link #activeLogSide}. When no matching lowest log
     * remains in that column, the attachment is cleared and all four sides are scanned again.
     */
    @Nullable
    private LogTarget resolveLogTarget() {
        if (level == null) {
            return null;
        }
        // An attached column keeps its mode: if it now holds a log of the other family the column
        // is dropped, then rescanned with all sides, where it may be picked again with zero
        // drained mB.
        if (activeLogSide != null && activeMode != ExtractionMode.NONE) {
            LogTarget current = findLowestLogInColumn(activeLogSide, activeMode);
            if (current != null) {
                return current;
            }
            clearActiveLogColumn();
        } else if (activeLogSide != null) {
            clearActiveLogColumn();
        }
        // Rubber takes priority: all four sides are tried for rubber before any side is tried for
        // resin, and a newly chosen column starts with zero drained mB.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            LogTarget rubber = findLowestLogInColumn(dir, ExtractionMode.RUBBER);
            if (rubber != null) {
                activeLogSide = dir;
                extractedMbFromLog = 0;
                return rubber;
            }
        }
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            LogTarget resin = findLowestLogInColumn(dir, ExtractionMode.RESIN);
            if (resin != null) {
                activeLogSide = dir;
                extractedMbFromLog = 0;
                return resin;
            }
        }
        return null;
    }

    private void clearActiveLogColumn() {
        activeLogSide = null;
        extractedMbFromLog = 0;
    }

    /**
     * Walks up the vertical column of a side neighbor (which may be air) until the first log block,
     * skipping air and leaves. Returns null if that log does not match {@code requiredMode} or the
     * output slot — we never scan past it to a different tree type.
     */
    @Nullable
    private LogTarget findLowestLogInColumn(Direction side, ExtractionMode requiredMode) {
        // Vertical sides are refused, so only the four horizontal neighbors can be columns.
        if (level == null || side.getAxis().isVertical()) {
            return null;
        }
        BlockPos columnBase = worldPosition.relative(side);
        // A horizontal neighbor is 1 block away, inside the 1.5 radius.
        if (!columnBase.closerThan(worldPosition, 1.5)) {
            return null;
        }
        BlockPos scan = columnBase;
        // At most 30 positions from the neighbor's level upward. Example: air, then leaves, then a
        // rubber log at step 2 returns that log when RUBBER is required and the slot accepts it;
        // stone at step 1 ends the scan with null.
        for (int step = 0; step < MAX_LOG_COLUMN_HEIGHT; step++) {
            if (level.isOutsideBuildHeight(scan)) {
                return null;
            }
            if (scan.getX() != columnBase.getX() || scan.getZ() != columnBase.getZ()) {
                return null;
            }
            BlockState state = level.getBlockState(scan);
            if (state.isAir()) {
                scan = scan.above();
                continue;
            }
            ExtractionMode mode = extractionModeForState(state);
            if (mode != ExtractionMode.NONE) {
                // The first log met decides: one of the wrong family, or one whose item cannot
                // share the output slot, ends the search with null instead of looking higher.
                if (mode == requiredMode && slotMatchesLog(state)) {
                    return logTargetAt(side, scan, state, mode);
                }
                return null;
            }
            if (!state.is(BlockTags.LEAVES)) {
                return null;
            }
            scan = scan.above();
        }
        return null;
    }

    /**
     * An empty slot accepts any log. A full slot of the same log still passes, so draining goes
     * on; only finishing waits for room, through canInsertFinishedLog.
     */
    private boolean slotMatchesLog(BlockState logState) {
        ItemStack slot = itemHandler.getResource(0).toStack(itemHandler.getAmountAsInt(0));
        if (slot.isEmpty()) {
            return true;
        }
        return logsShareOutputSlot(slot, logState);
    }

    /**
     * Adds the stack limit to the slot check: a slot at its max size refuses, so the log stays in
     * the world while fluid keeps flowing and extractedMbFromLog grows past 1,000 until space
     * appears.
     */
    private boolean canInsertFinishedLog(BlockState logState) {
        ItemStack slot = itemHandler.getResource(0).toStack(itemHandler.getAmountAsInt(0));
        if (slot.isEmpty()) {
            return true;
        }
        if (!logsShareOutputSlot(slot, logState)) {
            return false;
        }
        return slot.getCount() < slot.getMaxStackSize();
    }

    /**
     * Picks an item that stacks with the slot: a rubber log whose own item differs from the
     * rubber-log-tagged item already stored is inserted as one more of the stored item; otherwise
     * the log's own item is used.
     */
    private ItemStack finishedLogItemForInsert(BlockState logState) {
        ItemStack slot = itemHandler.getResource(0).toStack(itemHandler.getAmountAsInt(0));
        ItemStack fromLog = new ItemStack(logState.getBlock().asItem());
        if (slot.isEmpty() || ItemStack.isSameItem(slot, fromLog)) {
            return fromLog;
        }
        if (logsShareOutputSlot(slot, logState)) {
            return slot.copyWithCount(1);
        }
        return fromLog;
    }

    /**
     * Any rubber log block may join any item in the rubber log item tag; other logs need the same
     * item as the block's.
     */
    private static boolean logsShareOutputSlot(ItemStack slot, BlockState logState) {
        if (slot.isEmpty()) {
            return true;
        }
        if (isRubberLog(logState) && isRubberLogItem(slot)) {
            return true;
        }
        return ItemStack.isSameItem(slot, new ItemStack(logState.getBlock().asItem()));
    }

    private static boolean isRubberLogItem(ItemStack stack) {
        return stack.is(ModTags.RUBBER_LOG_ITEMS);
    }

    @Nullable
    private LogTarget logTargetAt(Direction side, BlockPos pos, BlockState state, ExtractionMode mode) {
        return new LogTarget(side, pos, state, mode);
    }

    /**
     * Rubber is tested first and isResinLog excludes rubber logs, so a block in both tags counts
     * only as rubber.
     */
    private static ExtractionMode extractionModeForState(BlockState state) {
        if (isRubberLog(state)) {
            return ExtractionMode.RUBBER;
        }
        if (isResinLog(state)) {
            return ExtractionMode.RESIN;
        }
        return ExtractionMode.NONE;
    }

    private static boolean isRubberLog(BlockState state) {
        return state.is(ModTags.RUBBER_LOGS);
    }

    private static boolean isResinLog(BlockState state) {
        return state.is(ModTags.RESIN_LOGS) && !isRubberLog(state);
    }

    /**
     * Gates, in order: the tank's family must match the output, the tank must have room for 100
     * mB, and 35 energy must be stored; failing any resets progress to 0.
     */
    private void tickFluidExtraction(Fluid outputFluid, LogTarget log) {
        if (level == null) {
            progress = 0;
            return;
        }
        var registryAccess = level.registryAccess();
        boolean rubber = ModFluids.isCompatLiquidRubber(outputFluid, registryAccess);
        boolean canStore = rubber ? canStoreRubber() : canStoreResin();
        if (!canStore) {
            progress = 0;
            return;
        }
        // Example: at 15,900 mB, 15,900 + 100 = 16,000 is allowed; at 15,950 the cycle is refused.
        if (fluidTank.getAmountAsInt(0) + FLUID_MB_PER_CYCLE > FLUID_CAPACITY) {
            progress = 0;
            return;
        }
        if (energyStorage.getAmountAsInt() < ENERGY_PER_TICK) {
            progress = 0;
            return;
        }
        // Energy is taken every tick, so a full cycle costs 100 × 35 = 3,500 energy per 100 mB. If
        // less than 35 comes out, nothing is committed and progress stays where it is this tick.
        try (Transaction tx = Transaction.openRoot()) {
            if (energyStorage.extract(ENERGY_PER_TICK, tx) != ENERGY_PER_TICK) {
                return;
            }
            tx.commit();
        }
        progress++;
        // On the 100th tick progress returns to 0 before the insert; if the full 100 mB does not
        // fit, the transaction is not committed and that cycle's energy is spent with no fluid.
        if (progress >= EXTRACTION_CYCLE_TICKS) {
            progress = 0;
            try (Transaction tx = Transaction.openRoot()) {
                if (fluidTank.insert(0, FluidResource.of(outputFluid), FLUID_MB_PER_CYCLE, tx) == FLUID_MB_PER_CYCLE) {
                    tx.commit();
                    extractedMbFromLog += FLUID_MB_PER_CYCLE;
                    // Finishing is retried after every cycle once the log has yielded 1,000 mB, so
                    // a blocked output slot only postpones it.
                    if (extractedMbFromLog >= FLUID_MB_PER_LOG && canInsertFinishedLog(log.state())) {
                        finishLogExtraction(log);
                    }
                }
            }
        }
    }

    /**
     * One log item is inserted first, and the block is destroyed without drops only once that
     * insert commits; nearby leaves are refreshed after the log disappears, and the counters
     * restart for the next log in the column.
     */
    private void finishLogExtraction(LogTarget log) {
        if (level == null || !canInsertFinishedLog(log.state())) {
            return;
        }
        ItemStack logItem = finishedLogItemForInsert(log.state());
        try (Transaction tx = Transaction.openRoot()) {
            if (itemHandler.insert(0, ItemResource.of(logItem), 1, tx) != 1) {
                return;
            }
            tx.commit();
        }
        level.destroyBlock(log.pos(), false);
        RubberLeafDecay.refreshLeavesNear(level, log.pos());
        extractedMbFromLog = 0;
        progress = 0;
    }

    /**
     * An empty tank accepts either family; otherwise the stored fluid must be in the rubber
     * family.
     */
    private boolean canStoreRubber() {
        if (level == null) {
            return false;
        }
        var registryAccess = level.registryAccess();
        if (fluidTank.getAmountAsInt(0) == 0) {
            return true;
        }
        FluidStack stored = fluidTank.getResource(0).toStack(fluidTank.getAmountAsInt(0));
        return ModFluids.isCompatLiquidRubber(stored.getFluid(), registryAccess);
    }

    /**
     * Same rule as canStoreRubber, for the resin family.
     */
    private boolean canStoreResin() {
        if (level == null) {
            return false;
        }
        var registryAccess = level.registryAccess();
        if (fluidTank.getAmountAsInt(0) == 0) {
            return true;
        }
        FluidStack stored = fluidTank.getResource(0).toStack(fluidTank.getAmountAsInt(0));
        return ModFluids.isCompatLiquidResin(stored.getFluid(), registryAccess);
    }

    /**
     * The mod's own rubber and resin pass this check every time; other fluids pass only when they
     * belong to a compatible family that fits the tank, either family when it is empty, the stored
     * family otherwise.
     */
    private boolean isAllowedFluid(Fluid fluid) {
        if (ModFluids.isLiquidRubber(fluid) || ModFluids.isLiquidResin(fluid)) {
            return true;
        }
        if (level == null) {
            return false;
        }
        var registryAccess = level.registryAccess();
        if (fluidTank.getAmountAsInt(0) == 0) {
            return ModFluids.isCompatLiquidRubber(fluid, registryAccess) || ModFluids.isCompatLiquidResin(fluid, registryAccess);
        }
        FluidStack stored = fluidTank.getResource(0).toStack(fluidTank.getAmountAsInt(0));
        if (ModFluids.isCompatLiquidRubber(stored.getFluid(), registryAccess)) {
            return ModFluids.isCompatLiquidRubber(fluid, registryAccess);
        }
        return ModFluids.isCompatLiquidResin(stored.getFluid(), registryAccess) && ModFluids.isCompatLiquidResin(fluid, registryAccess);
    }

    /**
     * Pulls from every side that offers an energy capability. Example: with 10,000 free, the first
     * source gives up to 8,000 and the next at most the remaining 2,000; a transfer commits only
     * if all extracted energy was stored.
     */
    private void acceptExternalEnergy() {
        if (level == null) {
            return;
        }
        int space = energyStorage.getCapacityAsInt() - energyStorage.getAmountAsInt();
        if (space <= 0) {
            return;
        }
        for (Direction dir : Direction.values()) {
            if (space <= 0) {
                return;
            }
            EnergyHandler source = level.getCapability(
                    Capabilities.Energy.BLOCK,
                    worldPosition.relative(dir),
                    dir.getOpposite()
            );
            if (source == null) {
                continue;
            }
            try (Transaction tx = Transaction.openRoot()) {
                int pull = Math.min(space, 8_000);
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
    }

    /**
     * Fills one empty bucket from 1,000 mB. The bucket follows the stored family and the mod's
     * still fluid is extracted, which the tank's matches override lets remove a compatible fluid
     * of that family.
     */
    public boolean tryFillEmptyBucket(Player player, InteractionHand hand) {
        if (level == null || level.isClientSide()) {
            return false;
        }

        ItemStack held = player.getItemInHand(hand);
        if (!held.is(Items.BUCKET)) {
            return false;
        }
        if (fluidTank.getAmountAsInt(0) < BUCKET_VOLUME_MB) {
            return false;
        }

        var registryAccess = level.registryAccess();
        FluidStack stored = fluidTank.getResource(0).toStack(fluidTank.getAmountAsInt(0));
        ItemStack filledBucket;
        FluidResource extractResource;
        if (ModFluids.isCompatLiquidRubber(stored.getFluid(), registryAccess)) {
            filledBucket = new ItemStack(ModItems.RUBBER_BUCKET.get());
            extractResource = FluidResource.of(ModFluids.RUBBER_STILL.get());
        } else if (ModFluids.isCompatLiquidResin(stored.getFluid(), registryAccess)) {
            filledBucket = new ItemStack(ModItems.RESIN_BUCKET.get());
            extractResource = FluidResource.of(ModFluids.RESIN_STILL.get());
        } else {
            return false;
        }
        try (Transaction tx = Transaction.openRoot()) {
            if (fluidTank.extract(0, extractResource, BUCKET_VOLUME_MB, tx) != BUCKET_VOLUME_MB) {
                return false;
            }
            tx.commit();
        }
        // Creative players keep the empty bucket and get no filled one. Otherwise one bucket is
        // used: a lone bucket is replaced in hand, while from a stack the filled bucket goes to
        // the inventory or is dropped when it does not fit.
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
            if (held.isEmpty()) {
                player.setItemInHand(hand, filledBucket);
            } else if (!player.getInventory().add(filledBucket)) {
                player.drop(filledBucket, false, net.minecraft.util.Prediction.SERVER_ONLY);
            }
        }

        setChanged();
        level.playSound(null, worldPosition, SoundEvents.BUCKET_FILL, net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
        return true;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Spills the output slot as the block is removed.
        dropContents(level, pos);
    }

    /**
     * Empties the slot in a committed transaction, then drops the stack at the block centre;
     * client levels do nothing.
     */
    public void dropContents(Level level, BlockPos pos) {
        if (level.isClientSide()) {
            return;
        }
        ItemStack stack = itemHandler.getResource(0).toStack(itemHandler.getAmountAsInt(0));
        if (stack.isEmpty()) {
            return;
        }
        try (Transaction tx = Transaction.openRoot()) {
            itemHandler.extract(0, ItemResource.of(stack), stack.getCount(), tx);
            tx.commit();
        }
        net.minecraft.world.Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
    }

    public FluidStacksResourceHandler getFluidTank() { return fluidTank; }
    public ItemStacksResourceHandler getItemHandler() { return itemHandler; }
    public ItemStacksResourceHandler getExternalItemHandler() { return externalItemHandler; }

    @Nullable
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
     * List order sets channel indexes: 0 is the output item slot and 1 the tank, which
     * setIoFaceMode's channelIndex refers to.
     */
    private java.util.List<MachineIoChannel> buildIoChannels() {
        java.util.List<MachineIoChannel> channels = new java.util.ArrayList<>();
        channels.add(MachineIoChannel.item("item_0", 0, "gui.electrical_power.io.channel.item_out"));
        channels.add(MachineIoChannels.fluid("tank", 0));
        return channels;
    }

    @Override
    public java.util.List<MachineIoChannel> ioChannels() {
        return ioState.channels();
    }

    @Override
    public MachineIoConfig ioConfig() {
        return ioState.config();
    }

    @Override
    public void setIoFaceMode(net.minecraft.core.Direction face, int channelIndex, MachineIoFaceMode mode) {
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
        // Unchanged values return early, so no block update or capability invalidation is sent.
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
    public MachineRedstoneMode redstoneMode() {
        return ioState.redstoneMode();
    }

    @Override
    public void setRedstoneMode(MachineRedstoneMode mode) {
        // A null mode is treated as IGNORED.
        MachineRedstoneMode next = mode == null ? MachineRedstoneMode.IGNORED : mode;
        if (ioState.redstoneMode() == next) {
            return;
        }
        ioState.setRedstoneMode(next);
        markIoChanged();
    }

    @Override
    public void markIoChanged() {
        // The block update sends getUpdateTag, which carries the IO state, to clients; capability
        // invalidation drops cached side handlers that depend on face modes; the neighbor update
        // lets adjacent blocks react.
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            level.invalidateCapabilities(worldPosition);
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    @Override
    @Nullable
    public ItemStacksResourceHandler getIoItemHandler(@Nullable net.minecraft.core.Direction side) {
        return getExternalItemHandler(side);
    }

    @Override
    @Nullable
    public FluidStacksResourceHandler getIoFluidHandler(@Nullable net.minecraft.core.Direction side) {
        // A closed face yields no handler, a null side gets the raw tank, and an open face gets a
        // new side wrapper over tank 0 on each call.
        if (side != null && !isIoFluidFaceOpen(side)) {
            return null;
        }
        if (side == null) {
            return fluidTank;
        }
        return new MachineIoSideFluidHandler(fluidTank, side, this, 0, true, true);
    }
    public SimpleEnergyHandler getEnergyStorage() { return energyStorage; }
    public ContainerData getData() { return data; }
    public ContainerData getFluidDisplayData() { return fluidDisplayData; }
    public ExtractionMode getActiveMode() { return activeMode; }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new TreeExtractorMenu(containerId, playerInventory, this);
    }

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    /**
     * Loading can hand over saved fluid before the level is set, so attaching a level retries the
     * pending load.
     */
    @Override
    public void setLevel(net.minecraft.world.level.Level level) {
        super.setLevel(level);
        applyPendingFluidLoad();
    }

    private void applyPendingFluidLoad() {
        if (level == null || level.isClientSide() || pendingFluidLoad == null || pendingFluidLoad.isEmpty()) {
            return;
        }
        // Cleared before restoring so the load is tried once; if the whole amount does not fit,
        // nothing is inserted.
        FluidStack fluid = pendingFluidLoad;
        pendingFluidLoad = null;
        restoreFluidFromSave(fluid);
    }

    private void restoreFluidFromSave(FluidStack fluid) {
        if (level == null || level.isClientSide() || fluid.isEmpty()) {
            return;
        }
        try (Transaction tx = Transaction.openRoot()) {
            if (fluidTank.insert(0, FluidResource.of(fluid.getFluid()), fluid.getAmount(), tx) == fluid.getAmount()) {
                tx.commit();
            }
        }
    }

    @Override
    @Nullable
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Block entity data packets go through the same path as the initial update tag.
     */
    @Override
    public void onDataPacket(net.minecraft.network.Connection connection, net.minecraft.world.level.storage.ValueInput input) {
        handleUpdateTag(input);
    }

    /**
     * Carries the amount and type id for the client's synced display fields, the full fluid stack
     * encoded with registry-aware ops, and the IO configuration.
     */
    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        net.minecraft.nbt.CompoundTag tag = super.getUpdateTag(registries);
        tag.putInt("SyncFluidMb", fluidTank.getAmountAsInt(0));
        tag.putInt("SyncFluidType", getDisplayedFluidTypeId());
        FluidStack fluid = fluidTank.getResource(0).toStack(fluidTank.getAmountAsInt(0));
        if (!fluid.isEmpty()) {
            net.minecraft.resources.RegistryOps<net.minecraft.nbt.Tag> ops =
                    net.minecraft.resources.RegistryOps.create(net.minecraft.nbt.NbtOps.INSTANCE, registries);
            tag.put("Fluid", (net.minecraft.nbt.CompoundTag) FluidStack.CODEC.encodeStart(ops, fluid).getOrThrow());
        } else {
            tag.remove("Fluid");
        }
        ioState.writeUpdateTag(tag);
        return tag;
    }

    @Override
    public void handleUpdateTag(net.minecraft.world.level.storage.ValueInput input) {
        super.handleUpdateTag(input);
        ioState.loadUpdate(input);
        syncedFluidMb = input.getIntOr("SyncFluidMb", 0);
        syncedFluidType = input.getIntOr("SyncFluidType", 0);
        FluidStack fluid = input.read("Fluid", FluidStack.CODEC).orElse(FluidStack.EMPTY);
        // When the amount field is missing or zero but a fluid stack arrived, the stack's amount
        // is shown instead.
        if (!fluid.isEmpty() && syncedFluidMb <= 0) {
            syncedFluidMb = fluid.getAmount();
        }
    }

    @Override
    public void setRemoved() {
        // Writes any pending energy save before the entity goes away.
        energySave.flush();
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("Progress", progress);
        output.putInt("Energy", energyStorage.getAmountAsInt());
        output.putInt("ExtractedMb", extractedMbFromLog);
        // Side and mode are written only while a column is attached; on load their absence gives
        // NONE and no side.
        if (activeLogSide != null) {
            output.putInt("ActiveLogSide", activeLogSide.get3DDataValue());
            output.putInt("ActiveMode", activeMode.id());
        }
        ItemStack item = itemHandler.getResource(0).toStack(itemHandler.getAmountAsInt(0));
        if (!item.isEmpty()) {
            output.store("Item0", ItemStack.CODEC, item);
        }
        FluidStack fluid = fluidTank.getResource(0).toStack(fluidTank.getAmountAsInt(0));
        if (!fluid.isEmpty()) {
            output.store("Fluid", FluidStack.CODEC, fluid);
        }
        ioState.save(output);
    }

    @Override
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
        super.loadAdditional(input);
        progress = input.getIntOr("Progress", 0);
        // Saved energy is clamped to the 200,000 capacity.
        energyStorage.set(Math.min(input.getIntOr("Energy", 0), 200_000));
        extractedMbFromLog = input.getIntOr("ExtractedMb", 0);
        // The attached column is restored so the drained amount stays with it; the next tick
        // checks that column again.
        activeMode = ExtractionMode.fromId(input.getIntOr("ActiveMode", ExtractionMode.NONE.id()));
        int savedSide = input.getIntOr("ActiveLogSide", -1);
        activeLogSide = savedSide >= 0 ? Direction.from3DDataValue(savedSide) : null;

        ItemStack item = input.read("Item0", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        if (!item.isEmpty()) {
            try (Transaction tx = Transaction.openRoot()) {
                itemHandler.insert(0, ItemResource.of(item), item.getCount(), tx);
                tx.commit();
            }
        }
        FluidStack fluid = input.read("Fluid", FluidStack.CODEC).orElse(FluidStack.EMPTY);
        if (!fluid.isEmpty()) {
            // Kept as pending and applied now if a server level exists; otherwise setLevel or the
            // next serverTick applies it.
            pendingFluidLoad = fluid;
            applyPendingFluidLoad();
        }
        ioState.load(input);
    }
}
