/*
 * Runs a four-slot lithography machine that takes a mask in slot 0 and a substrate in slot 1, puts
 * results in slot 2 and reads a processor item in slot 3. It also holds a water tank and an energy
 * buffer. Each server tick it runs auto-transfer, pulls energy from neighbours, checks redstone,
 * finds a recipe and checks tier, output room, water and energy. It then spends one tick's water
 * and energy and advances progress until finishCraft swaps the inputs for the result. Menus read
 * progress, water and energy through a ContainerData, while block update tags carry face render
 * stacks and IO settings to clients. Slots, water, energy and IO state are saved and restored
 * through saveAdditional and loadAdditional.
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
import BraneFen.recipe.LithographyRecipe;
import BraneFen.recipe.LithographyRecipeInput;
import BraneFen.recipe.RecipeManagerAccess;
import BraneFen.recipe.SingleItemRecipeResults;
import BraneFen.registry.ModBlockEntities;
import BraneFen.registry.ModRecipes;
import BraneFen.registry.ModTags;
import BraneFen.world.block.LithographyMachineBlock;
import BraneFen.world.energy.DeferredBlockEntityDirty;
import BraneFen.world.menu.LithographyMachineMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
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
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public class LithographyMachineBlockEntity extends BlockEntity implements TickingBlockEntity, MenuProvider, MachineIoConfigurable {
	/**
	 * Energy changes mark this instead of calling setChanged directly; serverTick ticks it on
	 * every call, and setRemoved flushes it before the entity goes away.
	 */
	private final DeferredBlockEntityDirty energySave = new DeferredBlockEntityDirty(this);

	/**
	 * Matches the cap of 1 that the item handler's getCapacityAsLong gives slots 0 and 1.
	 */
	public static final int INPUT_SLOT_STACK_LIMIT = 1;
	/**
	 * Millibuckets; tryFillFromWaterBucket adds 1000 at a time, so an empty tank takes 16 buckets.
	 */
	public static final int WATER_CAPACITY = 16_000;
	public static final int ENERGY_CAPACITY = 200_000;
	/**
	 * acceptExternalEnergy also uses ENERGY_MAX_EXTRACT to cap each neighbour's pull, so each
	 * neighbour gives at most 8000 per tick.
	 */
	public static final int ENERGY_MAX_INSERT = 8_000;
	public static final int ENERGY_MAX_EXTRACT = 8_000;

	/**
	 * Client-side face stacks, filled from update tags by applyClientRenderSync; after a sync, at
	 * most one of InputB and Output is non-empty, because writeRenderSyncTags writes only one of
	 * their keys.
	 */
	private ItemStack clientRenderInputA = ItemStack.EMPTY;
	private ItemStack clientRenderInputB = ItemStack.EMPTY;
	private ItemStack clientRenderOutput = ItemStack.EMPTY;
	/** 在 finishCraft 中压住逐槽同步，避免多次 notifyClientSync。 */
	private boolean deferRenderSync;

	/**
	 * Slot 0 holds the mask, slot 1 the substrate, slot 2 the output, and slot 3 the processor
	 * that sets tier, speed and energy use.
	 */
	private final ItemStacksResourceHandler itemHandler = new ItemStacksResourceHandler(4) {
		@Override
		protected void onContentsChanged(int slot, ItemStack previousContents) {
			setChanged();
			// Slot 3 is never drawn on a face, so only slots 0 to 2 trigger a render resync.
			if ((slot == 0 || slot == 1 || slot == 2) && !deferRenderSync) {
				syncRenderToClient();
			}
		}

		@Override
		public boolean isValid(int slot, ItemResource resource) {
			// An empty resource falls through to the default check, so clearing the slot is never
			// refused here.
			if (slot == 0 && !resource.isEmpty() && !resource.is(ModTags.PROCESSOR_MASKS)) {
				return false;
			}
			// Input B: substrate only. Requires a mask in slot 0 and never accepts processor masks.
			if (slot == 1 && !resource.isEmpty()) {
				if (getAmountAsInt(0) <= 0 || resource.is(ModTags.PROCESSOR_MASKS)) {
					return false;
				}
			}
			return super.isValid(slot, resource);
		}

		/** Mask / substrate: at most one item per slot. */
		@Override
		public long getCapacityAsLong(int index, ItemResource resource) {
			// Both input slots report a capacity of 1 for any item, whatever its own stack size.
			if ((index == 0 || index == 1) && !resource.isEmpty()) {
				return 1L;
			}
			return super.getCapacityAsLong(index, resource);
		}

		/** Input B never takes masks, and takes nothing until slot 0 holds a mask. */
		@Override
		public int insert(int slot, ItemResource resource, int amount, TransactionContext tx) {
			// Insert repeats the slot 1 rules because a caller may insert without asking isValid
			// first; loadAdditional bypasses both through set.
			if (slot == 1) {
				if (getAmountAsInt(0) <= 0) {
					return 0;
				}
				if (!resource.isEmpty() && resource.is(ModTags.PROCESSOR_MASKS)) {
					return 0;
				}
			}
			return super.insert(slot, resource, amount, tx);
		}
	};

	/**
	 * Slots 0 and 1 are inputs and slot 2 is the output here; slot 3 matches neither predicate.
	 * This handler is what a null side gets.
	 */
	private final MachineExternalItemHandler externalItemHandler =
			new MachineExternalItemHandler(itemHandler, slot -> slot == 0 || slot == 1, slot -> slot == 2);
	/**
	 * The IO state takes its channel list from buildIoChannels, and it also holds the face modes,
	 * the auto input and output flags and the redstone mode.
	 */
	private final MachineIoState ioState = new MachineIoState(this::buildIoChannels);
	/**
	 * Indexed by Direction.ordinal and filled once in the constructor, so each face reuses one
	 * wrapper.
	 */
	private final MachineIoSideItemHandler[] ioItemBySide = new MachineIoSideItemHandler[Direction.values().length];

	/** Water tank: only water may be inserted. */
	private final FluidStacksResourceHandler fluidTank =
			new FluidStacksResourceHandler(1, WATER_CAPACITY) {
				@Override
				public int insert(int slot, FluidResource resource, int amount, TransactionContext tx) {
					if (resource.isEmpty() || !Fluids.WATER.isSame(resource.getFluid()))
						return 0;
					return super.insert(slot, resource, amount, tx);
				}

				@Override
				protected void onContentsChanged(int slot, FluidStack previousContents) {
					setChanged();
					notifyFluidSync();
				}
			};
	/**
	 * External view for pipes: reads and inserts go straight to fluidTank slot 0, so its own
	 * storage holds nothing. Extraction always returns 0, so neighbours can fill the tank but
	 * never drain it.
	 */
	private final FluidStacksResourceHandler externalFluidAccess =
			new FluidStacksResourceHandler(1, WATER_CAPACITY) {
				@Override
				public int size() {
					return 1;
				}

				@Override
				public FluidResource getResource(int slot) {
					return fluidTank.getResource(0);
				}

				@Override
				public long getAmountAsLong(int index) {
					return fluidTank.getAmountAsLong(0);
				}

				@Override
				public long getCapacityAsLong(int index, FluidResource resource) {
					// A non-water resource reports zero capacity, so a caller that checks capacity
					// first offers nothing.
					if (resource.isEmpty() || !Fluids.WATER.isSame(resource.getFluid())) {
						return 0;
					}
					return fluidTank.getCapacityAsLong(0, resource);
				}

				@Override
				public int insert(int slot, FluidResource resource, int amount, TransactionContext tx) {
					if (resource.isEmpty() || !Fluids.WATER.isSame(resource.getFluid())) {
						return 0;
					}
					return fluidTank.insert(0, resource, amount, tx);
				}

				@Override
				public int extract(int slot, FluidResource resource, int amount, TransactionContext tx) {
					return 0;
				}
			};
	private final SimpleEnergyHandler energyStorage =
			new SimpleEnergyHandler(ENERGY_CAPACITY, ENERGY_MAX_INSERT, ENERGY_MAX_EXTRACT) {
				// Only a real change in stored energy marks the save, so a zero-amount insert or
				// extract does no work.
				protected void onEnergyChanged(int previousAmount) {
					if (previousAmount != getAmountAsInt()) {
						energySave.markDirty();
					}
				}
			};

	/**
	 * Ticks done on the current recipe. Every failed check in serverTick sets it to 0, except the
	 * redstone check, which leaves it as it is.
	 */
	private int progress;
	/**
	 * Ticks the current recipe needs after processor scaling; kept at least 1 wherever it is
	 * loaded or reported.
	 */
	private int maxProgressSynced = 1;
	/**
	 * Client copies of water and energy, written by the menu's data sync through dataAccess.set;
	 * syncedWater also comes from the SyncWater update tag.
	 */
	private int syncedWater;
	private int syncedEnergy;

	/** Last face-A / face-B item signature pushed to client (dedup sync). */
	private ItemStack lastSyncedFaceA = ItemStack.EMPTY;
	private ItemStack lastSyncedFaceB = ItemStack.EMPTY;

	/**
	 * Index map for the menu: 0 progress, 1 max progress, 2 water, 3 water capacity, 4 energy, 5
	 * energy capacity. Indices 3 and 5 are constants, so set ignores them.
	 */
	private final ContainerData dataAccess = new ContainerData() {
		@Override
		public int get(int index) {
			// With no level or on the client the live handlers are not the source of truth, so
			// water and energy come from the synced fields.
			boolean client = level == null || level.isClientSide();
			return switch (index) {
				case 0 -> progress;
				// Clamped to at least 1 even if a sync delivered 0.
				case 1 -> Math.max(1, maxProgressSynced);
				case 2 -> client ? syncedWater : fluidTank.getAmountAsInt(0);
				case 3 -> WATER_CAPACITY;
				case 4 -> client ? syncedEnergy : energyStorage.getAmountAsInt();
				case 5 -> ENERGY_CAPACITY;
				default -> 0;
			};
		}

		@Override
		public void set(int index, int value) {
			switch (index) {
				case 0 -> progress = value;
				case 1 -> maxProgressSynced = value;
				case 2 -> syncedWater = value;
				case 4 -> syncedEnergy = value;
			}
		}

		@Override
		public int getCount() {
			return 6;
		}
	};

	public LithographyMachineBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.LITHOGRAPHY_MACHINE.get(), pos, state);
		for (Direction side : Direction.values()) {
			ioItemBySide[side.ordinal()] = new MachineIoSideItemHandler(
					itemHandler,
					slot -> slot == 0 || slot == 1,
					slot -> slot == 2,
					side,
					this);
		}
	}

	/**
	 * Returns the tier level of the processor in slot 3, or 0 when ProcessorTier does not
	 * recognise the stack, so recipes with a positive minimum tier then cannot run.
	 */
	public int effectiveLithographyTierLevel() {
		return ProcessorTier.fromStack(getStackInSlot(3))
				.map(ProcessorTier::level)
				.orElse(0);
	}

	public int machineSlotCount() {
		return 4;
	}

	public int getProcessorSlotIndex() {
		return 3;
	}

	/**
	 * Item channels come first, built from the four slots with slot 3 as the processor, 0 and 1 as
	 * inputs and 2 as output. The water input channel, mapped to tank 0, is appended after them.
	 */
	private List<MachineIoChannel> buildIoChannels() {
		List<MachineIoChannel> channels = new ArrayList<>(MachineIoChannels.fromItemSlots(
				machineSlotCount(),
				getProcessorSlotIndex(),
				slot -> slot == 0 || slot == 1,
				slot -> slot == 2));
		channels.add(MachineIoChannels.fluidIn("water", 0));
		return channels;
	}

	@Override
	public List<MachineIoChannel> ioChannels() {
		return ioState.channels();
	}

	@Override
	public MachineIoConfig ioConfig() {
		return ioState.config();
	}

	@Override
	public void setIoFaceMode(Direction face, int channelIndex, MachineIoFaceMode mode) {
		// Every IO setter ends in markIoChanged, so clients and neighbours see the new face layout
		// at once.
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
		// Returning early when nothing changes avoids a block update, a capability invalidation
		// and a neighbour update.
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
		// A null mode is stored as IGNORED, so redstoneMode never returns null from this setter.
		MachineRedstoneMode next = mode == null ? MachineRedstoneMode.IGNORED : mode;
		if (ioState.redstoneMode() == next) {
			return;
		}
		ioState.setRedstoneMode(next);
		markIoChanged();
	}

	/**
	 * Sends a client update that carries the IO state through getUpdateTag, then invalidates
	 * capabilities, because a face that closes must start returning null handlers, and finally
	 * notifies neighbours. Runs on the server only.
	 */
	@Override
	public void markIoChanged() {
		setChanged();
		if (level != null && !level.isClientSide()) {
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
			level.invalidateCapabilities(worldPosition);
			level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
		}
	}

	@Override
	@Nullable
	public net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler getIoItemHandler(@Nullable Direction side) {
		return getExternalItemHandler(side);
	}

	@Override
	@Nullable
	public net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler getIoFluidHandler(@Nullable Direction side) {
		// A closed face gets no fluid handler at all; a null side skips the face check and gets
		// the raw external view.
		if (side != null && !isIoFluidFaceOpen(side)) {
			return null;
		}
		if (side == null) {
			return externalFluidAccess;
		}
		return new MachineIoSideFluidHandler(externalFluidAccess, side, this, 0, true, false);
	}

	/**
	 * Gate order: redstone, then recipe, lithography tier, catalyst tier, output room, water, and
	 * energy. Energy is spent before water, and the finally block updates the lit state after
	 * every early return. energySave.tick runs before the client check, so it runs on both sides.
	 */
	@Override
	public void serverTick() {
		energySave.tick();
		if (level == null || level.isClientSide())
			return;
		// Auto-transfer runs before the redstone check, so items still move while the machine is
		// held off.
		MachineIoAutoTransfer.tick(this, this, itemHandler);
		try {
			acceptExternalEnergy();
			// Redstone blocking only pauses the machine: progress is not reset here, unlike every
			// later failed check.
			if (!isRedstoneOperationAllowed(level, worldPosition)) {
				setChanged();
				syncRenderToClient();
				return;
			}

			Optional<LithographyRecipe> recipeOpt = findRecipe();
			if (recipeOpt.isEmpty()) {
				progress = 0;
				maxProgressSynced = 1;
				setChanged();
				syncRenderToClient();
				return;
			}
			LithographyRecipe recipe = recipeOpt.get();

			if (effectiveLithographyTierLevel() < recipe.minimumLithographyTier()) {
				progress = 0;
				// maxProgressSynced is still set to the scaled length, so the menu shows the
				// expected duration while the machine waits.
				maxProgressSynced = Math.max(1, scaledProcessTicks(recipe));
				setChanged();
				syncRenderToClient();
				return;
			}

			if (recipe.minimumCatalystProcessorTier() > 0) {
				if (!catalystSatisfies(recipe)) {
					progress = 0;
					maxProgressSynced = Math.max(1, scaledProcessTicks(recipe));
					setChanged();
					syncRenderToClient();
					return;
				}
			}

			ItemStack out = getStackInSlot(2);
			ItemStack result = SingleItemRecipeResults.stackFromTemplate(recipe.resultTemplate());
			if (!canAcceptOutput(out, result)) {
				progress = 0;
				maxProgressSynced = Math.max(1, scaledProcessTicks(recipe));
				setChanged();
				syncRenderToClient();
				return;
			}

			int waterNeed = recipe.waterPerTick();
			// Only one tick's worth of water has to be present. A recipe with 5 per tick needs at
			// least 5 mB, and it drains 5 on each tick it runs.
			if (waterNeed > 0) {
				FluidStack w = fluidTank.getResource(0).toStack(fluidTank.getAmountAsInt(0));
				if (w.getFluid() != Fluids.WATER || w.getAmount() < waterNeed) {
					progress = 0;
					maxProgressSynced = Math.max(1, scaledProcessTicks(recipe));
					setChanged();
					syncRenderToClient();
					return;
				}
			}

			int energyNeed = scaledEnergyPerTick(recipe);
			if (energyStorage.getAmountAsInt() < energyNeed) {
				progress = 0;
				maxProgressSynced = Math.max(1, scaledProcessTicks(recipe));
				setChanged();
				syncRenderToClient();
				return;
			}

			// Set before spending energy, so a change of processor between ticks shortens or
			// lengthens the run while it is in progress.
			maxProgressSynced = scaledProcessTicks(recipe);
			// If the buffer hands over less than the full amount, the transaction is not committed
			// and nothing is taken. Progress then restarts from 0.
			if (!consumeEnergy(energyNeed)) {
				progress = 0;
				setChanged();
				syncRenderToClient();
				return;
			}

			// The earlier water check in this tick already found enough, so this extract is
			// expected to take the full amount.
			if (waterNeed > 0) {
				try (Transaction tx = Transaction.openRoot()) {
					fluidTank.extract(0, FluidResource.of(Fluids.WATER), waterNeed, tx);
					tx.commit();
				}
			}

			// With 100 processing ticks and a speed multiplier of 2.0, maxProgressSynced is 50, so
			// the craft finishes on the 50th successful tick.
			progress++;
			setChanged();

			if (progress >= maxProgressSynced) {
				// Progress resets before finishCraft, so if the craft aborts on a recount, the
				// cycle restarts instead of retrying every tick.
				progress = 0;
				finishCraft(recipe);
			}
		} finally {
			updateLitState();
		}
	}

	/**
	 * The machine is lit only while redstone allows work and either a cycle has progress or every
	 * processing check would pass now.
	 */
	private void updateLitState() {
		if (level == null || level.isClientSide())
			return;
		BlockState state = getBlockState();
		if (!state.hasProperty(LithographyMachineBlock.LIT))
			return;
		boolean lit = isRedstoneOperationAllowed(level, worldPosition) && (progress > 0 || isReadyToProcess());
		// UPDATE_ALL notifies neighbours and sends the change to clients; the block is rewritten only
		// when LIT actually changes.
		if (state.getValue(LithographyMachineBlock.LIT) != lit)
			level.setBlock(worldPosition, state.setValue(LithographyMachineBlock.LIT, lit), Block.UPDATE_ALL);
	}

	/**
	 * Repeats serverTick's checks without consuming anything; updateLitState uses it to light the
	 * block before the first progress tick.
	 */
	private boolean isReadyToProcess() {
		Optional<LithographyRecipe> recipeOpt = findRecipe();
		if (recipeOpt.isEmpty())
			return false;
		LithographyRecipe recipe = recipeOpt.get();
		if (effectiveLithographyTierLevel() < recipe.minimumLithographyTier())
			return false;
		if (recipe.minimumCatalystProcessorTier() > 0 && !catalystSatisfies(recipe))
			return false;
		ItemStack result = SingleItemRecipeResults.stackFromTemplate(recipe.resultTemplate());
		if (!canAcceptOutput(getStackInSlot(2), result))
			return false;
		int waterNeed = recipe.waterPerTick();
		if (waterNeed > 0) {
			FluidStack w = fluidTank.getResource(0).toStack(fluidTank.getAmountAsInt(0));
			if (w.getFluid() != Fluids.WATER || w.getAmount() < waterNeed)
				return false;
		}
		return energyStorage.getAmountAsInt() >= scaledEnergyPerTick(recipe);
	}

	/**
	 * Counts and output room are checked again, so nothing is removed unless the result fits.
	 * deferRenderSync holds back the three per-slot syncs, and the cleared lastSynced copies then
	 * force exactly one broadcast of the final faces.
	 */
	private void finishCraft(LithographyRecipe recipe) {
		if (level == null)
			return;
		ItemStack substrate = getStackInSlot(1);
		ItemStack mask = getStackInSlot(0);
		if (substrate.isEmpty() || substrate.getCount() < recipe.ingredientBCount())
			return;
		if (mask.isEmpty() || mask.getCount() < recipe.ingredientACount())
			return;
		ItemStack result = SingleItemRecipeResults.stackFromTemplate(recipe.resultTemplate()).copy();
		if (result.isEmpty() || !canAcceptOutput(getStackInSlot(2), result))
			return;
		deferRenderSync = true;
		try {
			extractItem(0, recipe.ingredientACount());
			extractItem(1, recipe.ingredientBCount());
			insertOrMerge(2, result);
		} finally {
			deferRenderSync = false;
		}
		lastSyncedFaceA = ItemStack.EMPTY;
		lastSyncedFaceB = ItemStack.EMPTY;
		syncRenderToClient();
		if (level instanceof ServerLevel sl)
			sl.playSound(null, worldPosition, SoundEvents.SMITHING_TABLE_USE, SoundSource.BLOCKS, 0.2f, 1.1f);
	}

	/**
	 * The inserted amount is not checked; callers confirm room with canAcceptOutput first.
	 */
	private void insertOrMerge(int slot, ItemStack stack) {
		if (stack.isEmpty())
			return;
		try (Transaction tx = Transaction.openRoot()) {
			itemHandler.insert(slot, ItemResource.of(stack), stack.getCount(), tx);
			tx.commit();
		}
	}

	/**
	 * Clamps the request to what the slot holds, so asking for 5 from a stack of 1 extracts 1. An
	 * empty slot or a count of 0 or less does nothing.
	 */
	private void extractItem(int slot, int count) {
		ItemStack s = getStackInSlot(slot);
		if (s.isEmpty() || count <= 0)
			return;
		try (Transaction tx = Transaction.openRoot()) {
			itemHandler.extract(slot, ItemResource.of(s), Math.min(count, s.getCount()), tx);
			tx.commit();
		}
	}

	/**
	 * An empty slot accepts any non-empty result. A slot of 60 accepts 4 more of the same item
	 * with the same components up to a max of 64, but refuses 8, since 68 is over 64.
	 */
	private boolean canAcceptOutput(ItemStack current, ItemStack produced) {
		if (produced.isEmpty())
			return false;
		if (!current.isEmpty()) {
			if (!ItemStack.isSameItemSameComponents(current, produced))
				return false;
			return current.getCount() + produced.getCount() <= produced.getMaxStackSize();
		}
		return true;
	}

	private Optional<LithographyRecipe> findRecipe() {
		return findRecipeHolder().map(RecipeHolder::value);
	}

	/**
	 * Builds the input from slots 0 and 1 and asks the recipe manager first. If that finds
	 * nothing, it scans every recipe of the lithography type and returns the first whose matches
	 * accepts the input. With no level or no recipe manager it returns empty.
	 */
	private Optional<RecipeHolder<LithographyRecipe>> findRecipeHolder() {
		if (level == null)
			return Optional.empty();
		RecipeManager rm = RecipeManagerAccess.forLevel(level);
		if (rm == null)
			return Optional.empty();
		LithographyRecipeInput input = new LithographyRecipeInput(getStackInSlot(0), getStackInSlot(1));
		RecipeType<LithographyRecipe> type = ModRecipes.LITHOGRAPHY_TYPE.get();
		Optional<RecipeHolder<LithographyRecipe>> fromGetter = rm.getRecipeFor(type, input, level);
		if (fromGetter.isPresent())
			return fromGetter;
		// getRecipeFor 无结果时，按类型再扫一遍作兜底。
		for (RecipeHolder<LithographyRecipe> holder : rm.recipeMap().byType(type)) {
			if (holder.value().matches(input, level))
				return Optional.of(holder);
		}
		return Optional.empty();
	}

	/**
	 * Needs a processor in slot 3 whose tier satisfies the recipe's catalyst minimum; a minimum of
	 * 0 or less always passes.
	 */
	private boolean catalystSatisfies(LithographyRecipe recipe) {
		int min = recipe.minimumCatalystProcessorTier();
		if (min <= 0)
			return true;
		return ProcessorTier.fromStack(getStackInSlot(3))
				.filter(t -> t.satisfiesMinimum(min))
				.isPresent();
	}

	/**
	 * Divides and rounds up, with a floor of 1. For example, 100 ticks at speed 1.5 gives
	 * ceil(66.67) = 67, and with no processor the speed is 1.0.
	 */
	private int scaledProcessTicks(LithographyRecipe recipe) {
		double speed = processorProcessSpeedMultiplier();
		return Math.max(1, (int) Math.ceil(recipe.processingTicks() / speed));
	}

	private float processorProcessSpeedMultiplier() {
		return ProcessorTier.fromStack(getStackInSlot(3))
				.map(ProcessorTier::processSpeedMultiplier)
				.orElse(1.0f);
	}

	/**
	 * Multiplies and rounds up, with a floor of 1. 50 per tick at a 0.8 multiplier costs 40, and a
	 * recipe listing 0 still costs 1 per tick.
	 */
	private int scaledEnergyPerTick(LithographyRecipe recipe) {
		double energyUseMult = ProcessorTier.fromStack(getStackInSlot(3))
				.map(ProcessorTier::energyUseMultiplier)
				.orElse(1.0f);
		return Math.max(1, (int) Math.ceil(recipe.energyPerTick() * energyUseMult));
	}

	private boolean consumeEnergy(int amount) {
		if (amount <= 0)
			return true;
		try (Transaction tx = Transaction.openRoot()) {
			int extracted = energyStorage.extract(amount, tx);
			if (extracted < amount)
				return false;
			tx.commit();
			return true;
		}
	}

	/**
	 * Checks the six neighbours in Direction order, asking each for energy on the side that faces
	 * this block. Each pull is min(space, 8000) in its own transaction, committed only when
	 * everything extracted also fits. With 10000 free, the first source can give 8000 and the next
	 * is capped at 2000.
	 */
	private void acceptExternalEnergy() {
		if (level == null)
			return;
		int space = energyStorage.getCapacityAsInt() - energyStorage.getAmountAsInt();
		if (space <= 0)
			return;
		for (Direction dir : Direction.values()) {
			if (space <= 0)
				return;
			EnergyHandler source = level.getCapability(Capabilities.Energy.BLOCK, worldPosition.relative(dir), dir.getOpposite());
			if (source == null)
				continue;
			try (Transaction tx = Transaction.openRoot()) {
				int pull = Math.min(space, ENERGY_MAX_EXTRACT);
				int extracted = source.extract(pull, tx);
				if (extracted <= 0)
					continue;
				int inserted = energyStorage.insert(extracted, tx);
				// Continuing without commit closes the transaction and rolls back both the extract
				// and the insert.
				if (inserted != extracted)
					continue;
				tx.commit();
				space -= inserted;
			}
		}
	}

	/**
	 * 用水桶右键向水箱加入 1000mB 水。
	 */
	public boolean tryFillFromWaterBucket(Player player, InteractionHand hand) {
		// Server only. It needs a water bucket in hand and at least 1000 mB of free space, so a
		// tank at 15500 refuses the bucket instead of filling it partly.
		if (level == null || level.isClientSide())
			return false;
		ItemStack stack = player.getItemInHand(hand);
		if (!stack.is(Items.WATER_BUCKET))
			return false;
		int space = WATER_CAPACITY - fluidTank.getAmountAsInt(0);
		if (space < 1000)
			return false;
		try (Transaction tx = Transaction.openRoot()) {
			if (fluidTank.insert(0, FluidResource.of(Fluids.WATER), 1000, tx) != 1000)
				return false;
			tx.commit();
		}
		// Creative players keep the water bucket. Otherwise one bucket is used up, and the empty
		// bucket replaces it, goes to the inventory, or is dropped when the inventory is full.
		if (!player.getAbilities().instabuild) {
			ItemStack bucket = new ItemStack(Items.BUCKET);
			stack.shrink(1);
			if (stack.isEmpty())
				player.setItemInHand(hand, bucket);
			else if (!player.getInventory().add(bucket))
				player.drop(bucket, false, Prediction.SERVER_ONLY);
		}
		setChanged();
		level.playSound(null, worldPosition, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0f, 1.0f);
		return true;
	}

	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		dropContents(level, pos);
	}

	/**
	 * Each of the four slots is copied, emptied through extractItem, then dropped at the block
	 * centre. Water and energy are not dropped.
	 */
	public void dropContents(Level level, BlockPos pos) {
		if (level == null || level.isClientSide())
			return;
		for (int i = 0; i < 4; i++) {
			ItemStack stack = getStackInSlot(i);
			if (!stack.isEmpty()) {
				ItemStack drop = stack.copy();
				extractItem(i, drop.getCount());
				Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop);
			}
		}
	}

	/**
	 * Builds a new stack from the slot's resource and amount on each call; changing it does not
	 * change the slot.
	 */
	private ItemStack getStackInSlot(int slot) {
		return itemHandler.getResource(slot).toStack(itemHandler.getAmountAsInt(slot));
	}

	/** Slot preview for rendering; client uses synced stacks, server uses live inventory. */
	public ItemStack getRenderStackForDisplay(int slot) {
		if (level == null || !level.isClientSide()) {
			return computeFaceDisplayStack(slot);
		}
		return switch (slot) {
			case 0 -> clientRenderInputA;
			case 1 -> !clientRenderInputB.isEmpty() ? clientRenderInputB : clientRenderOutput;
			default -> ItemStack.EMPTY;
		};
	}

	private ItemStack computeFaceDisplayStack(int slot) {
		return switch (slot) {
			case 0 -> getStackInSlot(0);
			case 1 -> computeFaceBDisplayStack();
			default -> ItemStack.EMPTY;
		};
	}

	/** Shows the substrate, or the pending output while face B holds no substrate. */
	private ItemStack computeFaceBDisplayStack() {
		ItemStack substrate = getStackInSlot(1);
		if (!substrate.isEmpty()) {
			return substrate;
		}
		return getStackInSlot(2);
	}

	/**
	 * Sorts face B into InputB when it is the substrate and into Output otherwise, the same split
	 * writeRenderSyncTags writes to the tags.
	 */
	private void refreshClientRenderStacks() {
		clientRenderInputA = getStackInSlot(0);
		ItemStack faceB = computeFaceBDisplayStack();
		ItemStack substrate = getStackInSlot(1);
		if (!substrate.isEmpty() && ItemStack.isSameItemSameComponents(substrate, faceB)) {
			clientRenderInputB = substrate;
			clientRenderOutput = ItemStack.EMPTY;
		} else {
			clientRenderInputB = ItemStack.EMPTY;
			clientRenderOutput = faceB;
		}
	}

	/**
	 * Server only. Nothing is sent when both face stacks still match the last ones pushed, so most
	 * calls from serverTick send no packet.
	 */
	private void syncRenderToClient() {
		if (level == null || level.isClientSide()) {
			return;
		}
		ItemStack faceA = getStackInSlot(0);
		ItemStack faceB = computeFaceBDisplayStack();
		if (ItemStack.matches(lastSyncedFaceA, faceA) && ItemStack.matches(lastSyncedFaceB, faceB)) {
			return;
		}
		lastSyncedFaceA = faceA.copy();
		lastSyncedFaceB = faceB.copy();
		refreshClientRenderStacks();
		notifyClientSync();
	}

	private void notifyClientSync() {
		setChanged();
		broadcastBlockEntityUpdate();
	}

	/**
	 * Also records the level in syncedWater on the server, although dataAccess reads the live tank
	 * there.
	 */
	private void notifyFluidSync() {
		if (level == null || level.isClientSide())
			return;
		syncedWater = fluidTank.getAmountAsInt(0);
		setChanged();
		broadcastBlockEntityUpdate();
	}

	/**
	 * Server only. It sends the block update to clients and also marks the position changed in the
	 * chunk source.
	 */
	private void broadcastBlockEntityUpdate() {
		if (level == null || level.isClientSide()) {
			return;
		}
		// UPDATE_CLIENTS sends the block update to clients without notifying neighbours.
		level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		if (level instanceof ServerLevel serverLevel) {
			serverLevel.getChunkSource().blockChanged(worldPosition);
		}
	}

	/**
	 * Carries render stacks, water, progress, max progress and IO state. Energy is not included;
	 * clients get it through dataAccess index 4.
	 */
	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		writeRenderSyncTags(tag, registries);
		tag.putInt("SyncWater", fluidTank.getAmountAsInt(0));
		tag.putInt("Progress", progress);
		tag.putInt("MaxProg", maxProgressSynced);
		ioState.writeUpdateTag(tag);
		return tag;
	}

	private void writeRenderSyncTags(CompoundTag tag, HolderLookup.Provider registries) {
		putRenderStackTag(tag, registries, getStackInSlot(0), "RenderInA");
		ItemStack faceB = computeFaceBDisplayStack();
		ItemStack substrate = getStackInSlot(1);
		if (!substrate.isEmpty() && ItemStack.isSameItemSameComponents(substrate, faceB)) {
			putRenderStackTag(tag, registries, substrate, "RenderInB");
			tag.remove("RenderOut");
		} else {
			tag.remove("RenderInB");
			putRenderStackTag(tag, registries, faceB, "RenderOut");
		}
	}

	/**
	 * Registry-aware ops are needed to encode items whose components refer to registry entries; an
	 * encoding failure throws instead of writing a partial tag. An empty stack removes the key.
	 */
	private static void putRenderStackTag(CompoundTag tag, HolderLookup.Provider registries, ItemStack stack, String key) {
		RegistryOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, registries);
		if (!stack.isEmpty()) {
			tag.put(key, ItemStack.CODEC.encodeStart(ops, stack).getOrThrow());
		} else {
			tag.remove(key);
		}
	}

	/**
	 * The initial chunk tag and later data packets go through the same two loaders, so both paths
	 * restore identical client state.
	 */
	@Override
	public void handleUpdateTag(net.minecraft.world.level.storage.ValueInput input) {
		ioState.loadUpdate(input);
		applyClientRenderSync(input);
	}

	@Override
	@Nullable
	public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
		return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public void onDataPacket(
			net.minecraft.network.Connection connection,
			net.minecraft.world.level.storage.ValueInput input) {
		ioState.loadUpdate(input);
		applyClientRenderSync(input);
	}

	/**
	 * A missing stack key reads as EMPTY, which clears that face. Missing integer keys keep the
	 * current value, and max progress is clamped to at least 1.
	 */
	private void applyClientRenderSync(net.minecraft.world.level.storage.ValueInput input) {
		clientRenderInputA = readRenderStackTag(input, "RenderInA");
		clientRenderInputB = readRenderStackTag(input, "RenderInB");
		clientRenderOutput = readRenderStackTag(input, "RenderOut");
		syncedWater = input.getIntOr("SyncWater", syncedWater);
		progress = input.getIntOr("Progress", progress);
		maxProgressSynced = Math.max(1, input.getIntOr("MaxProg", maxProgressSynced));
		if (level != null && level.isClientSide()) {
			setChanged();
		}
	}

	private static ItemStack readRenderStackTag(net.minecraft.world.level.storage.ValueInput input, String key) {
		return input.read(key, ItemStack.CODEC).orElse(ItemStack.EMPTY);
	}

	/**
	 * Flushes pending energy saves before removal so the last energy change is not lost.
	 */
	@Override
	public void setRemoved() {
		energySave.flush();
		super.setRemoved();
	}

	/**
	 * Only non-empty slots are written, under Item0 to Item3, and water only when present;
	 * loadAdditional reads the same keys.
	 */
	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt("Progress", progress);
		output.putInt("MaxProg", maxProgressSynced);
		output.putInt("Energy", energyStorage.getAmountAsInt());
		for (int i = 0; i < 4; i++) {
			ItemStack s = getStackInSlot(i);
			if (!s.isEmpty())
				output.store("Item" + i, ItemStack.CODEC, s);
		}
		FluidStack fs = fluidTank.getResource(0).toStack(fluidTank.getAmountAsInt(0));
		if (!fs.isEmpty())
			output.store("Water", FluidStack.CODEC, fs);
		ioState.save(output);
	}

	@Override
	protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
		super.loadAdditional(input);
		progress = input.getIntOr("Progress", 0);
		maxProgressSynced = Math.max(1, input.getIntOr("MaxProg", 1));
		// The saved amount is applied after the slots and the tank, clamped to ENERGY_CAPACITY, so
		// a larger stored value loads as 200000.
		int energy = input.getIntOr("Energy", 0);
		// Slots are put back as they were saved, not through the handler's insert, which refuses
		// slot 1 while slot 0 is empty: a substrate left after its mask was taken out stays.
		for (int i = 0; i < 4; i++) {
			ItemStack s = input.read("Item" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY);
			if (!s.isEmpty()) {
				itemHandler.set(i, ItemResource.of(s), s.getCount());
			}
		}
		FluidStack fs = input.read("Water", FluidStack.CODEC).orElse(FluidStack.EMPTY);
		if (!fs.isEmpty()) {
			try (Transaction tx = Transaction.openRoot()) {
				fluidTank.insert(0, FluidResource.of(fs.getFluid()), fs.getAmount(), tx);
				tx.commit();
			}
		}
		energyStorage.set(Math.min(energy, ENERGY_CAPACITY));
		// On the client the face stacks are rebuilt from the loaded slots. On the server the
		// cleared copies force one sync of the loaded faces.
		if (level != null && level.isClientSide()) {
			refreshClientRenderStacks();
		} else if (level != null && !level.isClientSide()) {
			lastSyncedFaceA = ItemStack.EMPTY;
			lastSyncedFaceB = ItemStack.EMPTY;
			syncRenderToClient();
		}
		// IO state loads last, after the slots, water and energy are restored.
		ioState.load(input);
	}

	public net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler getItemHandler() {
		return itemHandler;
	}

	public net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler getExternalItemHandler() {
		return externalItemHandler;
	}

	/**
	 * A null side gets the combined handler with no face check; a closed face gets null, and an
	 * open face gets its own wrapper.
	 */
	@Nullable
	public net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler getExternalItemHandler(@Nullable Direction side) {
		if (side == null) {
			return externalItemHandler;
		}
		if (!isIoItemFaceOpen(side)) {
			return null;
		}
		return ioItemBySide[side.ordinal()];
	}

	public net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler getFluidTank() {
		return fluidTank;
	}

	public net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler getExternalFluidAccess() {
		return externalFluidAccess;
	}

	public net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler getEnergyStorage() {
		return energyStorage;
	}

	public ContainerData getDataAccess() {
		return dataAccess;
	}

	@Override
	public Component getDisplayName() {
		return getBlockState().getBlock().getName();
	}

	/**
	 * The menu gets this block entity, and with it the handlers and dataAccess that it displays.
	 */
	@Nullable
	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
		return new LithographyMachineMenu(containerId, playerInventory, this);
	}
}
