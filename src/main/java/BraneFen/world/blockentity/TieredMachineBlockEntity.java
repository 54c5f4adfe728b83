/*
 * Runs a tiered processing machine for subclasses that supply the base time, the base energy cost,
 * the recipe check and the recipe output. Each server tick moves items automatically and pulls
 * energy from neighbours. It then checks redstone, the processor slot, the recipe check and the
 * stored energy before it pays one tick of energy and advances progress. When progress reaches the
 * maximum, the recipe is applied. The item slots (the last is the processor slot), the energy
 * buffer, tier, progress and the per-face IO configuration are saved to disk. The IO settings are
 * also sent to clients, and the menu values are mirrored through a six-entry ContainerData.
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
import BraneFen.machine.io.MachineRedstoneMode;
import BraneFen.world.energy.DeferredBlockEntityDirty;
import BraneFen.world.energy.EnergyConsumerReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

public abstract class TieredMachineBlockEntity extends BlockEntity
        implements TickingBlockEntity, MenuProvider, EnergyConsumerReporter, MachineIoConfigurable {

    /**
     * Energy changes are reported here rather than through setChanged directly; serverTick ticks
     * this object and setRemoved flushes it.
     */
    private final DeferredBlockEntityDirty energySave = new DeferredBlockEntityDirty(this);

    /**
     * Used as the buffer size, as the value reported at data index 5 on the server, and as the
     * clamp when energy is loaded.
     */
    public static final int ENERGY_CAPACITY = 200000;
    public static final int DEFAULT_MACHINE_ITEM_SLOTS = 3;

    /**
     * Holds every machine slot, including the processor slot. Each change to a slot calls
     * setChanged.
     */
    protected final ItemStacksResourceHandler itemHandler;
    /**
     * Wraps the same itemHandler with the canExternalInsert and canExternalExtract filters. It is
     * handed out when no side is given.
     */
    private final MachineExternalItemHandler externalItemHandler;
    /** Total machine item slots; the last slot is always the processor slot. */
    protected final int machineInventorySlots;

    /**
     * One handler per Direction, indexed by ordinal. All six are filled in the constructor.
     */
    private final MachineIoSideItemHandler[] ioItemBySide = new MachineIoSideItemHandler[6];

    /**
     * Built lazily by ioChannels(); null means the list must be rebuilt before use.
     */
    @Nullable
    private List<MachineIoChannel> ioChannels;
    /**
     * Starts with zero channels and is resized to the real channel count the first time
     * ioChannels() runs.
     */
    private MachineIoConfig ioConfig = new MachineIoConfig(0);
    private boolean autoInput = true;
    private boolean autoOutput = true;
    private MachineRedstoneMode redstoneMode = MachineRedstoneMode.IGNORED;

    /**
     * Holds 200000 energy. The two 8000 arguments limit how much a single insert or extract call
     * can move.
     */
    protected final SimpleEnergyHandler energyStorage = new SimpleEnergyHandler(ENERGY_CAPACITY, 8000, 8000) {
        @Override
        protected void onEnergyChanged(int previousAmount) {
            // Marks the entity dirty only when the stored amount really changed, so transfers that
            // move nothing do not cause a save.
            if (previousAmount != getAmountAsInt()) {
                energySave.markDirty();
            }
        }
    };

    protected MachineTier tier = MachineTier.TIER_1;
    protected int progress;
    /**
     * Summed by consumeEnergy during a tick. serverTick moves it into energyConsumedLastTick and
     * resets it to zero at the start of the next tick.
     */
    private int energyConsumedThisTick;
    private int energyConsumedLastTick;

    /**
     * Client-side copies of the server's energy values, written only through data.set during menu
     * sync.
     */
    private int syncedEnergy;
    private int syncedEnergyCostPerTick;
    private int syncedEnergyCapacity = ENERGY_CAPACITY;

    protected final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            // A missing level counts as the client side. The server reports live values, and the
            // client reports the mirrored ones.
            boolean client = level == null || level.isClientSide();
            return switch (index) {
                case 0 -> progress;
                // Index 1 is worked out on each side from the tier and processor, so set has no
                // case for it and ignores writes to index 1.
                case 1 -> getMaxProgress();
                case 2 -> tier.level();
                case 3 -> client ? syncedEnergy : energyStorage.getAmountAsInt();
                case 4 -> client ? syncedEnergyCostPerTick : getEnergyCostPerTick();
                case 5 -> client ? syncedEnergyCapacity : ENERGY_CAPACITY;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> progress = value;
                // Syncing the tier level lets the client compute the same getMaxProgress as the
                // server.
                case 2 -> tier = MachineTier.byLevel(value);
                case 3 -> syncedEnergy = value;
                case 4 -> syncedEnergyCostPerTick = value;
                case 5 -> syncedEnergyCapacity = value;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return 6;
        }
    };

    /**
     * Defaults to four slots, so the processor sits at index 3.
     */
    protected TieredMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this(type, pos, state, 4);
    }

    protected TieredMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                       int machineItemSlots) {
        super(type, pos, state);
        // Keeps at least two slots, so there is always the processor slot plus one working slot;
        // asking for 1 gives 2 slots with the processor at index 1.
        int slots = Math.max(2, machineItemSlots);
        this.machineInventorySlots = slots;
        this.itemHandler = new ItemStacksResourceHandler(slots) {
            @Override
            protected void onContentsChanged(int slot, ItemStack previousContents) {
                setChanged();
            }
        };
        // Both the unfiltered external handler and the per-side handlers share the one
        // itemHandler, so they all see the same contents.
        this.externalItemHandler = new MachineExternalItemHandler(
                itemHandler, this::canExternalInsert, this::canExternalExtract);
        // Each side handler gets its direction and this machine, along with the same slot filters.
        for (Direction direction : Direction.values()) {
            ioItemBySide[direction.ordinal()] = new MachineIoSideItemHandler(
                    itemHandler, this::canExternalInsert, this::canExternalExtract, direction, this);
        }
    }

    /** Last slot index used for processors. */
    public int getProcessorSlotIndex() {
        return machineInventorySlots - 1;
    }

    protected boolean hasProcessorInserted() {
        return ProcessorTier.isProcessorStack(getStackInSlot(getProcessorSlotIndex()));
    }

    protected Optional<ProcessorTier> insertedProcessorTier() {
        return ProcessorTier.fromStack(getStackInSlot(getProcessorSlotIndex()));
    }

    protected int currentProcessorTierLevel() {
        // Gives 0 when the processor slot holds no valid processor.
        return insertedProcessorTier().map(ProcessorTier::level).orElse(0);
    }

    /** @return process speed multiplier; higher is faster */
    protected float processorProcessSpeedMultiplier() {
        // Gives 1.0 without a processor, which leaves the tier speed unchanged.
        return insertedProcessorTier().map(ProcessorTier::processSpeedMultiplier).orElse(1.0f);
    }

    protected float processorEnergyUseMultiplier() {
        return insertedProcessorTier().map(ProcessorTier::energyUseMultiplier).orElse(1.0f);
    }

    /**
     * Asks each neighbour for the energy capability on the face that touches this block. From each
     * one it pulls at most the free space, capped at 8000. The loop stops as soon as the buffer is
     * full.
     */
    protected void acceptExternalEnergy() {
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
                    dir.getOpposite());
            if (source == null) {
                continue;
            }
            try (Transaction tx = Transaction.openRoot()) {
                // The 8000 cap matches the buffer's per-call insert limit. For example, with 5000
                // free and a neighbour that gives 5000, space drops to 0 and the loop returns
                // before the next neighbour.
                int pull = Math.min(space, 8000);
                int extracted = source.extract(pull, tx);
                if (extracted <= 0) {
                    continue;
                }
                int inserted = energyStorage.insert(extracted, tx);
                // If the buffer did not take everything that was pulled, the transaction is left
                // uncommitted. Closing it then rolls back both the extract and the insert, so the
                // neighbour loses nothing.
                if (inserted != extracted) {
                    continue;
                }
                tx.commit();
                space -= inserted;
            }
        }
    }

    @Override
    public int energyConsumedThisTick() {
        return energyConsumedThisTick;
    }

    @Override
    public int energyConsumedLastTick() {
        return energyConsumedLastTick;
    }

    /** Server-side machine tick. */
    @Override
    public void serverTick() {
        // Ticked before the side check and before any early return, so deferred saving advances on
        // every call.
        energySave.tick();
        if (level == null || level.isClientSide()) {
            return;
        }

        // Item auto-transfer runs before the redstone and processor checks, so items keep moving
        // while processing is blocked.
        MachineIoAutoTransfer.tick(this, this, itemHandler);

        // The rollover happens before any early return, so a tick that consumes nothing reports 0
        // on the next tick.
        energyConsumedLastTick = energyConsumedThisTick;
        energyConsumedThisTick = 0;
        acceptExternalEnergy();

        // A redstone block leaves progress as it is, so processing resumes from the same point
        // once redstone allows it.
        if (!isRedstoneOperationAllowed(level, worldPosition)) {
            return;
        }

        // Removing the processor throws away any partial progress.
        if (!hasProcessorInserted()) {
            progress = 0;
            return;
        }

        int maxProgress = getMaxProgress();
        int energyCost = getEnergyCostPerTick();

        // Progress is reset unless the buffer holds at least one full tick's cost.
        if (!canProcess() || energyStorage.getAmountAsInt() < energyCost) {
            progress = 0;
            return;
        }

        if (!consumeEnergy(energyCost)) {
            progress = 0;
            return;
        }

        // With a maxProgress of 67, the recipe runs on the 67th powered tick in a row, and
        // progress starts again from 0.
        progress++;
        if (progress >= maxProgress) {
            progress = 0;
            processRecipe();
        }
        // Progress changed on this path, so the entity is marked for saving.
        setChanged();
    }

    /**
     * Divides the base time by the combined speed. For example, base 200 with tier speed 2.0 and
     * processor speed 1.5 gives ceil(200 / 3.0) = 67 ticks. The result is never below 1.
     */
    protected int getMaxProgress() {
        double speed = tier.speedMultiplier() * processorProcessSpeedMultiplier();
        return Math.max(1, (int) Math.ceil(getBaseProcessTime() / speed));
    }

    /**
     * Multiplies the base cost by both multipliers and rounds up. For example, base 10 × 1.5 ×
     * 1.25 = 18.75 becomes 19. The result is never below 1.
     */
    protected int getEnergyCostPerTick() {
        double cost = getBaseEnergyCost() * tier.energyCostMultiplier() * processorEnergyUseMultiplier();
        return Math.max(1, (int) Math.ceil(cost));
    }

    protected abstract int getBaseProcessTime();

    protected abstract int getBaseEnergyCost();

    protected abstract boolean canProcess();

    /**
     * The lamp is lit while redstone lets the machine run and an operation is in progress, or one
     * could start right now with enough energy for a tick.
     */
    protected boolean isLampLit() {
        // Uses the same checks as serverTick, so the lamp reflects whether the next tick could
        // advance.
        return isRedstoneOperationAllowed(level, worldPosition) && (progress > 0
                || (hasProcessorInserted() && canProcess() && energyStorage.getAmountAsInt() >= getEnergyCostPerTick()));
    }

    protected abstract void processRecipe();

    /**
     * Negative amounts are clamped to 0. A partial extraction still commits and returns true. Only
     * when nothing is extracted does it return false, leaving the transaction uncommitted.
     */
    protected boolean consumeEnergy(int amount) {
        try (Transaction tx = Transaction.openRoot()) {
            int extracted = energyStorage.extract(Math.max(0, amount), tx);
            if (extracted <= 0) {
                return false;
            }
            tx.commit();
            energyConsumedThisTick += extracted;
            return true;
        }
    }

    /**
     * Returns how many items went in. The transaction is committed only when that count is
     * positive; an empty stack returns 0 without opening one.
     */
    protected int insertItem(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        try (Transaction tx = Transaction.openRoot()) {
            int inserted = itemHandler.insert(slot, ItemResource.of(stack), stack.getCount(), tx);
            if (inserted > 0) {
                tx.commit();
            }
            return inserted;
        }
    }

    /**
     * Removes up to the stack's count of that exact item from the slot and returns the count
     * removed. It commits only when the count is positive.
     */
    protected int extractItem(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        try (Transaction tx = Transaction.openRoot()) {
            int extracted = itemHandler.extract(slot, ItemResource.of(stack), stack.getCount(), tx);
            if (extracted > 0) {
                tx.commit();
            }
            return extracted;
        }
    }

    protected ItemStack getStackInSlot(int slot) {
        // Builds a new stack from the slot's resource and amount.
        return itemHandler.getResource(slot).toStack(itemHandler.getAmountAsInt(slot));
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Called before the block is removed, so every slot is dropped into the world first.
        dropContents(level, pos);
    }

    /**
     * Runs only on the server. It covers every slot, including the processor slot.
     */
    public void dropContents(Level level, BlockPos pos) {
        if (level == null || level.isClientSide()) {
            return;
        }
        for (int i = 0; i < machineInventorySlots; i++) {
            ItemStack stack = getStackInSlot(i);
            if (stack.isEmpty()) {
                continue;
            }
            ItemStack drop = stack.copy();
            // The items are taken out of the handler first, and then the copy is dropped at the
            // block centre.
            extractItem(i, drop.copyWithCount(drop.getCount()));
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop);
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
     * A null side gets the filtered handler that ignores face settings. A closed face gets null,
     * so nothing is offered on that side.
     */
    @Nullable
    public ItemStacksResourceHandler getExternalItemHandler(@Nullable Direction side) {
        if (side == null) {
            return externalItemHandler;
        }
        if (!isIoItemFaceOpen(side)) {
            return null;
        }
        return ioItemBySide[side.ordinal()];
    }

    /**
     * Blocks external insertion into the processor slot and into any slot that subclasses mark as
     * extractable.
     */
    protected boolean canExternalInsert(int slot) {
        return slot != getProcessorSlotIndex() && !canExternalExtract(slot);
    }

    protected abstract boolean canExternalExtract(int slot);

    @Nullable
    public FluidStacksResourceHandler getFluidHandler() {
        return null;
    }

    /**
     * Hook for extra IO channels (e.g. fluids), appended after the item-slot channels.
     */
    protected void appendIoChannels(List<MachineIoChannel> channels) {
    }

    @Override
    public List<MachineIoChannel> ioChannels() {
        // Item-slot channels come first, then any subclass channels. The list is frozen, and if
        // the channel count differs, existing settings are copied into a config of the new size.
        if (ioChannels == null) {
            List<MachineIoChannel> built = new ArrayList<>(MachineIoChannels.fromItemSlots(
                    machineInventorySlots, getProcessorSlotIndex(),
                    this::canExternalInsert, this::canExternalExtract));
            appendIoChannels(built);
            ioChannels = List.copyOf(built);
            if (ioConfig.channelCount() != ioChannels.size()) {
                MachineIoConfig resized = new MachineIoConfig(ioChannels.size());
                resized.copyFrom(ioConfig);
                ioConfig = resized;
            }
        }
        return ioChannels;
    }

    @Override
    public MachineIoConfig ioConfig() {
        // Called first so the config is sized to the current channels before it is returned.
        ioChannels();
        return ioConfig;
    }

    @Override
    public void setIoFaceMode(Direction face, int channelIndex, MachineIoFaceMode mode) {
        ioConfig().set(face, channelIndex, mode);
        markIoChanged();
    }

    @Override
    public boolean isAutoInputEnabled() {
        return autoInput;
    }

    @Override
    public boolean isAutoOutputEnabled() {
        return autoOutput;
    }

    @Override
    public void setAutoInputEnabled(boolean enabled) {
        if (autoInput == enabled) {
            return;
        }
        autoInput = enabled;
        markIoChanged();
    }

    @Override
    public void setAutoOutputEnabled(boolean enabled) {
        if (autoOutput == enabled) {
            return;
        }
        autoOutput = enabled;
        markIoChanged();
    }

    @Override
    public MachineRedstoneMode redstoneMode() {
        return redstoneMode;
    }

    @Override
    public void setRedstoneMode(MachineRedstoneMode mode) {
        // A null mode is stored as IGNORED. Setting the current mode again returns early without a
        // block update.
        MachineRedstoneMode next = mode == null ? MachineRedstoneMode.IGNORED : mode;
        if (redstoneMode == next) {
            return;
        }
        redstoneMode = next;
        markIoChanged();
    }

    @Override
    public void markIoChanged() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            // UPDATE_CLIENTS sends the new state to clients. Capabilities are invalidated because the
            // per-side handlers depend on this config, and neighbours are told so that pipes
            // re-query.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            level.invalidateCapabilities(worldPosition);
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    @Override
    public ItemStacksResourceHandler getIoItemHandler(@Nullable Direction side) {
        return getExternalItemHandler(side);
    }

    @Override
    @Nullable
    public FluidStacksResourceHandler getIoFluidHandler(@Nullable Direction side) {
        FluidStacksResourceHandler tank = getFluidHandler();
        if (tank == null) {
            return null;
        }
        if (side == null) {
            return tank;
        }
        if (!isIoFluidFaceOpen(side)) {
            return null;
        }
        // A new side wrapper around the tank is built on each query.
        return new MachineIoSideFluidHandler(tank, side, this, 0, true, true);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Adds the IO settings to the base update tag, so clients learn the face modes and
        // redstone mode.
        CompoundTag tag = super.getUpdateTag(registries);
        writeIoConfigToTag(tag);
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the update tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(ValueInput input) {
        super.handleUpdateTag(input);
        // On the client, the incoming tag replaces the IO settings.
        loadIoConfig(input);
    }

    private void writeIoConfigToTag(CompoundTag tag) {
        MachineIoConfig config = ioConfig();
        tag.putInt("Io_Channels", config.channelCount());
        for (Direction face : Direction.values()) {
            for (int c = 0; c < config.channelCount(); c++) {
                MachineIoFaceMode mode = config.get(face, c);
                // Only modes other than AUTO are written, under keys of the form
                // "Io_<face>_<channel>" holding the mode ordinal. The channel count is written
                // too.
                if (mode != MachineIoFaceMode.AUTO) {
                    tag.putInt("Io_" + face.getSerializedName() + "_" + c, mode.ordinal());
                }
            }
        }
        tag.putBoolean("Io_AutoInput", autoInput);
        tag.putBoolean("Io_AutoOutput", autoOutput);
        tag.putInt("RedstoneMode", redstoneMode.ordinal());
    }

    private void loadIoConfig(ValueInput input) {
        // Clears the cache so the channel list is rebuilt before sizing.
        ioChannels = null;
        // Reads with the larger of the stored and current counts. For example, 6 stored channels
        // against 5 current ones loads all 6, then copies them into a config sized for 5.
        int expected = Math.max(input.getIntOr("Io_Channels", 0), ioChannels().size());
        MachineIoConfig loaded = new MachineIoConfig(expected);
        loaded.load(input, "Io_", expected);
        MachineIoConfig sized = new MachineIoConfig(ioChannels().size());
        sized.copyFrom(loaded);
        ioConfig = sized;
        // When a key is absent, auto input and auto output default to true and the redstone mode
        // to ordinal 0.
        autoInput = input.getBooleanOr("Io_AutoInput", true);
        autoOutput = input.getBooleanOr("Io_AutoOutput", true);
        redstoneMode = MachineRedstoneMode.fromOrdinal(input.getIntOr("RedstoneMode", 0));
    }

    public void setTier(int tierLevel) {
        // An unknown level is resolved by MachineTier.byLevel.
        tier = MachineTier.byLevel(tierLevel);
        setChanged();
    }

    public MachineTier getTier() {
        return tier;
    }

    public ContainerData getData() {
        return data;
    }

    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Nullable
    public abstract AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);

    @Override
    public void setRemoved() {
        // Flushed before super.setRemoved, while the entity is still attached.
        energySave.flush();
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("MachineTier", tier.level());
        output.putInt("Progress", progress);
        output.putInt("Energy", energyStorage.getAmountAsInt());
        for (int i = 0; i < machineInventorySlots; i++) {
            ItemStack s = getStackInSlot(i);
            if (!s.isEmpty()) {
                // Only non-empty slots are written, under "Item<index>", so a missing key on load
                // means an empty slot.
                output.store("Item" + i, ItemStack.CODEC, s);
            }
        }
        // The disk format is written by MachineIoConfig.save, unlike the hand-written keys in the
        // update tag.
        ioConfig().save(output, "Io_");
        output.putBoolean("Io_AutoInput", autoInput);
        output.putBoolean("Io_AutoOutput", autoOutput);
        output.putInt("RedstoneMode", redstoneMode.ordinal());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A save without a tier entry loads as tier level 1.
        tier = MachineTier.byLevel(input.getIntOr("MachineTier", 1));
        progress = input.getIntOr("Progress", 0);
        int energy = input.getIntOr("Energy", 0);

        for (int i = 0; i < machineInventorySlots; i++) {
            ItemStack s = input.read("Item" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY);
            if (!s.isEmpty()) {
                // Each stored stack is inserted through the handler in its own committed
                // transaction, which fires onContentsChanged.
                try (Transaction tx = Transaction.openRoot()) {
                    itemHandler.insert(i, ItemResource.of(s), s.getCount(), tx);
                    tx.commit();
                }
            }
        }

        // Stored energy above the current capacity is clamped down to it.
        energyStorage.set(Math.min(energy, ENERGY_CAPACITY));
        // Rebuilds the channel list so the loaded config is sized to this machine's current
        // channels.
        ioChannels = null;
        MachineIoConfig loaded = new MachineIoConfig(ioChannels().size());
        loaded.load(input, "Io_", ioChannels().size());
        ioConfig = loaded;
        autoInput = input.getBooleanOr("Io_AutoInput", true);
        autoOutput = input.getBooleanOr("Io_AutoOutput", true);
        redstoneMode = MachineRedstoneMode.fromOrdinal(input.getIntOr("RedstoneMode", 0));
    }
}
