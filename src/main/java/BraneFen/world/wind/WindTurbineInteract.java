/*
 * Lets a player who is not sneaking and whose main hand is empty open a wind turbine controller's
 * menu on the server by right-clicking a turbine part, or a block near a mast foot, or by looking
 * at a turbine shape within reach. onRightClickBlock checks canOpen and calls tryOpenMenu, which
 * picks a target with resolveOpenTarget and passes it to openMenu, which finds the controller
 * through WindTurbineStructure. The target is the clicked turbine part if there is one, otherwise
 * the nearest turbine shape on the look ray (clipTurbine), otherwise a mast base found near the
 * click. Targets are mapped to their mast master or nacelle anchor by resolveMenuPos, then to the
 * column base by menuBase.
 */
package BraneFen.world.wind;

import BraneFen.registry.ModBlocks;
import BraneFen.world.block.WindTurbineMastBlock;
import BraneFen.world.block.WindTurbineMastExtensionBlock;
import BraneFen.world.block.WindTurbineNacelleBlock;
import BraneFen.world.block.WindTurbineNacelleExtensionBlock;
import BraneFen.world.blockentity.WindTurbineControllerBlockEntity;
import BraneFen.world.blockentity.WindTurbineMastExtensionBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

/** Opens {@link BraneFen.world.blockentity.WindTurbineControllerBlockEntity} from mast or nacelle. */
public final class WindTurbineInteract {

