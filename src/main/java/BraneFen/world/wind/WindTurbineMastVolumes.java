/*
 * Keeps the mast-extension blocks that fill each mast segment's shell in step with the mast.
 * placeVolumes puts an extension in each non-empty collision cell of the segment's model and
 * records the segment as its master; removeVolumes and sweepOwnedExtensions remove only extensions
 * owned by a given master. Breaking a mast removes its extensions; for a base, every extension
 * around the column goes. Breaking an owned extension destroys its master mast, and placing a
 * non-turbine block inside the mast shell volume is cancelled. The column helpers clear the area
 * around and below the base, rebuild each stacked segment, and refresh nearby energy conduit
 * connections.
 */
package BraneFen.world.wind;

import BraneFen.registry.ModBlocks;
import BraneFen.world.block.SimpleNetworkConduitBlock;
import BraneFen.world.block.WindTurbineMastBlock;
import BraneFen.world.blockentity.WindTurbineMastExtensionBlockEntity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import org.jetbrains.annotations.Nullable;

/** Places and removes the mast-extension blocks that fill out the mast shell around each segment. */
public final class WindTurbineMastVolumes {

	private WindTurbineMastVolumes() {}

	public static void onBlockBreak(BreakBlockEvent event) {
		// Only acts on a server-side Level.
		if (!(event.getLevel() instanceof Level level) || level.isClientSide()) {
			return;
		}
		BlockState state = event.getState();
		if (WindTurbineStructure.isMast(state)) {
			// The event's state is passed, so the section and taper come from the broken mast and
			// not from a new world read.
			removeVolumes(level, event.getPos(), state, null);
			if (state.getValue(WindTurbineMastBlock.SECTION) == MastSection.BASE) {
				// For a base, every extension in a radius of 3 up to maxMastHeight + 2 is removed,
				// whoever owns it.
				clearAllExtensionsAroundColumn(level, event.getPos(), WindTurbineStructure.maxMastHeight() + 2);
			}
			return;
		}
		if (state.is( ModBlocks.WIND_TURBINE_MAST_EXTENSION.get())) {
			dismantleFromExtensionBreak(level, event.getPos(), event.getPlayer());
		}
	}

