/*
 * Runs a coal-fired generator: each server tick it takes one coal-tagged item from the fuel slot
 * into a burn counter, and while that counter runs and a processor sits in the second slot it
 * drains water from the tank and adds FE to an internal buffer. It then pushes buffered FE to
 * adjacent energy handlers, or only to one port block when configured as a multiblock assembly.
 * The item slots, water tank, energy buffer and burn counters are shared by the tick logic, the
 * menu's ContainerData, save/load and the side-filtered handlers. Those handlers are gated by
 * per-face settings kept in a MachineIoState. The assembly flag and alternator direction also
 * travel in the client update tag, so both sides agree on connectivity.
 */
package BraneFen.world.blockentity;

import BraneFen.machine.ProcessorTier;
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
import BraneFen.registry.ModBlocks;
import BraneFen.world.block.CoalSteamGeneratorBlock;
import BraneFen.world.block.CoalSteamGeneratorMultiblock;
import BraneFen.world.block.SimpleEntityBlock;
import BraneFen.world.energy.DeferredBlockEntityDirty;
import BraneFen.world.energy.EnergyCircuitCapabilityRefresh;
import BraneFen.world.energy.EnergySupplierReporter;
import BraneFen.world.menu.CoalSteamGeneratorMenu;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Prediction;
import net.minecraft.world.Containers;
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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

/**
 * Coal-fed steam boiler. Burns coal with water and a <b>gated processor</b> to generate FE, then pushes
 * generated FE to adjacent energy networks.
 */