	private WindTurbineInteract() {}

	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		// On the client nothing happens here, so the menu is opened only from the server. When
		// canOpen fails the event is left alone and normal block use goes on.
		if (event.getLevel().isClientSide() || !canOpen(event.getEntity())) {
			return;
		}
		// When no turbine target is found, the event is not cancelled and vanilla handling
		// continues.
		if (!tryOpenMenu(event.getLevel(), event.getEntity(), event.getPos())) {
			return;
		}
		// Cancelling with CONSUME stops the clicked block's own use action once the turbine menu
		// has opened.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.CONSUME);
	}

	/**
	 * canOpen is checked again so callers other than the event handler also need an empty hand and
	 * no sneaking. openMenu returns SUCCESS on a client level, and that also counts as opened.
	 */
	public static boolean tryOpenMenu(Level level, Player player, @Nullable BlockPos clicked) {
		if (!canOpen(player)) {
			return false;
		}
		BlockPos menuPos = resolveOpenTarget(level, player, clicked);
		if (menuPos == null) {
			return false;
		}
		// Any result other than PASS counts as opened.
		return openMenu(level, menuPos, player) != InteractionResult.PASS;
	}

	public static boolean canOpen(Player player) {
		// Sneaking or holding any item in the main hand keeps normal placement and item use.
		return !player.isShiftKeyDown() && player.getMainHandItem().isEmpty();
	}

	public static InteractionResult openMenu(Level level, BlockPos mastOrNacellePos, Player player) {
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		// findController may return null from a nacelle's own position, so the block directly
		// below the nacelle is tried next.
		WindTurbineControllerBlockEntity controller = WindTurbineStructure.findController(level, mastOrNacellePos);
		if (controller == null && WindTurbineStructure.isNacelle(level.getBlockState(mastOrNacellePos))) {
			controller = WindTurbineStructure.findController(level, mastOrNacellePos.below());
		}
		// Players that are not ServerPlayer get PASS even when a controller exists. The
		// controller's position is sent as the menu's extra data.
		if (controller != null && player instanceof ServerPlayer serverPlayer) {
			serverPlayer.openMenu(controller, controller.getBlockPos());
			return InteractionResult.CONSUME;
		}
		return InteractionResult.PASS;
	}

	/** Turbine raycast without a clicked-block fallback. */
	@Nullable
	public static BlockHitResult clipMast(Player player) {
		return clipTurbine(player, null);
	}

	/** Turbine raycast with a fallback sweep around the clicked block. */
	@Nullable
	public static BlockHitResult resolveTurbineHit(Player player, @Nullable BlockPos clicked) {
		return clipTurbine(player, clicked);
	}

	/** Block under the crosshair on the turbine, else the clicked block. */
	@Nullable
	public static BlockPos aimBlock(Player player, @Nullable BlockPos clicked) {
		BlockHitResult clip = clipTurbine(player, clicked);
		if (clip != null) {
			return clip.getBlockPos();
		}
		if (clicked != null && isTurbinePart(player.level().getBlockState(clicked))) {
			return clicked;
		}
		return clicked;
	}

	@Nullable
	private static BlockPos resolveOpenTarget(Level level, Player player, @Nullable BlockPos clicked) {
		// Click already landed on a mast / nacelle part.
		if (clicked != null && isTurbinePart(level.getBlockState(clicked))) {
			// Even a direct click on a part is mapped to the column base, so that every part of
			// one turbine opens the same target.
			return menuBase(level, clicked);
		}
		BlockHitResult clip = clipTurbine(player, clicked);
		if (clip != null) {
			// A click on some other block only counts when it is near the foot of the hit turbine.
			if (clicked != null && !clickNearTurbineTarget(level, clicked, clip)) {
				return null;
			}
			return menuBase(level, clip.getBlockPos());
		}
		// No ray hit: still allow clicks around the mast foot.
		if (clicked != null) {
			// Without a ray hit, the click must still be in the foot window and the eye must be
			// close to the base.
			BlockPos base = findMastBaseNear(level, clicked);
			if (base != null && clickNearMastFoot(level, player, base, clicked)) {
				return base;
			}
		}
		return null;
	}

	private static boolean clickNearMastFoot(Level level, Player player, BlockPos base, BlockPos clicked) {
		int dx = Math.abs(clicked.getX() - base.getX());
		int dz = Math.abs(clicked.getZ() - base.getZ());
		// Only the 3x3 columns around the base count, from three below it to one above. With a
		// base at y=64, clicks at y 61 to 65 pass.
		if (dx > 1 || dz > 1 || clicked.getY() > base.getY() + 1 || clicked.getY() < base.getY() - 3) {
			return false;
		}
		// The player's eye must be within reach of the base shell and not far above the base.
		double shellRadius = (MastTaperProfile.TAPER_3_15.halfPixelsAt(0, 7) + 2.0) / 16.0;
		double reach = player.blockInteractionRange() + 1.0;
		Vec3 eye = player.getEyePosition();
		double horiz = Math.hypot(eye.x - base.getX() - 0.5, eye.z - base.getZ() - 0.5);
		return horiz <= shellRadius + reach && eye.y <= base.getY() + 4.0;
	}

	@Nullable
	private static BlockPos menuBase(Level level, BlockPos pos) {
		// Extensions and nacelle blocks are first mapped to their master or anchor, and then to
		// the column base. If no base is found, the mapped position is used.
		BlockPos base = WindTurbineStructure.findBaseFrom(level, resolveMenuPos(level, pos));
		return base != null ? base : resolveMenuPos(level, pos);
	}

	/** Nearest turbine shape (mast, extension or nacelle) hit along the look ray within reach. */
	@Nullable
	public static BlockHitResult clipTurbine(Player player, @Nullable BlockPos clicked) {
		Level level = player.level();
		// With an interaction range of 4.5, reach is 6.0. The ray ends that far along the view
		// vector.
		double reach = player.blockInteractionRange() + 1.5;
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getViewVector(1.0F);
		Vec3 end = eye.add(look.scale(reach));
		BlockPos eyeBlock = BlockPos.containing(eye);
		// Half-size of the scanned cube. It is the rounded-up reach plus the horizontal energy
		// reach plus one. Every block in the cube is checked on each call.
		int range = (int) Math.ceil(reach) + WindTurbineStructure.horizontalEnergyReach() + 1;
		BlockHitResult best = null;
		double bestDist = Double.POSITIVE_INFINITY;
		double reachSq = reach * reach;

		for (BlockPos pos : BlockPos.betweenClosed(
			eyeBlock.offset(-range, -range, -range),
			eyeBlock.offset(range, range, range))) {
			BlockState state = level.getBlockState(pos);
			BlockHitResult hit = clipTurbineShape(level, pos, state, player, eye, end, reachSq);
			if (hit == null) {
				continue;
			}
			// Keeps the hit closest to the eye by squared distance. On a tie, the first block
			// scanned wins.
			double dist = eye.distanceToSqr(hit.getLocation());
			if (dist < bestDist) {
				bestDist = dist;
				best = hit;
			}
		}
		// The sweep near the clicked block runs only when the cube scan found nothing.
		if (best == null && clicked != null) {
			return clipTurbineNearClick(level, player, clicked, eye, end, reachSq);
		}
		return best;
	}

	/** Fallback when the ray scan misses: clips only the mast column found near the clicked block. */
	@Nullable
	private static BlockHitResult clipTurbineNearClick(
		Level level, Player player, BlockPos clicked, Vec3 eye, Vec3 end, double reachSq) {
		BlockPos base = findMastBaseNear(level, clicked);
		if (base == null) {
			return null;
		}
		int count = WindTurbineStructure.mastCountFromBase(level, base);
		BlockHitResult best = null;
		double bestDist = Double.POSITIVE_INFINITY;
		// Climbs up from the base for as many segments as mastCountFromBase reports, and stops at
		// the first non-mast block. Only mast blocks are clipped here, not extensions or nacelles.
		for (int i = 0; i < count; i++) {
			BlockPos pos = base.above(i);
			BlockState state = level.getBlockState(pos);
			if (!WindTurbineStructure.isMast(state)) {
				break;
			}
			BlockHitResult hit = clipTurbineShape(level, pos, state, player, eye, end, reachSq);
			if (hit != null) {
				double dist = eye.distanceToSqr(hit.getLocation());
				if (dist < bestDist) {
					bestDist = dist;
					best = hit;
				}
			}
		}
		return best;
	}

	@Nullable
	private static BlockPos findMastBaseNear(Level level, BlockPos clicked) {
		BlockPos base = WindTurbineStructure.findBaseFrom(level, clicked);
		if (base != null) {
			return base;
		}
		// Tries the 3x3 columns from three below to two above the click, in dy, then dx, then dz
		// order. The first base found is returned, so lower offsets win.
		for (int dy = -3; dy <= 2; dy++) {
			for (int dx = -1; dx <= 1; dx++) {
				for (int dz = -1; dz <= 1; dz++) {
					base = WindTurbineStructure.findBaseFrom(level, clicked.offset(dx, dy, dz));
					if (base != null) {
						return base;
					}
				}
			}
		}
		return null;
	}

	@Nullable
	private static BlockHitResult clipTurbineShape(
		Level level, BlockPos pos, BlockState state, Player player, Vec3 eye, Vec3 end, double reachSq) {
		BlockPos clipPos = pos;
		VoxelShape shape;
		if (state.getBlock() instanceof WindTurbineMastBlock) {
			// Uses the mast's interaction shape. If that shape is empty, the collision shape for
			// this player is used instead.
			shape = state.getInteractionShape(level, pos);
			if (shape.isEmpty()) {
				shape = state.getShape(level, pos, CollisionContext.of(player));
			}
		} else if (state.getBlock() instanceof WindTurbineMastExtensionBlock) {
			BlockEntity be = level.getBlockEntity(pos);
			if (!(be instanceof WindTurbineMastExtensionBlockEntity ext)) {
				return null;
			}
			// An extension whose master is ZERO, or whose master is no longer a mast, takes no
			// part in the clip.
			BlockPos master = ext.getMasterPos();
			if (master.equals(BlockPos.ZERO)) {
				return null;
			}
			if (!WindTurbineStructure.isMast(level.getBlockState(master))) {
				return null;
			}
			clipPos = pos;
			shape = state.getInteractionShape(level, pos);
			if (shape.isEmpty()) {
				BlockState masterState = level.getBlockState(master);
				// Falls back to the master model's collision cell at this extension's offset, so
				// the extension clips as the part of the mast it fills.
				shape = MastModelVoxelShapes.collisionCell(
					masterState.getValue(WindTurbineMastBlock.SECTION),
					masterState.getValue(WindTurbineMastBlock.TAPER),
					pos.subtract(master));
			}
		} else if (state.getBlock() instanceof WindTurbineNacelleBlock
			|| state.getBlock() instanceof WindTurbineNacelleExtensionBlock) {
			NacelleOutline outline = NacelleOutline.at(level, pos, state);
			if (outline == null) {
				return null;
			}
			// Every nacelle block clips the whole outline at the anchor, so the block that is hit
			// does not matter.
			clipPos = outline.anchor();
			shape = outline.shape();
		} else {
			return null;
		}

		if (shape.isEmpty()) {
			return null;
		}
		BlockHitResult hit = shape.clip(eye, end, clipPos);
		// Hits farther from the eye than reach are dropped, squared distances being compared.
		if (hit == null || eye.distanceToSqr(hit.getLocation()) > reachSq) {
			return null;
		}
		return hit;
	}

	private static BlockPos resolveMenuPos(Level level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		// An extension with a non-ZERO master maps to that master. A position for which
		// NacelleOutline gives an outline maps to its anchor. Anything else maps to itself.
		if (state.getBlock() instanceof WindTurbineMastExtensionBlock) {
			BlockEntity be = level.getBlockEntity(pos);
			if (be instanceof WindTurbineMastExtensionBlockEntity ext
				&& !ext.getMasterPos().equals(BlockPos.ZERO)) {
				return ext.getMasterPos();
			}
		}
		NacelleOutline outline = NacelleOutline.at(level, pos, state);
		if (outline != null) {
			return outline.anchor();
		}
		return pos;
	}

	/** True for a click on a turbine part, or near the foot of the base of the hit turbine. */
	public static boolean clickNearTurbineTarget(Level level, BlockPos clicked, BlockHitResult turbineHit) {
		BlockState clickedState = level.getBlockState(clicked);
		if (isTurbinePart(clickedState)) {
			return true;
		}
		// The hit is mapped to its master or anchor before the base is looked up.
		BlockPos hit = resolveMenuPos(level, turbineHit.getBlockPos());
		BlockPos base = WindTurbineStructure.findBaseFrom(level, hit);
		if (base == null) {
			return false;
		}
		// A ray hit higher than one block above the base does not make a click on a non-turbine
		// block count.
		if (hit.getY() > base.getY() + 1) {
			return false;
		}
		if (clicked.getX() == base.getX() && clicked.getZ() == base.getZ()) {
			return clicked.getY() <= base.getY() + 1 && clicked.getY() >= base.getY() - 3;
		}
		int dx = Math.abs(clicked.getX() - base.getX());
		int dz = Math.abs(clicked.getZ() - base.getZ());
		// In both branches the click must be within the 3x3 columns around the base, and from
		// three below it to one above.
		return dx <= 1 && dz <= 1 && clicked.getY() <= base.getY() + 1 && clicked.getY() >= base.getY() - 3;
	}


	public static boolean isTurbinePart(BlockState state) {
		// Matches by block class and also by the two registered extension blocks.
		return state.getBlock() instanceof WindTurbineMastBlock
			|| state.getBlock() instanceof WindTurbineMastExtensionBlock
			|| state.getBlock() instanceof WindTurbineNacelleBlock
			|| state.getBlock() instanceof WindTurbineNacelleExtensionBlock
			|| state.is(ModBlocks.WIND_TURBINE_MAST_EXTENSION.get())
			|| state.is(ModBlocks.WIND_TURBINE_NACELLE_EXTENSION.get());
	}
}