	public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
		if (!(event.getLevel() instanceof Level level) || level.isClientSide()) {
			return;
		}
		BlockState placed = event.getPlacedBlock();
		// Turbine blocks are exempt, so turbine parts can still be placed inside the shell.
		if (WindTurbineStructure.isMast(placed)
			|| placed.is( ModBlocks.WIND_TURBINE_MAST_EXTENSION.get())
			|| WindTurbineStructure.isNacelle(placed)
			|| placed.is( ModBlocks.WIND_TURBINE_NACELLE_EXTENSION.get())) {
			return;
		}
		if (WindTurbineStructure.isInsideMastShellVolume(level, event.getPos())) {
			event.setCanceled(true);
		}
	}

	public static void placeVolumes(Level level, BlockPos master) {
		if (level.isClientSide()) {
			return;
		}
		BlockState masterState = level.getBlockState(master);
		if (!WindTurbineStructure.isMast(masterState)) {
			return;
		}
		MastSection section = masterState.getValue(WindTurbineMastBlock.SECTION);
		int taper = masterState.getValue(WindTurbineMastBlock.TAPER);
		// May be null. Then the below-base filter and the cable-ring filter are skipped.
		BlockPos columnBase = WindTurbineStructure.findBaseFrom(level, master);
		if (section == MastSection.BASE) {
			clearBaseCableRing(level, master);
		}

		Block extensionBlock =  ModBlocks.WIND_TURBINE_MAST_EXTENSION.get();
		BlockState extensionState = extensionBlock.defaultBlockState();

		for (Map.Entry<BlockPos, VoxelShape> entry : MastModelVoxelShapes.collisionCells(section, taper).entrySet()) {
			BlockPos offset = entry.getKey();
			// The segment's own cell and cells with an empty shape are never filled.
			if (offset.equals(BlockPos.ZERO) || entry.getValue().isEmpty()) {
				continue;
			}
			// The cell directly above is where placeColumnVolumes puts the next segment
			// (base.above(i)), so it is kept free.
			if (offset.equals(new BlockPos(0, 1, 0))) {
				continue;
			}
			BlockPos target = master.offset(offset);
			// No extensions are placed below the column base or on the base cable ring offsets.
			if (columnBase != null && target.getY() < columnBase.getY()) {
				continue;
			}
			if (columnBase != null && WindTurbineStructure.isBaseCableRingOffset(target.subtract(columnBase))) {
				continue;
			}
			BlockState there = level.getBlockState(target);
			// An extension that this master already owns is left as it is, so repeated calls place
			// nothing twice.
			if (there.is(extensionBlock)
				&& level.getBlockEntity(target) instanceof WindTurbineMastExtensionBlockEntity ext
				&& master.equals(ext.getMasterPos())) {
				continue;
			}
			// Only air or replaceable blocks are filled. Mast and nacelle blocks are never
			// overwritten.
			if (!there.isAir() && !there.canBeReplaced()) {
				continue;
			}
			if (WindTurbineStructure.isMast(there) || WindTurbineStructure.isNacelle(there)
				|| there.is( ModBlocks.WIND_TURBINE_NACELLE_EXTENSION.get())) {
				continue;
			}
			// With UPDATE_CLIENTS | UPDATE_IMMEDIATE, clients are told but no neighbour
			// updates fire. The master is recorded after placement. Until then, the extension has
			// no owner.
			level.setBlock(target, extensionState, Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE);
			if (level.getBlockEntity(target) instanceof WindTurbineMastExtensionBlockEntity ext) {
				ext.setMasterPos(master);
			}
		}
	}

	/** Clears the base cable ring and any extensions in the two layers below the base. */
	public static void clearColumnFootprint(Level level, BlockPos base) {
		if (level.isClientSide()) {
			return;
		}
		clearBaseCableRing(level, base);
		// A 5x5 area at one and two blocks below the base is cleared of extensions, whoever owns
		// them.
		for (int dx = -2; dx <= 2; dx++) {
			for (int dz = -2; dz <= 2; dz++) {
				for (int dy = -2; dy < 0; dy++) {
					removeAnyExtensionAt(level, base.offset(dx, dy, dz));
				}
			}
		}
		refreshEnergyCablesNearBase(level, base);
	}

	/** Removes every mast extension around the column, from two below the base up to {@code height}. */
	public static void clearAllExtensionsAroundColumn(Level level, BlockPos base, int height) {
		if (level.isClientSide()) {
			return;
		}
		// A 7x7 area from two below the base up to height above it.
		int radius = 3;
		for (int dy = -2; dy <= height; dy++) {
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					removeAnyExtensionAt(level, base.offset(dx, dy, dz));
				}
			}
		}
		refreshEnergyCablesNearBase(level, base);
	}

	private static void refreshEnergyCablesNearBase(Level level, BlockPos base) {
		// Conduits in a 5x5x3 box centred on the base re-check their energy connections after
		// extensions change.
		for (int dx = -2; dx <= 2; dx++) {
			for (int dz = -2; dz <= 2; dz++) {
				for (int dy = -1; dy <= 1; dy++) {
					SimpleNetworkConduitBlock.refreshEnergyConnectionsAt(level, base.offset(dx, dy, dz));
				}
			}
		}
	}

	/** Removes a stray mast extension at the given stack cell. */
	public static void clearStackCell(Level level, BlockPos stackPos) {
		if (level.isClientSide()) {
			return;
		}
		BlockState there = level.getBlockState(stackPos);
		if (there.is( ModBlocks.WIND_TURBINE_MAST_EXTENSION.get())) {
			level.removeBlock(stackPos, false);
		}
	}

	/** Builds the full shell for the entire mast column (all stacked segments owned by {@code base}). */
	public static void placeColumnVolumes(Level level, BlockPos base) {
		if (level.isClientSide()) {
			return;
		}
		// The footprint is cleared first. Then, for each segment, a stray extension on its own
		// cell is removed before its shell is placed, and finally cables are refreshed.
		clearColumnFootprint(level, base);
		int count = WindTurbineStructure.mastCountFromBase(level, base);
		for (int i = 0; i < count; i++) {
			BlockPos segment = base.above(i);
			clearStackCell(level, segment);
			placeVolumes(level, segment);
		}
		refreshEnergyCablesNearBase(level, base);
	}

	public static void removeVolumes(Level level, BlockPos master, @Nullable BlockPos skipRemoval) {
		removeVolumes(level, master, level.getBlockState(master), skipRemoval);
	}

	public static void removeVolumes(
		Level level, BlockPos master, @Nullable BlockState removedMastState, @Nullable BlockPos skipRemoval) {
		if (level.isClientSide()) {
			return;
		}
		// Callers can pass the mast state when the block may already be gone from the world.
		BlockState masterState = removedMastState != null ? removedMastState : level.getBlockState(master);
		if (WindTurbineStructure.isMast(masterState)) {
			MastSection section = masterState.getValue(WindTurbineMastBlock.SECTION);
			int taper = masterState.getValue(WindTurbineMastBlock.TAPER);
			// Empty collision cells are visited too, unlike during placement.
			for (BlockPos offset : MastModelVoxelShapes.collisionCells(section, taper).keySet()) {
				if (offset.equals(BlockPos.ZERO)) {
					continue;
				}
				BlockPos target = master.offset(offset);
				if (skipRemoval != null && target.equals(skipRemoval)) {
					continue;
				}
				removeOwnedExtension(level, master, target);
			}
		}
		// The sweep runs even when the state is not a mast, so owned extensions outside the
		// current model cells are also removed.
		sweepOwnedExtensions(level, master, skipRemoval);
	}

	private static void sweepOwnedExtensions(Level level, BlockPos master, @Nullable BlockPos skipRemoval) {
		int radius = 3;
		// A 7x7 area from two below the master up to maxMastHeight + 2 above it is checked, which
		// is 49 × (height + 3) positions on each call.
		int height = WindTurbineStructure.maxMastHeight() + 2;
		for (int dy = -2; dy <= height; dy++) {
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					BlockPos target = master.offset(dx, dy, dz);
					if (skipRemoval != null && target.equals(skipRemoval)) {
						continue;
					}
					removeOwnedExtension(level, master, target);
				}
			}
		}
	}

	private static void clearBaseCableRing(Level level, BlockPos base) {
		for (int dx = -2; dx <= 2; dx++) {
			for (int dz = -2; dz <= 2; dz++) {
				BlockPos offset = new BlockPos(dx, 0, dz);
				if (WindTurbineStructure.isBaseCableRingOffset(offset)) {
					BlockPos target = base.offset(dx, 0, dz);
					// Removing any extension after the owned one clears ring cells whoever owns
					// them.
					removeOwnedExtension(level, base, target);
					removeAnyExtensionAt(level, target);
				}
			}
		}
	}

	private static void removeAnyExtensionAt(Level level, BlockPos pos) {
		if (level.getBlockState(pos).is( ModBlocks.WIND_TURBINE_MAST_EXTENSION.get())) {
			level.removeBlock(pos, false);
		}
	}

	private static void dismantleFromExtensionBreak(Level level, BlockPos extensionPos, @Nullable Player player) {
		BlockEntity be = level.getBlockEntity(extensionPos);
		if (!(be instanceof WindTurbineMastExtensionBlockEntity ext)) {
			return;
		}
		BlockPos master = ext.getMasterPos();
		// A ZERO master means the extension has no owner, and breaking it affects nothing else.
		if (master.equals(BlockPos.ZERO)) {
			return;
		}
		BlockState masterState = level.getBlockState(master);
		// The extension being broken is skipped because the break event is already handling it.
		removeVolumes(level, master, masterState, extensionPos);
		if (!WindTurbineStructure.isMast(masterState)) {
			return;
		}
		// Creative (instabuild) players get no drops. Drops are kept when the player is null.
		boolean dropLoot = player == null || !player.getAbilities().instabuild;
		level.destroyBlock(master, dropLoot, player);
	}

	private static void removeOwnedExtension(Level level, BlockPos master, BlockPos pos) {
		BlockState there = level.getBlockState(pos);
		if (!there.is( ModBlocks.WIND_TURBINE_MAST_EXTENSION.get())) {
			return;
		}
		if (!(level.getBlockEntity(pos) instanceof WindTurbineMastExtensionBlockEntity ext)) {
			return;
		}
		// Extensions recorded for another master are left in place.
		if (!master.equals(ext.getMasterPos())) {
			return;
		}
		level.removeBlock(pos, false);
	}

}