public class CoalSteamGeneratorBlockEntity extends BlockEntity implements TickingBlockEntity, MenuProvider,
        EnergySupplierReporter, MachineIoConfigurable {

    /**
     * Energy changes report here instead of calling setChanged directly; serverTick ticks it and
     * setRemoved flushes it.
     */
    private final DeferredBlockEntityDirty energySave = new DeferredBlockEntityDirty(this);

    /** Water (mb) consumed per burn tick. */
    private static final int WATER_PER_TICK = 8;
    /** Energy (FE) produced per burn tick — requires a processor in {@link #PROCESSOR_SLOT}. */
    private static final int FE_PER_TICK = 160;
    /** Burn ticks granted per coal item. */
    private static final int COAL_BURN_TICKS = 20 * 30;
    /** Fluid tank capacity (mb). */
    public static final int WATER_CAPACITY = 16000;
    /** Internal FE buffer capacity. */
    public static final int ENERGY_CAPACITY = 250_000;
    /** Max FE accepted per insert into the buffer. */
    public static final int ENERGY_MAX_INSERT = 160;
    /** Max FE extracted per operation; also caps each push to a neighbor. */
    public static final int ENERGY_MAX_EXTRACT = 2048;
    /** Slot with coal fuel (input). */
    public static final int FUEL_SLOT = 0;
    /** Slot holding the processor that gates energy production. */
    public static final int PROCESSOR_SLOT = 1;

    /**
     * Two slots, FUEL_SLOT and PROCESSOR_SLOT; every content change calls setChanged so the block
     * entity is saved.
     */
    private final ItemStacksResourceHandler itemHandler = new ItemStacksResourceHandler(2) {
        @Override
        protected void onContentsChanged(int slot, ItemStack previousContents) {
            CoalSteamGeneratorBlockEntity.this.setChanged();
        }
    };

    /**
     * Wraps the same slots with two slot predicates: the first accepts only FUEL_SLOT, the second
     * rejects every slot. It is returned for queries with no side.
     */
    private final MachineExternalItemHandler externalItemHandler =
            new MachineExternalItemHandler(itemHandler, slot -> slot == FUEL_SLOT, slot -> false);
    /**
     * Channel list comes from buildIoChannels; this also holds the face modes, the
     * auto-input/output flags and the redstone mode. It is saved with the block and written to the
     * update tag.
     */
    private final MachineIoState ioState = new MachineIoState(this::buildIoChannels);
    /**
     * One handler per Direction, indexed by ordinal and filled in the constructor;
     * getExternalItemHandler(side) picks from it.
     */
    private final MachineIoSideItemHandler[] ioItemBySide = new MachineIoSideItemHandler[6];

    private final FluidStacksResourceHandler fluidTank;
    private final InsertOnlyFluidView externalFluidInput;
    private final SimpleEnergyHandler energyStorage;
    /**
     * Counts down by one only on ticks that actually consume water; at 0 the next operational tick
     * tries to take a new coal item.
     */
    private int burnTicksRemaining;
    /**
     * Set to COAL_BURN_TICKS whenever coal is taken; used only as the progress denominator.
     */
    private int burnTicksTotal;
    /**
     * serverTick copies this into energySuppliedLastTick and zeroes it before pushing, so after a
     * tick it holds the FE pushed during that tick.
     */
    private int energySuppliedThisTick;
    private int energySuppliedLastTick;
    /**
     * Client-side copies written through dataAccess.set; the server reads live values instead.
     */
    private int syncedWater;
    private int syncedEnergy;
    /**
     * When true, energy connections are refused on every side, fluid connections are narrowed, and
     * energy goes only to the alternator port.
     */
    private boolean steamMultiblockAssembly;

    /**
     * Energy port sits two blocks from this block toward the alternator.
     */
    public static final int STEAM_ASSEMBLY_ENERGY_PORT_STEP = 2;
    /**
     * A step of 0 makes the fluid port position equal this block's own position.
     */
    public static final int STEAM_ASSEMBLY_FLUID_PORT_STEP = 0;
    public static final int STEAM_ASSEMBLY_CHIMNEY_COLUMN_HEIGHT = 3;

    /**
     * Horizontal direction set by configureSteamMultiblockAssembly or loaded from save; null means
     * none is stored.
     */
    @Nullable
    private Direction steamLineTowardAlternator;

    private final ContainerData dataAccess;

    /**
     * Uses the registered type; the protected constructor lets subclasses pass their own type.
     */
    public CoalSteamGeneratorBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.COAL_STEAM_GENERATOR.get(), pos, state);
    }

    protected CoalSteamGeneratorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // Per-side handlers use the same slot predicates as externalItemHandler, plus the side and
        // this entity, so face configuration can filter them.
        for (Direction s : Direction.values()) {
            ioItemBySide[s.ordinal()] = new MachineIoSideItemHandler(
                    itemHandler, slot -> slot == FUEL_SLOT, slot -> false, s, this);
        }
        // Single slot holding up to WATER_CAPACITY mb; changes mark the entity for saving.
        this.fluidTank = new FluidStacksResourceHandler(1, WATER_CAPACITY) {
            @Override
            protected void onContentsChanged(int slot, FluidStack previousContents) {
                CoalSteamGeneratorBlockEntity.this.setChanged();
            }
        };
        // All external fluid access goes through this view rather than the raw tank.
        this.externalFluidInput = new InsertOnlyFluidView(fluidTank);
        // Buffer of 250,000 FE; each insert call is capped at ENERGY_MAX_INSERT and each extract
        // at ENERGY_MAX_EXTRACT.
        this.energyStorage = new SimpleEnergyHandler(ENERGY_CAPACITY, ENERGY_MAX_INSERT, ENERGY_MAX_EXTRACT) {
            protected void onEnergyChanged(int previousAmount) {
                // Marks dirty only when the stored amount really changed, so calls that move
                // nothing do not schedule a save.
                if (previousAmount != getAmountAsInt()) {
                    energySave.markDirty();
                }
            }
        };
        // Six menu values: 0 burn remaining, 1 burn total, 2 water, 3 water capacity, 4 energy, 5
        // energy capacity.
        this.dataAccess = new ContainerData() {
            @Override
            public int get(int index) {
                // A missing level counts as client, so an unattached entity reports the synced
                // copies.
                boolean client = CoalSteamGeneratorBlockEntity.this.level == null
                        || CoalSteamGeneratorBlockEntity.this.level.isClientSide();
                return switch (index) {
                    case 0 -> burnTicksRemaining;
                    // Never 0, so the menu can divide by it; a fresh block reports 0 of 1.
                    case 1 -> Math.max(1, burnTicksTotal);
                    case 2 -> client ? syncedWater : fluidTank.getAmountAsInt(0);
                    case 3 -> WATER_CAPACITY;
                    case 4 -> client ? syncedEnergy : energyStorage.getAmountAsInt();
                    case 5 -> ENERGY_CAPACITY;
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
                // Only the four changing values are stored; indices 3 and 5 are constants and
                // writes to them are ignored.
                switch (index) {
                    case 0 -> burnTicksRemaining = value;
                    case 1 -> burnTicksTotal = value;
                    case 2 -> syncedWater = value;
                    case 4 -> syncedEnergy = value;
                    default -> {
                    }
                }
            }

            @Override
            public int getCount() {
                // Must match the indices handled in get.
                return 6;
            }
        };
    }

    /**
     * When true, serverTick places the extension blocks every 32 game ticks.
     */
    protected boolean usesExtensionBlocks() {
        return true;
    }

    /**
     * When false, serverTick still runs auto-transfer and the extension check but skips burning,
     * pushing and the lit update.
     */
    protected boolean isOperational() {
        return true;
    }

    /** Copies burn state, energy, items and water from one generator to another and marks the target as an assembly. */
    public static void transferMultiblockState(CoalSteamGeneratorBlockEntity from,
                                               CoalSteamGeneratorBlockEntity to) {
        // Burn counters are copied as-is, and energy goes through set, which bypasses the
        // per-insert cap.
        to.burnTicksRemaining = from.burnTicksRemaining;
        to.burnTicksTotal = from.burnTicksTotal;
        to.energyStorage.set(from.energyStorage.getAmountAsInt());
        // Each non-empty slot and the tank are inserted into the same slot of the target, each in
        // its own committed transaction; empty ones are skipped.
        ItemStack fuel = from.itemHandler.getResource(FUEL_SLOT).toStack(from.itemHandler.getAmountAsInt(FUEL_SLOT));
        if (!fuel.isEmpty()) {
            try (Transaction tx = Transaction.openRoot()) {
                to.itemHandler.insert(FUEL_SLOT, ItemResource.of(fuel), fuel.getCount(), tx);
                tx.commit();
            }
        }
        ItemStack proc = from.itemHandler.getResource(PROCESSOR_SLOT)
                .toStack(from.itemHandler.getAmountAsInt(PROCESSOR_SLOT));
        if (!proc.isEmpty()) {
            try (Transaction tx = Transaction.openRoot()) {
                to.itemHandler.insert(PROCESSOR_SLOT, ItemResource.of(proc), proc.getCount(), tx);
                tx.commit();
            }
        }
        FluidStack water = from.fluidTank.getResource(0).toStack(from.fluidTank.getAmountAsInt(0));
        if (!water.isEmpty()) {
            try (Transaction tx = Transaction.openRoot()) {
                to.fluidTank.insert(0, FluidResource.of(water.getFluid()), water.getAmount(), tx);
                tx.commit();
            }
        }
        // Sets only the flag; steamLineTowardAlternator on the target is left as it was.
        to.steamMultiblockAssembly = true;
        to.setChanged();
    }

    /** Marks this block as the master of an {@link CoalSteamGeneratorMultiblock coal boiler} assembly. */
    public void configureSteamMultiblockAssembly(Direction towardAlternator) {
        this.steamMultiblockAssembly = true;
        this.steamLineTowardAlternator = towardAlternator;
        // Connection answers change with the flag, so clients get a block update (carrying the new
        // update tag) and cached capabilities are invalidated.
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.invalidateCapabilities(worldPosition);
                // Neighbouring energy circuits are asked to re-query both around this block and,
                // when a direction is given, around the port two blocks away.
                EnergyCircuitCapabilityRefresh.scheduleAround(serverLevel, worldPosition);
                if (towardAlternator != null) {
                    BlockPos port = worldPosition.relative(
                            towardAlternator, STEAM_ASSEMBLY_ENERGY_PORT_STEP);
                    EnergyCircuitCapabilityRefresh.scheduleAround(serverLevel, port);
                }
            }
        }
    }

    @Nullable
    public Direction getSteamLineTowardAlternator() {
        return steamLineTowardAlternator;
    }

    @Nullable
    public Direction resolveSteamLineTowardAlternator() {
        // The stored direction wins; otherwise the block decides from the world, and with no level
        // nothing can be resolved.
        if (steamLineTowardAlternator != null) {
            return steamLineTowardAlternator;
        }
        if (level == null) {
            return null;
        }
        return CoalSteamGeneratorBlock.resolveTowardAlternator(level, worldPosition, getBlockState());
    }

    public int getProcessorSlotIndex() {
        return PROCESSOR_SLOT;
    }

    public boolean hasProcessorInserted() {
        // Both checks read the processor slot as a stack and leave tier rules to ProcessorTier.
        return ProcessorTier.isProcessorStack(getStackInSlot(PROCESSOR_SLOT));
    }

    private Optional<ProcessorTier> insertedProcessorTier() {
        return ProcessorTier.fromStack(getStackInSlot(PROCESSOR_SLOT));
    }

    /**
     * With no recognised tier the multiplier is 0, which turns generation off.
     */
    private float processorEnergyProductionMultiplier() {
        return insertedProcessorTier()
                .map(ProcessorTier::energyUseMultiplier)
                .orElse(0.0F);
    }

    /** FE per active burn tick after processor gating (0 when no valid processor is inserted). */
    public int getFePerTick() {
        // A multiplier of 1.5 gives round(240) = 240 FE; 0.001 gives round(0.16) = 0, raised to 1.
        // Only a zero or negative multiplier yields 0.
        float mult = processorEnergyProductionMultiplier();
        if (mult <= 0.0F) {
            return 0;
        }
        return Math.max(1, Math.round(FE_PER_TICK * mult));
    }

    private ItemStack getStackInSlot(int slot) {
        return itemHandler.getResource(slot).toStack(itemHandler.getAmountAsInt(slot));
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // An alternator's contents are not dropped: they carry over into the generator it forms.
        if (state.getBlock() instanceof SimpleEntityBlock) {
            // The state is that of the block being removed, so contents drop only for
            // SimpleEntityBlock blocks.
            dropContents(level, pos);
        }
    }

    public void dropContents(Level level, BlockPos pos) {
        // Spawning items is server-only.
        if (level == null || level.isClientSide()) {
            return;
        }
        // Each stack is extracted in a committed transaction before it is dropped at the block
        // centre, so the handler no longer holds it.
        for (int i = 0; i < itemHandler.size(); i++) {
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

    /**
     * The side is ignored; assembly mode refuses energy everywhere, including side-less queries.
     */
    public boolean allowsEnergyConnection(@Nullable Direction side) {
        return !steamMultiblockAssembly;
    }

    public boolean allowsFluidConnection(@Nullable Direction side) {
        // A non-null side must be one of the configurable IO faces before any other rule applies.
        if (side != null && !isIoFaceConfigurable(side)) {
            return false;
        }
        if (!steamMultiblockAssembly) {
            return true;
        }
        Direction toward = resolveSteamLineTowardAlternator();
        // Without a direction, any horizontal side is allowed, while null and vertical sides are
        // refused.
        if (toward == null) {
            return side != null && !side.getAxis().isVertical();
        }
        // This block is passed as both port and master; with a fluid step of 0 the position test
        // passes, leaving only the perpendicular-side rule.
        return allowsAssemblyFluidAt(worldPosition, worldPosition, toward, side);
    }

    /**
     * Falls back to this block when no direction is stored.
     */
    public BlockPos getAlternatorEnergyPortPos() {
        return steamLineTowardAlternator == null
                ? worldPosition
                : worldPosition.relative(steamLineTowardAlternator, STEAM_ASSEMBLY_ENERGY_PORT_STEP);
    }

    /**
     * With STEAM_ASSEMBLY_FLUID_PORT_STEP at 0, both branches give this block's position.
     */
    public BlockPos getSteamChimneyFluidPortPos() {
        return steamLineTowardAlternator == null
                ? worldPosition
                : worldPosition.relative(
                        steamLineTowardAlternator.getOpposite(), STEAM_ASSEMBLY_FLUID_PORT_STEP);
    }

    /**
     * Master at (0,64,0) toward EAST puts the port at (2,64,0), where only the EAST and WEST faces
     * connect; any other position or side, including null, is refused.
     */
    public static boolean allowsAssemblyEnergyAt(BlockPos portPos, BlockPos masterPos,
                                                 Direction towardAlternator, @Nullable Direction side) {
        if (side == null) {
            return false;
        }
        if (!portPos.equals(masterPos.relative(
                towardAlternator, STEAM_ASSEMBLY_ENERGY_PORT_STEP))) {
            return false;
        }
        return side == towardAlternator || side == towardAlternator.getOpposite();
    }

    public static boolean allowsAssemblyFluidAt(BlockPos portPos, BlockPos masterPos,
                                                Direction towardAlternator, @Nullable Direction side) {
        // Vertical and null sides are refused before the position test.
        if (side == null || side.getAxis().isVertical()) {
            return false;
        }
        BlockPos fluidPort = masterPos.relative(
                towardAlternator.getOpposite(), STEAM_ASSEMBLY_FLUID_PORT_STEP);
        if (!portPos.equals(fluidPort)) {
            return false;
        }
        // Toward NORTH allows EAST and WEST and refuses NORTH and SOUTH.
        return side.getAxis() != towardAlternator.getAxis();
    }

    @Nullable
    public SimpleEnergyHandler getEnergyStorageForSide(@Nullable Direction side) {
        // In assembly mode this returns null for every side, so no energy capability is exposed.
        return allowsEnergyConnection(side) ? energyStorage : null;
    }

    @Nullable
    public FluidStacksResourceHandler getFluidTankForSide(@Nullable Direction side) {
        if (!allowsFluidConnection(side)) {
            return null;
        }
        // Face mode for the fluid channel comes from the IO configuration.
        if (side != null && !isIoFluidFaceOpen(side)) {
            return null;
        }
        // Side-less queries get the shared view directly; per-side queries get a new
        // MachineIoSideFluidHandler around that view for tank 0 on each call.
        if (side == null) {
            return externalFluidInput;
        }
        return new MachineIoSideFluidHandler(
                externalFluidInput, side, this, 0, true, false);
    }

    /**
     * The list order is the channel order that ioChannels exposes.
     */
    private List<MachineIoChannel> buildIoChannels() {
        List<MachineIoChannel> channels = new ArrayList<>();
        channels.add(MachineIoChannel.item(
                "fuel", 0, "gui.electrical_power.io.channel.item_in"));
        channels.add(MachineIoChannels.fluidIn("water", 0));
        return channels;
    }

    public List<MachineIoChannel> ioChannels() {
        return ioState.channels();
    }

    public MachineIoConfig ioConfig() {
        return ioState.config();
    }

    public void setIoFaceMode(Direction face, int channelIndex, MachineIoFaceMode mode) {
        // Faces outside configurableIoFaces are silently ignored.
        if (!isIoFaceConfigurable(face)) {
            return;
        }
        ioConfig().set(face, channelIndex, mode);
        markIoChanged();
    }

    public boolean isAutoInputEnabled() {
        return ioState.isAutoInput();
    }

    public boolean isAutoOutputEnabled() {
        return ioState.isAutoOutput();
    }

    public void setAutoInputEnabled(boolean enabled) {
        // Returning on no change keeps markIoChanged, with its block update, capability
        // invalidation and neighbour update, from running needlessly.
        if (ioState.isAutoInput() == enabled) {
            return;
        }
        ioState.setAutoInput(enabled);
        markIoChanged();
    }

    public void setAutoOutputEnabled(boolean enabled) {
        if (ioState.isAutoOutput() == enabled) {
            return;
        }
        ioState.setAutoOutput(enabled);
        markIoChanged();
    }

    public MachineRedstoneMode redstoneMode() {
        return ioState.redstoneMode();
    }

    public void setRedstoneMode(MachineRedstoneMode mode) {
        // Null is stored as IGNORED.
        MachineRedstoneMode next = mode == null ? MachineRedstoneMode.IGNORED : mode;
        if (ioState.redstoneMode() == next) {
            return;
        }
        ioState.setRedstoneMode(next);
        markIoChanged();
    }

    @Override
    public Set<Direction> configurableIoFaces() {
        // Yields the two horizontal faces perpendicular to the alternator line, or to FACING when
        // no horizontal line resolves. Along NORTH this gives EAST and WEST, matching the sides
        // allowsAssemblyFluidAt accepts.
        Direction along = resolveSteamLineTowardAlternator();
        if (along == null || !along.getAxis().isHorizontal()) {
            along = getBlockState().getValue(SimpleEntityBlock.FACING);
        }
        return EnumSet.of(along.getClockWise(), along.getCounterClockWise());
    }

    public void markIoChanged() {
        // Face settings change which handlers exist, so clients get the update tag, capability
        // caches are invalidated and neighbours are notified.
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            level.invalidateCapabilities(worldPosition);
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    @Override
    public ItemStacksResourceHandler getIoItemHandler(@Nullable Direction side) {
        // Delegates to the face-filtered item lookup.
        return getExternalItemHandler(side);
    }

    @Override
    @Nullable
    public FluidStacksResourceHandler getIoFluidHandler(@Nullable Direction side) {
        return getFluidTankForSide(side);
    }

    public boolean isSteamMultiblockAssembly() {
        return steamMultiblockAssembly;
    }

    public void setSteamMultiblockAssembly(boolean steamMultiblockAssembly) {
        // Only stores the flag and marks for saving; it sends no block update and invalidates no
        // capabilities.
        this.steamMultiblockAssembly = steamMultiblockAssembly;
        setChanged();
    }

    @Override
    public void serverTick() {
        // Runs before the level check.
        energySave.tick();
        if (level == null || level.isClientSide()) {
            return;
        }
        // Auto-transfer runs ahead of the redstone and operational checks, so item movement
        // continues while generation is stopped.
        MachineIoAutoTransfer.tick(this, this, itemHandler);
        energySuppliedLastTick = energySuppliedThisTick;
        energySuppliedThisTick = 0;
        // (gameTime & 31) == 0 fires once every 32 ticks.
        if ((level.getGameTime() & 31L) == 0L && usesExtensionBlocks()) {
            CoalSteamGeneratorMultiblock.placeExtensions(
                    level, worldPosition, getBlockState().getValue(SimpleEntityBlock.FACING));
        }
        // When redstone blocks operation nothing burns or pushes, and the LIT property keeps its
        // last value.
        if (!isRedstoneOperationAllowed(level, worldPosition)) {
            setChanged();
            return;
        }
        if (!isOperational()) {
            setChanged();
            return;
        }
        // Order matters: energy made this tick can be pushed at once, and the lit state reflects
        // the state after burning.
        runBurnAndEnergy();
        pushEnergyToNeighbors();
        updateLitState();
        setChanged();
    }

    @Override
    public int energySuppliedThisTick() {
        return energySuppliedThisTick;
    }

    @Override
    public int energySuppliedLastTick() {
        return energySuppliedLastTick;
    }

    public boolean isActivelyGenerating() {
        // Uses the same conditions runBurnAndEnergy needs to consume water, so LIT shows actual
        // generation.
        if (burnTicksRemaining <= 0 || !hasProcessorInserted()) {
            return false;
        }
        FluidStack water = fluidTank.getResource(0).toStack(fluidTank.getAmountAsInt(0));
        return water.getFluid() == Fluids.WATER && water.getAmount() >= WATER_PER_TICK;
    }

    private void updateLitState() {
        if (level == null || level.isClientSide()) {
            return;
        }
        BlockState state = getBlockState();
        // States of other blocks are left alone.
        if (!state.is(ModBlocks.COAL_STEAM_GENERATOR.get())) {
            return;
        }
        boolean lit = isActivelyGenerating();
        // The block is set only when LIT differs, avoiding a block update every tick.
        if (state.getValue(CoalSteamGeneratorBlock.LIT) != lit) {
            level.setBlock(worldPosition, state.setValue(CoalSteamGeneratorBlock.LIT, lit), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * One coal gives 600 burn ticks at 8 mb each, 4,800 mb in total, so a full 16,000 mb tank
     * covers 2,000 burn ticks, about 3.3 coal. At multiplier 1, each burn tick adds 160 FE.
     */
    private void runBurnAndEnergy() {
        // Without a processor nothing advances: the burn counter stays and no coal is taken.
        if (!hasProcessorInserted()) {
            return;
        }
        int fePerTick = getFePerTick();
        if (burnTicksRemaining > 0) {
            FluidStack water = fluidTank.getResource(0).toStack(fluidTank.getAmountAsInt(0));
            // With under 8 mb of water, or a fluid other than water, the counter does not
            // decrement, so the burn pauses instead of wasting fuel.
            if (water.getFluid() == Fluids.WATER && water.getAmount() >= WATER_PER_TICK) {
                try (Transaction tx = Transaction.openRoot()) {
                    fluidTank.extract(0, FluidResource.of(Fluids.WATER), WATER_PER_TICK, tx);
                    tx.commit();
                }
                try (Transaction tx = Transaction.openRoot()) {
                    energyStorage.insert(fePerTick, tx);
                    tx.commit();
                }
                burnTicksRemaining--;
            }
        } else {
            ItemStack fuel = itemHandler.getResource(FUEL_SLOT).toStack(itemHandler.getAmountAsInt(FUEL_SLOT));
            // Runs only once the counter has reached 0; the tick that takes coal produces no
            // energy.
            if (!fuel.isEmpty() && fuel.is(ItemTags.COALS)) {
                try (Transaction tx = Transaction.openRoot()) {
                    int ext = itemHandler.extract(FUEL_SLOT, ItemResource.of(fuel), 1, tx);
                    // Commits only when exactly one item came out; otherwise the transaction
                    // closes uncommitted and the slot is unchanged.
                    if (ext == 1) {
                        tx.commit();
                        burnTicksRemaining = COAL_BURN_TICKS;
                        burnTicksTotal = COAL_BURN_TICKS;
                    }
                }
            }
        }
    }

    /** Consumes a water bucket from the player's hand to fill the boiler tank (1 bucket = 1000 mb). */
    public boolean tryFillFromWaterBucket(Player player, InteractionHand hand) {
        // Server-side only.
        if (level == null || level.isClientSide()) {
            return false;
        }
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(Items.WATER_BUCKET)) {
            return false;
        }
        // A full 1000 mb must fit; with 15,500 mb stored there are 500 mb free and the bucket is
        // refused.
        int space = WATER_CAPACITY - fluidTank.getAmountAsInt(0);
        if (space < 1000) {
            return false;
        }
        try (Transaction tx = Transaction.openRoot()) {
            // Returning inside the try closes the transaction without commit, so a partial insert
            // is discarded.
            if (fluidTank.insert(0, FluidResource.of(Fluids.WATER), 1000, tx) != 1000) {
                return false;
            }
            tx.commit();
        }
        // Players in creative (instabuild) keep their water bucket.
        if (!player.getAbilities().instabuild) {
            ItemStack bucket = new ItemStack(Items.BUCKET);
            stack.shrink(1);
            // The empty bucket replaces the hand stack when it ran out; otherwise it goes into the
            // inventory or is dropped.
            if (stack.isEmpty()) {
                player.setItemInHand(hand, bucket);
            } else if (!player.getInventory().add(bucket)) {
                player.drop(bucket, false, Prediction.SERVER_ONLY);
            }
        }
        setChanged();
        level.playSound(null, worldPosition, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
        return true;
    }

    private void pushEnergyToNeighbors() {
        if (level == null) {
            return;
        }
        // Reads the buffer once; the loop below decrements this local copy.
        int available = energyStorage.getAmountAsInt();
        if (available <= 0) {
            return;
        }
        // In assembly mode with a direction, the only target is the port block two steps away,
        // queried from its face pointing back here.
        if (steamMultiblockAssembly && steamLineTowardAlternator != null) {
            Direction out = steamLineTowardAlternator;
            BlockPos neighborPos = worldPosition.relative(out, STEAM_ASSEMBLY_ENERGY_PORT_STEP);
            EnergyHandler target =
                    level.getCapability(Capabilities.Energy.BLOCK, neighborPos, out.getOpposite());
            if (target != null) {
                try (Transaction tx = Transaction.openRoot()) {
                    // Each push is capped at ENERGY_MAX_EXTRACT.
                    int insert = Math.min(available, ENERGY_MAX_EXTRACT);
                    int moved = target.insert(insert, tx);
                    // Extraction and accounting share the target's transaction, and commit only
                    // when something moved.
                    if (moved > 0) {
                        energyStorage.extract(moved, tx);
                        energySuppliedThisTick += moved;
                        tx.commit();
                    }
                }
            }
            // Returns even when the port has no handler, so an assembly never feeds adjacent
            // blocks; an assembly without a direction falls through to the loop.
            return;
        }
        // Each of the six neighbours is offered up to 2048 FE from the remaining buffer. With
        // 5,000 FE and three neighbours accepting everything, they get 2048, 2048 and 904.
        for (Direction direction : Direction.values()) {
            EnergyHandler target = level.getCapability(
                    Capabilities.Energy.BLOCK,
                    worldPosition.relative(direction),
                    direction.getOpposite());
            if (target != null) {
                try (Transaction tx = Transaction.openRoot()) {
                    int insert = Math.min(available, ENERGY_MAX_EXTRACT);
                    int moved = target.insert(insert, tx);
                    // continue leaves the try block, so the transaction closes without commit.
                    if (moved <= 0) {
                        continue;
                    }
                    energyStorage.extract(moved, tx);
                    energySuppliedThisTick += moved;
                    tx.commit();
                    available -= moved;
                    if (available <= 0) {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void setRemoved() {
        // Applies any pending deferred save mark before the entity is removed.
        energySave.flush();
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The direction is saved by serialized name; loading parses it back and keeps only
        // horizontal directions.
        output.putBoolean("SteamMultiblockAssembly", steamMultiblockAssembly);
        if (steamLineTowardAlternator != null) {
            output.putString("SteamLineTowardAlternator", steamLineTowardAlternator.getSerializedName());
        }
        output.putInt("BurnRem", burnTicksRemaining);
        output.putInt("BurnTot", burnTicksTotal);
        output.putInt("Energy", energyStorage.getAmountAsInt());
        // Empty slots and an empty tank are omitted; loading defaults them to empty.
        ItemStack s0 = itemHandler.getResource(0).toStack(itemHandler.getAmountAsInt(0));
        if (!s0.isEmpty()) {
            output.store("Item0", ItemStack.CODEC, s0);
        }
        ItemStack s1 = itemHandler.getResource(1).toStack(itemHandler.getAmountAsInt(1));
        if (!s1.isEmpty()) {
            output.store("Item1", ItemStack.CODEC, s1);
        }
        FluidStack fs = fluidTank.getResource(0).toStack(fluidTank.getAmountAsInt(0));
        if (!fs.isEmpty()) {
            output.store("Water", FluidStack.CODEC, fs);
        }
        ioState.save(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys give no assembly and no direction.
        steamMultiblockAssembly = input.getBooleanOr("SteamMultiblockAssembly", false);
        steamLineTowardAlternator = input.getString("SteamLineTowardAlternator")
                .map(Direction::byName)
                .filter(dir -> dir.getAxis().isHorizontal())
                .orElse(null);
        burnTicksRemaining = input.getIntOr("BurnRem", 0);
        burnTicksTotal = input.getIntOr("BurnTot", 0);
        // Energy is read here but applied last, clamped to capacity.
        int energy = input.getIntOr("Energy", 0);
        ItemStack s0 = input.read("Item0", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        if (!s0.isEmpty()) {
            try (Transaction tx = Transaction.openRoot()) {
                itemHandler.insert(0, ItemResource.of(s0), s0.getCount(), tx);
                tx.commit();
            }
        }
        ItemStack s1 = input.read("Item1", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        if (!s1.isEmpty()) {
            // A water bucket saved in slot 1 is converted into tank water instead of being restored.
            if (s1.is(Items.WATER_BUCKET)) {
                try (Transaction tx = Transaction.openRoot()) {
                    int space = WATER_CAPACITY - fluidTank.getAmountAsInt(0);
                    // Converts whole buckets only, limited by free tank space read before "Water"
                    // is applied. With 16,000 mb free, 3 buckets become 3,000 mb; with 2,500 mb
                    // free, mb is 2,500, giving 2 buckets and 2,000 mb.
                    int mb = Math.min(space, 1000 * s1.getCount());
                    int buckets = mb / 1000;
                    if (buckets > 0) {
                        fluidTank.insert(0, FluidResource.of(Fluids.WATER), buckets * 1000, tx);
                        tx.commit();
                    }
                }
            } else {
                try (Transaction tx = Transaction.openRoot()) {
                    itemHandler.insert(1, ItemResource.of(s1), s1.getCount(), tx);
                    tx.commit();
                }
            }
        }
        // Saved water goes in after any bucket conversion, so it fills only the space left.
        FluidStack fs = input.read("Water", FluidStack.CODEC).orElse(FluidStack.EMPTY);
        if (!fs.isEmpty()) {
            try (Transaction tx = Transaction.openRoot()) {
                fluidTank.insert(0, FluidResource.of(fs.getFluid()), fs.getAmount(), tx);
                tx.commit();
            }
        }
        energyStorage.set(Math.min(energy, ENERGY_CAPACITY));
        ioState.load(input);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the assembly flag, direction and IO state travel here; burn, water and energy reach
        // the menu through dataAccess.
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putBoolean("SteamMultiblockAssembly", steamMultiblockAssembly);
        if (steamLineTowardAlternator != null) {
            tag.putString("SteamLineTowardAlternator", steamLineTowardAlternator.getSerializedName());
        }
        ioState.writeUpdateTag(tag);
        return tag;
    }

    @Override
    public void handleUpdateTag(ValueInput input) {
        super.handleUpdateTag(input);
        // Mirrors getUpdateTag on the client, using the same horizontal-only filter for the
        // direction.
        ioState.loadUpdate(input);
        steamMultiblockAssembly = input.getBooleanOr("SteamMultiblockAssembly", false);
        steamLineTowardAlternator = input.getString("SteamLineTowardAlternator")
                .map(Direction::byName)
                .filter(dir -> dir.getAxis().isHorizontal())
                .orElse(null);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag and is sent when sendBlockUpdated is called on the
        // server.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public int getBurnTicksRemaining() {
        return burnTicksRemaining;
    }

    public int getBurnTicksTotal() {
        return burnTicksTotal;
    }

    public ItemStacksResourceHandler getItemHandler() {
        return itemHandler;
    }

    public ItemStacksResourceHandler getExternalItemHandler() {
        return externalItemHandler;
    }

    /**
     * Side-less queries get the unfiltered wrapper; a face that is not configurable, or whose item
     * mode is closed, gets null.
     */
    public ItemStacksResourceHandler getExternalItemHandler(@Nullable Direction side) {
        if (side == null) {
            return externalItemHandler;
        }
        if (!isIoFaceConfigurable(side) || !isIoItemFaceOpen(side)) {
            return null;
        }
        return ioItemBySide[side.ordinal()];
    }

    public FluidStacksResourceHandler getFluidTank() {
        return fluidTank;
    }

    public SimpleEnergyHandler getEnergyStorage() {
        return energyStorage;
    }

    public ContainerData getDataAccess() {
        return dataAccess;
    }

    public Component getDisplayName() {
        // Uses the block's own name as the menu title.
        return getBlockState().getBlock().getName();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu receives this entity and reads its handlers and dataAccess.
        return new CoalSteamGeneratorMenu(containerId, playerInventory, this);
    }
}
