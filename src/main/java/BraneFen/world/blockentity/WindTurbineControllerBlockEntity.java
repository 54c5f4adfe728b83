/*
 * Runs the server-side controller of a multiblock wind turbine. Each tick it rechecks the
 * structure when due, samples wind at the nacelle, turns that wind into per-tick production in an
 * internal buffer, and pushes stored energy into energy handlers found next to it or along
 * horizontal cable runs. A separate rotor entity near the nacelle is spawned, deduplicated and
 * kept updated with the smoothed spin speed and blade length. activate and deactivate set the
 * cached activation state, mast height and tier, which the tick, the menu data and save/load then
 * read.
 */
package BraneFen.world.blockentity;

import BraneFen.registry.ModBlockEntities;
import BraneFen.registry.ModEntities;
import BraneFen.world.energy.EnergyNetworkEngine;
import BraneFen.world.energy.EnergySupplierReporter;
import BraneFen.world.entity.WindTurbineRotorEntity;
import BraneFen.world.menu.WindTurbineMenu;
import BraneFen.world.wind.WindIntensity;
import BraneFen.world.wind.WindSample;
import BraneFen.world.wind.WindSimulator;
import BraneFen.world.wind.WindTier;
import BraneFen.world.wind.WindTurbineMastVolumes;
import BraneFen.world.wind.WindTurbineNacelleVolumes;
import BraneFen.world.wind.WindTurbineStructure;
import BraneFen.world.wind.WindWeatherManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public class WindTurbineControllerBlockEntity extends BlockEntity implements TickingBlockEntity, MenuProvider, EnergySupplierReporter {
	/**
	 * The structure is rechecked on every twentieth counted tick, and also on the next tick
	 * whenever revalidate is set.
	 */
	private static final int REVALIDATE_INTERVAL = 20;
	/**
	 * Wind is resampled on this interval, and also on the first active tick and whenever the
	 * weather intensity changes.
	 */
	private static final int WIND_SAMPLE_INTERVAL = 6000;
	private static final int ROTOR_CHECK_INTERVAL = 200;
	private static final float BASE_SPIN = 0.35F;
	/**
	 * Fraction of the remaining gap to targetSpinSpeed that spinSpeed closes on each call to
	 * approachSpinSpeed.
	 */
	private static final float SPIN_LERP = 0.03F;

	private boolean active;
	private boolean revalidate;
	private int tickCounter;
	private int currentProduction;
	private int windPercent;
	private int cachedMastHeight;
	private int syncedMastHeight;
	private WindTier cachedTier = WindTier.BASIC;
	private float spinSpeed;
	private float targetSpinSpeed;
	private WindSample lastWind = new WindSample(1.0, 1.0, 1.0, 1.0, 1.0);
	private WindIntensity lastSampledWeather = WindIntensity.NONE;
	private boolean windSampled;
	/**
	 * Starting at Long.MIN_VALUE means the first forced setChanged always gets through, whatever
	 * the game time.
	 */
	private long lastDirtyGameTime = Long.MIN_VALUE;
	private boolean forceChunkDirty;
	/**
	 * Starting at Integer.MIN_VALUE means the first 600-tick check always sees a change and marks
	 * the chunk dirty.
	 */
	private int lastFlushedEnergy = Integer.MIN_VALUE;
	private int energySuppliedThisTick;
	private int energySuppliedLastTick;
	private int syncedEnergy;
	private int syncedProduction;
	private int syncedWind;
	private int syncedActive;
	private int syncedCapacity;

	/**
	 * The buffer is sized from the EXTREME tier, so its capacity stays the same whatever tier is
	 * cached. Only the tier limits what is generated and pushed out.
	 */
	private final SimpleEnergyHandler energyStorage = new SimpleEnergyHandler(
		WindTier.EXTREME.feBufferCapacity(),
		WindTier.EXTREME.maxGenerationPerTick(),
		WindTier.EXTREME.maxGenerationPerTick()
	) {
		@Override
		protected void onEnergyChanged(int previousAmount) {
		}
	};

	/**
	 * This is the view handed to other blocks. It rejects every insert by returning 0, and passes
	 * extraction and amount queries to energyStorage.
	 */
	private final EnergyHandler energyOutput = new EnergyHandler() {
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
			return 0;
		}

		@Override
		public int extract(int amount, TransactionContext transaction) {
			return energyStorage.extract(amount, transaction);
		}
	};

	/**
	 * Slots 0 to 5 hold energy, capacity, production, wind percent, active flag and mast height.
	 * On the server, get reads the live fields. On the client, get returns the copies that set has
	 * filled in.
	 */
	private final ContainerData dataAccess = new ContainerData() {
		@Override
		public int get(int index) {
			// On the client (or without a level) report the values synced from the server.
			boolean client = level == null || level.isClientSide();
			return switch (index) {
				case 0 -> client ? syncedEnergy : energyStorage.getAmountAsInt();
				case 1 -> client ? syncedCapacity : energyStorage.getCapacityAsInt();
				case 2 -> client ? syncedProduction : currentProduction;
				case 3 -> client ? syncedWind : windPercent;
				case 4 -> client ? syncedActive : (active ? 1 : 0);
				case 5 -> client ? syncedMastHeight : cachedMastHeight;
				default -> 0;
			};
		}

		@Override
		public void set(int index, int value) {
			switch (index) {
				case 0 -> syncedEnergy = value;
				case 1 -> syncedCapacity = value;
				case 2 -> syncedProduction = value;
				case 3 -> syncedWind = value;
				case 4 -> syncedActive = value;
				case 5 -> syncedMastHeight = value;
				default -> {
				}
			}
		}

		@Override
		public int getCount() {
			return 6;
		}
	};

	public WindTurbineControllerBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.WIND_TURBINE_CONTROLLER.get(), pos, state);
	}

	/**
	 * Sets a flag only, so the structure is checked on the next serverTick and not at once.
	 */
	public void scheduleRevalidation() {
		revalidate = true;
	}

	/**
	 * On the client, or with no level, this returns false without checking the structure.
	 */
	public boolean validateAndApply() {
		if (level == null || level.isClientSide()) {
			return false;
		}

		boolean valid = WindTurbineStructure.validateStructure(level, worldPosition);
		if (valid) {
			activate();
		} else {
			deactivate();
		}

		return valid;
	}

	/**
	 * A missing nacelle tier ends in deactivate. Only when the turbine changes from inactive to
	 * active is the wind sample cleared and the network and capabilities invalidated, so
	 * neighbours query this block again. The rotor check and volume placement run on every call,
	 * which includes each periodic revalidation.
	 */
	public void activate() {
		cachedMastHeight = WindTurbineStructure.mastCountFromBase(level, worldPosition);
		WindTier tier = WindTurbineStructure.nacelleTier(level, worldPosition);
		if (tier == null) {
			deactivate();
			return;
		}

		cachedTier = tier;
		boolean wasActive = active;

		if (!active) {
			active = true;
			markChunkDirty();
		}

		if (level != null) {
			if (!wasActive) {
				windSampled = false;
				EnergyNetworkEngine.invalidateAround(level, worldPosition);
				level.invalidateCapabilities(worldPosition);
			}

			ensureRotor();
			BlockPos nacelle = WindTurbineStructure.nacellePos(level, worldPosition);
			Direction facing = WindTurbineStructure.nacelleFacing(level, worldPosition);
			if (facing != null) {
				WindTurbineNacelleVolumes.placeVolumes(level, nacelle, facing);
			}
			WindTurbineMastVolumes.placeColumnVolumes(level, worldPosition);
		}
	}

	public void deactivate() {
		// Returning early when already inactive with zero mast height means a structure that stays
		// broken does not dirty the chunk on every revalidation.
		if (!active && cachedMastHeight == 0) {
			return;
		}

		active = false;
		cachedMastHeight = 0;
		currentProduction = 0;
		windPercent = 0;
		targetSpinSpeed = 0.0F;
		spinSpeed = 0.0F;
		windSampled = false;
		discardRotor();
		markChunkDirty();
	}

	/**
	 * Only calls from markChunkDirty reach super.setChanged, and then at most once per game time.
	 * Any other call to setChanged is dropped.
	 */
	@Override
	public void setChanged() {
		if (!forceChunkDirty) {
			return;
		}
		forceChunkDirty = false;
		if (level != null) {
			long time = level.getGameTime();
			if (time == lastDirtyGameTime) {
				return;
			}
			lastDirtyGameTime = time;
		}
		super.setChanged();
	}

	private void markChunkDirty() {
		forceChunkDirty = true;
		setChanged();
	}

	@Override
	public void setRemoved() {
		super.setRemoved();
	}

	@Override
	public void serverTick() {
		if (level == null || level.isClientSide() || isRemoved()) {
			return;
		}

		// When the server is paused, stopping or not running, or no players are in this level, the
		// tick returns before tickCounter advances. All interval timing pauses with it.
		if (level instanceof ServerLevel serverLevel) {
			MinecraftServer server = serverLevel.getServer();
			if (server.isPaused() || server.isStopped() || !server.isRunning() || serverLevel.players().isEmpty()) {
				return;
			}
		}

		// The supplied counters roll over before any push, so energySuppliedLastTick holds the
		// total from the previous tick.
		energySuppliedLastTick = energySuppliedThisTick;
		energySuppliedThisTick = 0;
		tickCounter++;
		if (revalidate || tickCounter % REVALIDATE_INTERVAL == 0) {
			revalidate = false;
			validateAndApply();
		}

		// While inactive, production stays at zero and the spin eases down towards zero instead of
		// stopping at once.
		if (!active) {
			currentProduction = 0;
			windPercent = 0;
			targetSpinSpeed = 0.0F;
			approachSpinSpeed();
			if (tickCounter % 2 == 0) {
				updateRotorSpeed();
			}
			return;
		}

		Direction facing = WindTurbineStructure.nacelleFacing(level, worldPosition);
		BlockPos nacelle = WindTurbineStructure.nacellePos(level, worldPosition);
		refreshWindSample(nacelle, facing);

		// Production and wind percent both use the height factor of the cached mast height and the
		// cached tier.
		currentProduction = lastWind.productionPerTick(cachedTier, WindTurbineStructure.heightFactor(cachedMastHeight));
		windPercent = lastWind.effectivePercent(cachedTier, WindTurbineStructure.heightFactor(cachedMastHeight));

		// The floor of 1 avoids division by zero. For example, production at half of
		// generationPerTick gives a target of 0.35 × 0.5 = 0.175.
		int max = Math.max(1, cachedTier.generationPerTick());
		targetSpinSpeed = BASE_SPIN * ((float) currentProduction / (float) max);
		approachSpinSpeed();

		if (currentProduction > 0) {
			// If the buffer is nearly full, insert may take less than currentProduction, and the
			// rest of this tick's output is lost.
			try (Transaction tx = Transaction.openRoot()) {
				energyStorage.insert(currentProduction, tx);
				tx.commit();
			}
		}

		pushEnergyToNeighbors();

		if (tickCounter % ROTOR_CHECK_INTERVAL == 0) {
			ensureRotor();
		}
		if (tickCounter % 2 == 0) {
			updateRotorSpeed();
		}

		// The chunk is dirtied for stored energy at most once every 600 ticks, and only when the
		// amount has changed since the last flush.
		int energyNow = energyStorage.getAmountAsInt();
		if (tickCounter % 600 == 0 && energyNow != lastFlushedEnergy) {
			lastFlushedEnergy = energyNow;
			markChunkDirty();
		}
	}

	private void refreshWindSample(BlockPos nacelle, @Nullable Direction facing) {
		WindIntensity weather = WindWeatherManager.getIntensity(level);
		// Sampling is due when no sample has been taken since activation, on the interval tick, or
		// when the weather intensity differs from the last sampled one.
		boolean due = !windSampled
			|| tickCounter % WIND_SAMPLE_INTERVAL == 0
			|| weather != lastSampledWeather;
		if (!due) {
			return;
		}

		lastWind = WindSimulator.sample(level, nacelle, facing);
		lastSampledWeather = weather;
		windSampled = true;
	}

	/**
	 * For example, going from 0 to a target of 0.35 gives 0.0105 after one call. Once the gap is
	 * below 0.0005, the speed snaps to the target.
	 */
	private void approachSpinSpeed() {
		spinSpeed += (targetSpinSpeed - spinSpeed) * SPIN_LERP;
		if (Math.abs(targetSpinSpeed - spinSpeed) < 0.0005F) {
			spinSpeed = targetSpinSpeed;
		}
	}

	/**
	 * Checks all six directions. A horizontal direction is scanned up to cablePlacementDistance
	 * blocks, and up and down only one block. The first handler found ends that direction, and a
	 * block that is neither air nor cable pass-through blocks it. Each transfer is capped at the
	 * smaller of the stored amount and the larger of the tier's maximum generation and current
	 * production.
	 */
	private void pushEnergyToNeighbors() {
		int available = energyStorage.getAmountAsInt();
		if (available <= 0) {
			return;
		}

		int maxExtract = Math.max(cachedTier.maxGenerationPerTick(), currentProduction);
		int horizReach = WindTurbineStructure.cablePlacementDistance();
		for (Direction direction : Direction.values()) {
			int maxDist = direction.getAxis().isHorizontal() ? horizReach : 1;
			for (int dist = 1; dist <= maxDist; dist++) {
				BlockPos targetPos = worldPosition.relative(direction, dist);
				BlockState targetState = level.getBlockState(targetPos);

				EnergyHandler target = level.getCapability(
					Capabilities.Energy.BLOCK,
					targetPos,
					direction.getOpposite()
				);
				if (target != null) {
					try (Transaction tx = Transaction.openRoot()) {
						int moved = target.insert(Math.min(available, maxExtract), tx);
						// A handler that accepts nothing ends this direction. The transaction
						// closes without a commit.
						if (moved <= 0) {
							break;
						}
						// Extracting in the same transaction as the insert means both take effect
						// only together on commit.
						energyStorage.extract(moved, tx);
						energySuppliedThisTick += moved;
						tx.commit();
						available -= moved;
						if (available <= 0) {
							return;
						}
					}
					break;
				}

				if (!WindTurbineStructure.isWindTurbineCablePassThrough(level, targetPos)
					&& !targetState.isAir()) {
					break;
				}
			}
		}
	}

	private AABB rotorSearchBox() {
		BlockPos nacelle = WindTurbineStructure.nacellePos(level, worldPosition);
		// The search box is the nacelle block grown by 4 blocks on every side. A rotor outside it
		// is not found.
		return new AABB(nacelle).inflate(4.0D);
	}

	@Nullable
	private WindTurbineRotorEntity findRotor() {
		if (level == null) {
			return null;
		}

		for (WindTurbineRotorEntity rotor : level.getEntitiesOfClass(WindTurbineRotorEntity.class, rotorSearchBox())) {
			if (worldPosition.equals(rotor.getControllerPos())) {
				return rotor;
			}
		}

		return null;
	}

	/**
	 * Runs only on the server, while active, with players present and the controller loaded. It
	 * keeps the first rotor linked to this controller and discards any others. If none exists and
	 * the nacelle has a facing, it spawns a new one.
	 */
	private void ensureRotor() {
		if (!(level instanceof ServerLevel serverLevel) || !active || isRemoved()) {
			return;
		}

		MinecraftServer server = serverLevel.getServer();
		if (server.isStopped() || !server.isRunning() || server.isPaused()) {
			return;
		}
		if (serverLevel.players().isEmpty()) {
			return;
		}
		if (!serverLevel.isLoaded(worldPosition)) {
			return;
		}

		WindTurbineRotorEntity existing = null;
		for (WindTurbineRotorEntity rotor : level.getEntitiesOfClass(WindTurbineRotorEntity.class, rotorSearchBox())) {
			if (!worldPosition.equals(rotor.getControllerPos())) {
				continue;
			}
			if (existing == null) {
				existing = rotor;
			} else {
				rotor.discard();
			}
		}

		if (existing != null) {
			existing.setSpinSpeed(spinSpeed);
			existing.setBladeLengthBlocks(cachedTier.bladeLengthBlocks());
			return;
		}

		Direction facing = WindTurbineStructure.nacelleFacing(level, worldPosition);
		if (facing == null) {
			return;
		}

		BlockPos nacelle = WindTurbineStructure.nacellePos(level, worldPosition);
		WindTurbineRotorEntity rotor = new WindTurbineRotorEntity(ModEntities.WIND_TURBINE_ROTOR.get(), serverLevel);
		rotor.moveToNacelle(nacelle, facing);
		rotor.setControllerPos(worldPosition);
		rotor.setSpinSpeed(spinSpeed);
		rotor.setBladeLengthBlocks(cachedTier.bladeLengthBlocks());
		serverLevel.addFreshEntity(rotor);
	}

	/**
	 * Runs every second tick and only updates a rotor that exists. Spawning is left to
	 * ensureRotor.
	 */
	private void updateRotorSpeed() {
		WindTurbineRotorEntity rotor = findRotor();
		if (rotor != null) {
			rotor.setSpinSpeed(spinSpeed);
			rotor.setBladeLengthBlocks(cachedTier.bladeLengthBlocks());
		}
	}

	private void discardRotor() {
		if (level == null || level.isClientSide()) {
			return;
		}

		for (WindTurbineRotorEntity rotor : level.getEntitiesOfClass(WindTurbineRotorEntity.class, rotorSearchBox())) {
			if (worldPosition.equals(rotor.getControllerPos())) {
				rotor.discard();
			}
		}
	}

	public ContainerData getDataAccess() {
		return dataAccess;
	}

	public SimpleEnergyHandler getEnergyStorage() {
		return energyStorage;
	}

	public EnergyHandler getEnergyOutput() {
		return energyOutput;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Both counters report energy actually moved into neighbours, not energy generated.
	 */
	@Override
	public int energySuppliedThisTick() {
		return energySuppliedThisTick;
	}

	@Override
	public int energySuppliedLastTick() {
		return energySuppliedLastTick;
	}

	/**
	 * The tier is stored by enum name. The wind sample and tick counter are not saved.
	 */
	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putBoolean("Active", active);
		output.putInt("Energy", energyStorage.getAmountAsInt());
		output.putInt("Production", currentProduction);
		output.putInt("Wind", windPercent);
		output.putFloat("Spin", spinSpeed);
		output.putInt("MastHeight", cachedMastHeight);
		output.putString("Tier", cachedTier.name());
	}

	/**
	 * Stored energy is clamped to capacity, and an unknown tier name falls back to BASIC. Setting
	 * revalidate makes the first tick recheck the structure, which recomputes mast height and tier
	 * from the world.
	 */
	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		active = input.getBooleanOr("Active", false);
		energyStorage.set(Math.min(input.getIntOr("Energy", 0), energyStorage.getCapacityAsInt()));
		currentProduction = input.getIntOr("Production", 0);
		windPercent = input.getIntOr("Wind", 0);
		spinSpeed = input.getFloatOr("Spin", 0.0F);
		cachedMastHeight = input.getIntOr("MastHeight", 0);
		try {
			cachedTier = WindTier.valueOf(input.getStringOr("Tier", WindTier.BASIC.name()));
		} catch (IllegalArgumentException ignored) {
			cachedTier = WindTier.BASIC;
		}
		revalidate = true;
	}

	@Override
	public Component getDisplayName() {
		return Component.translatable("gui.electrical_power.wind_turbine");
	}

	@Nullable
	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
		return new WindTurbineMenu(containerId, playerInventory, this);
	}
}
