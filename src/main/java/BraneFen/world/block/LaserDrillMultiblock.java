/*
 * Describes a tiered laser drill multiblock as block offsets around a controller, checks the world
 * against it, and routes player clicks and block changes to the drill's controller. At class
 * initialization each of the four tiers gets an immutable list of required cells and an array of
 * cells that must hold air or a non-drill block; matchesProfile tests both, and resolveTier tries
 * tier 4 first. A tier 4 drill has four extra controllers whose origin resolves to the central
 * one. A static map from part position to origin is kept current by refreshController and
 * ensurePartIndex, and findController reads it before any structure search. Beam helpers measure
 * the open column below a controller down to bedrock and read the focus block beneath it for
 * colour and mineral rolls.
 */
package BraneFen.world.block;

import BraneFen.client.LaserDrillParticleClient;
import BraneFen.machine.LaserDrillOreRegistry;
import BraneFen.registry.ModBlocks;
import BraneFen.world.blockentity.LaserDrillControllerBlockEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.registries.DeferredBlock;

import org.jetbrains.annotations.Nullable;

public final class LaserDrillMultiblock {
	public static final int TIER1 = 1;
	public static final int TIER2 = 2;
	public static final int TIER3 = 3;
	public static final int TIER4 = 4;
	/** Local Y of the top (mineral extractor) layer. */
	private static final int FOOTPRINT_MAX_Y = 1;
	private static final int TIER1_MIN_Y = -5;
	/**
	 * One required block of a tier: offset is relative to the origin controller at (0, 0, 0), and
	 * required is compared by matchesRequiredCell, which accepts any glass for Blocks.GLASS and
	 * any laser focus for a focus block.
	 */
	public record StructureCell(BlockPos offset, Block required) {
	}

	/**
	 * horizontal is a half-width, so a layer spans -horizontal..horizontal on x and z, giving a 7
	 * by 7 square for tier 3; minY is the local Y of the base layer, counting down from the
	 * controller at 0.
	 */
	private record TierProfile(int tier, int horizontal, int minY) {
	}

	/**
	 * Chooses the block for one (x, z) of a layer; fillSquareLayer calls it for every position in
	 * the square, not only corners.
	 */
	@FunctionalInterface
	private interface CornerBlockSupplier {
		Block get(int x, int z);
	}

	// Each tier reaches one block further down (minY = -5 - (tier - 1)).
	private static final TierProfile PROFILE_T1 = new TierProfile(TIER1, 1, TIER1_MIN_Y);
	private static final TierProfile PROFILE_T2 = new TierProfile(TIER2, 2, TIER1_MIN_Y - 1);
	private static final TierProfile PROFILE_T3 = new TierProfile(TIER3, 3, TIER1_MIN_Y - 2);
	private static final TierProfile PROFILE_T4 = new TierProfile(TIER4, 4, TIER1_MIN_Y - 3);
	/**
	 * Tier 4 is the largest profile, so these bounds (half-width 4, depth -8) size the search
	 * boxes and isWithinMaxFootprint whatever the real tier is.
	 */
	public static final int MAX_FOOTPRINT_HORIZONTAL = PROFILE_T4.horizontal();
	public static final int MAX_FOOTPRINT_MIN_Y = PROFILE_T4.minY();
	private static final int MAX_HORIZONTAL = MAX_FOOTPRINT_HORIZONTAL;
	private static final int MAX_MIN_Y = MAX_FOOTPRINT_MIN_Y;
	/**
	 * Vertical scan range -8 to 8 used by refreshNear; findNearestControllerOrigin reuses only the
	 * upper bound.
	 */
	private static final int SEARCH_DY_MIN = MAX_MIN_Y;
	private static final int SEARCH_DY_MAX = -MAX_MIN_Y;
	/**
	 * Tried largest first, so when a controller satisfies more than one tier, resolveTier reports
	 * the highest.
	 */
	private static final int[] TIERS_DESCENDING = {TIER4, TIER3, TIER2, TIER1};
	/**
	 * Positions of the four extra tier 4 controllers relative to the central origin; they match
	 * the corner 'K' cells of TIER4_CONTROLLER_LAYER and sit above the (±2, ±2) glass and focus
	 * cells.
	 */
	private static final BlockPos[] TIER4_SECONDARY_CONTROLLER_OFFSETS = {
			new BlockPos(-2, 0, -2),
			new BlockPos(2, 0, -2),
			new BlockPos(-2, 0, 2),
			new BlockPos(2, 0, 2)
	};

	/**
	 * Controller layer at local Y 0: string index is z + 4 and character index is x + 4; 'K' is a
	 * controller, 'T' the tier's structure block, and any other character, here 'S', an energy
	 * stabilizer.
	 */
	private static final String[] TIER4_CONTROLLER_LAYER = {
			"SSSSSSSSS",
			"STSTSTSTS",
			"SSKTSTKSS",
			"STTTSTTTS",
			"SSSSKSSSS",
			"STTTSTTTS",
			"SSKTSTKSS",
			"STSTSTSTS",
			"SSSSSSSSS"
	};

	/**
	 * Same encoding on a 5 by 5 grid offset by 2; the only 'K' is the centre.
	 */
	private static final String[] TIER2_CONTROLLER_LAYER = {"SSSSS", "STSTS", "SSKSS", "STSTS", "SSSSS"};

	/**
	 * Same encoding on a 7 by 7 grid offset by 3, again with a single central 'K'.
	 */
	private static final String[] TIER3_CONTROLLER_LAYER = {
			"SSSSSSS",
			"STTSTTS",
			"STTSTTS",
			"SSSKSSS",
			"STTSTTS",
			"STTSTTS",
			"SSSSSSS"
	};
	/**
	 * These are built during static initialization, so they must stay below the profile constants
	 * and layer arrays they read; declared earlier, those fields would still be null. The builders
	 * also call get() on deferred blocks, so the blocks must be registered before this class is
	 * first loaded.
	 */
	private static final List<StructureCell> TIER1_REQUIRED = buildTierRequired(PROFILE_T1);
	private static final BlockPos[] TIER1_EMPTY = buildTierEmpty(PROFILE_T1);
	private static final List<StructureCell> TIER2_REQUIRED = buildTierRequired(PROFILE_T2);
	private static final BlockPos[] TIER2_EMPTY = buildTierEmpty(PROFILE_T2);
	private static final List<StructureCell> TIER3_REQUIRED = buildTierRequired(PROFILE_T3);
	private static final BlockPos[] TIER3_EMPTY = buildTierEmpty(PROFILE_T3);
	private static final List<StructureCell> TIER4_REQUIRED = buildTierRequired(PROFILE_T4);
	private static final BlockPos[] TIER4_EMPTY = buildTierEmpty(PROFILE_T4);
	/**
	 * Maps each required part position of a valid drill to its origin controller. Keys carry no
	 * level, so positions from every level share one map, and a position claimed by two drills
	 * keeps whichever origin was written last.
	 */
	private static final Map<BlockPos, BlockPos> PART_INDEX = new ConcurrentHashMap<>();

	private LaserDrillMultiblock() {
	}

	/**
	 * Adds cells bottom to top: full base layer, focus layer with corner conduits, conduit corners
	 * up to Y -1, controller layer at 0, extractors at 1. For tier 1 (half-width 1, minY -5) that
	 * is 9 base cells, 4 conduits plus 1 focus at -4, 12 conduits from -3 to -1, 9
	 * controller-layer cells and 1 extractor, 36 in all.
	 */
	private static List<StructureCell> buildTierRequired(TierProfile profile) {
		List<StructureCell> cells = new ArrayList<>();
		int h = profile.horizontal;
		int minY = profile.minY;
		int focusY = minY + 1;
		Block structure = ModBlocks.structureBlockForTier(profile.tier);
		// Glass goes under each beam column (the centre, plus (±2, ±2) in tier 4) and the tier's
		// structure block everywhere else.
		fillSquareLayer(cells, minY, h, (x, z) -> isBaseLayerGlass(x, z, h) ? Blocks.GLASS : structure);
		addConduitCorners(cells, focusY, h);
		addFocusLayerLaserFocus(cells, focusY, h);
		// Runs from focusY + 1 through -1, three layers for tier 1 and six for tier 4; these
		// layers hold only corner conduits.
		for (int y = focusY + 1; y <= -1; y++) {
			addConduitCorners(cells, y, h);
		}
		// Tiers 2 to 4 use their character grids; tier 1 is a 3 by 3 ring of stabilizers around a
		// single controller.
		switch (profile.tier) {
			case TIER2 -> addTier2ControllerLayer(cells);
			case TIER3 -> addTier3ControllerLayer(cells);
			case TIER4 -> addTier4ControllerLayer(cells);
			default -> fillSquareLayer(
					cells,
					0,
					h,
					(x, z) -> x == 0 && z == 0
							? ModBlocks.LASER_DRILL_CONTROLLER.get()
							: ModBlocks.ENERGY_STABILIZER.get());
		}
		addTopLayerMineralExtractors(cells, h);
		// The lists are cached in static fields and handed out by requiredCells, so an immutable
		// copy keeps callers from altering the shared template.
		return List.copyOf(cells);
	}

	/**
	 * One extractor above the centre for tiers 1 to 3, five for tier 4 (the centre and (±2, ±2)).
	 */
	private static void addTopLayerMineralExtractors(List<StructureCell> cells, int horizontal) {
		for (int x = -horizontal; x <= horizontal; x++) {
			for (int z = -horizontal; z <= horizontal; z++) {
				if (isTopLayerMineralExtractor(x, z, horizontal)) {
					cells.add(cell(x, FOOTPRINT_MAX_Y, z, ModBlocks.MINERAL_EXTRACTOR));
				}
			}
		}
	}

	/**
	 * Lists positions that must not hold drill parts: non-corner, non-focus cells of the focus
	 * layer, non-corner cells of the middle layers, and non-extractor cells of the top layer. The
	 * base and controller layers are fully required, so they add none. Tier 1 yields 4 + 3 × 5 + 8
	 * = 27 positions.
	 */
	private static BlockPos[] buildTierEmpty(TierProfile profile) {
		List<BlockPos> empties = new ArrayList<>();
		int h = profile.horizontal;
		int focusY = profile.minY + 1;
		addLayerEmpties(empties, focusY, h, filledCornersAndCenter(focusY, h));
		for (int y = focusY + 1; y <= -1; y++) {
			addLayerEmpties(empties, y, h, filledCorners(y, h));
		}
		addLayerEmpties(empties, FOOTPRINT_MAX_Y, h, filledTopLayer(FOOTPRINT_MAX_Y, h));
		return empties.toArray(BlockPos[]::new);
	}

	private static Set<BlockPos> filledTopLayer(int y, int horizontal) {
		Set<BlockPos> filled = new HashSet<>();
		for (int x = -horizontal; x <= horizontal; x++) {
			for (int z = -horizontal; z <= horizontal; z++) {
				if (isTopLayerMineralExtractor(x, z, horizontal)) {
					filled.add(new BlockPos(x, y, z));
				}
			}
		}
		return filled;
	}

	private static void fillSquareLayer(
			List<StructureCell> cells,
			int y,
			int horizontal,
			CornerBlockSupplier supplier) {
		for (int x = -horizontal; x <= horizontal; x++) {
			for (int z = -horizontal; z <= horizontal; z++) {
				cells.add(cell(x, y, z, supplier.get(x, z)));
			}
		}
	}

	/**
	 * Tiers below 4 have a single beam column at the centre; tier 4 adds its four secondary
	 * columns. The focus and extractor predicates below use the same rule, so glass, focus and
	 * extractor stay stacked in the same columns.
	 */
	private static boolean isBaseLayerGlass(int x, int z, int horizontal) {
		if (horizontal < PROFILE_T4.horizontal) {
			return x == 0 && z == 0;
		}
		return isCenterAndInnerDiagonal(x, z);
	}

	private static boolean isFocusLayerLaserFocus(int x, int z, int horizontal) {
		if (horizontal < PROFILE_T4.horizontal) {
			return x == 0 && z == 0;
		}
		return isCenterAndInnerDiagonal(x, z);
	}

	private static boolean isTopLayerMineralExtractor(int x, int z, int horizontal) {
		if (horizontal < PROFILE_T4.horizontal) {
			return x == 0 && z == 0;
		}
		return isCenterAndInnerDiagonal(x, z);
	}

	/**
	 * Centre plus the four points two blocks out on both axes, such as (2, -2).
	 */
	private static boolean isCenterAndInnerDiagonal(int x, int z) {
		return (x == 0 && z == 0) || (Math.abs(x) == 2 && Math.abs(z) == 2);
	}

	private static void addFocusLayerLaserFocus(List<StructureCell> cells, int y, int horizontal) {
		for (int x = -horizontal; x <= horizontal; x++) {
			for (int z = -horizontal; z <= horizontal; z++) {
				if (isFocusLayerLaserFocus(x, z, horizontal)) {
					cells.add(cell(x, y, z, ModBlocks.defaultLaserFocus()));
				}
			}
		}
	}

	private static Set<BlockPos> filledCorners(int y, int horizontal) {
		Set<BlockPos> filled = new HashSet<>(4);
		addCornerPositions(filled, y, horizontal);
		return filled;
	}

	private static Set<BlockPos> filledCornersAndCenter(int y, int horizontal) {
		Set<BlockPos> filled = filledCorners(y, horizontal);
		for (int x = -horizontal; x <= horizontal; x++) {
			for (int z = -horizontal; z <= horizontal; z++) {
				if (isFocusLayerLaserFocus(x, z, horizontal)) {
					filled.add(new BlockPos(x, y, z));
				}
			}
		}
		return filled;
	}

	private static void addCornerPositions(Set<BlockPos> filled, int y, int horizontal) {
		filled.add(new BlockPos(-horizontal, y, -horizontal));
		filled.add(new BlockPos(horizontal, y, -horizontal));
		filled.add(new BlockPos(-horizontal, y, horizontal));
		filled.add(new BlockPos(horizontal, y, horizontal));
	}

	/**
	 * Adds every position in the square at height y that is not in filled; membership uses
	 * BlockPos equality.
	 */
	private static void addLayerEmpties(
			List<BlockPos> empties,
			int y,
			int horizontal,
			Set<BlockPos> filled) {
		for (int x = -horizontal; x <= horizontal; x++) {
			for (int z = -horizontal; z <= horizontal; z++) {
				BlockPos pos = new BlockPos(x, y, z);
				if (!filled.contains(pos)) {
					empties.add(pos);
				}
			}
		}
	}

	/**
	 * Energy conduits run up the four outer corners from the focus layer to Y -1.
	 */
	private static void addConduitCorners(List<StructureCell> cells, int y, int horizontal) {
		cells.add(cell(-horizontal, y, -horizontal, ModBlocks.ENERGY_CONDUIT));
		cells.add(cell(horizontal, y, -horizontal, ModBlocks.ENERGY_CONDUIT));
		cells.add(cell(-horizontal, y, horizontal, ModBlocks.ENERGY_CONDUIT));
		cells.add(cell(horizontal, y, horizontal, ModBlocks.ENERGY_CONDUIT));
	}

	private static void addTier2ControllerLayer(List<StructureCell> cells) {
		int h = PROFILE_T2.horizontal;
		for (int z = -h; z <= h; z++) {
			for (int x = -h; x <= h; x++) {
				cells.add(cell(x, 0, z, tier2ControllerBlock(x, z)));
			}
		}
	}

	/**
	 * Adding the half-width turns coordinates into grid indices: (0, 0) reads row 2, column 2, the
	 * 'K' of "SSKSS", so the centre is the controller.
	 */
	private static Block tier2ControllerBlock(int x, int z) {
		int row = z + PROFILE_T2.horizontal;
		int col = x + PROFILE_T2.horizontal;
		char symbol = TIER2_CONTROLLER_LAYER[row].charAt(col);
		return switch (symbol) {
			case 'K' -> ModBlocks.LASER_DRILL_CONTROLLER.get();
			case 'T' -> ModBlocks.structureBlockForTier(TIER2);
			default -> ModBlocks.ENERGY_STABILIZER.get();
		};
	}

	private static void addTier3ControllerLayer(List<StructureCell> cells) {
		int h = PROFILE_T3.horizontal;
		for (int z = -h; z <= h; z++) {
			for (int x = -h; x <= h; x++) {
				cells.add(cell(x, 0, z, tier3ControllerBlock(x, z)));
			}
		}
	}

	private static Block tier3ControllerBlock(int x, int z) {
		int row = z + PROFILE_T3.horizontal;
		int col = x + PROFILE_T3.horizontal;
		char symbol = TIER3_CONTROLLER_LAYER[row].charAt(col);
		return switch (symbol) {
			case 'K' -> ModBlocks.LASER_DRILL_CONTROLLER.get();
			case 'T' -> ModBlocks.structureBlockForTier(TIER3);
			default -> ModBlocks.ENERGY_STABILIZER.get();
		};
	}

	private static void addTier4ControllerLayer(List<StructureCell> cells) {
		int h = PROFILE_T4.horizontal;
		for (int z = -h; z <= h; z++) {
			for (int x = -h; x <= h; x++) {
				cells.add(cell(x, 0, z, tier4ControllerBlock(x, z)));
			}
		}
	}

	/**
	 * (-2, -2) reads row 2, column 2 of the tier 4 grid, a 'K', which is why that offset appears
	 * among the secondary controllers.
	 */
	private static Block tier4ControllerBlock(int x, int z) {
		int row = z + PROFILE_T4.horizontal;
		int col = x + PROFILE_T4.horizontal;
		char symbol = TIER4_CONTROLLER_LAYER[row].charAt(col);
		return switch (symbol) {
			case 'K' -> ModBlocks.LASER_DRILL_CONTROLLER.get();
			case 'T' -> ModBlocks.structureBlockForTier(TIER4);
			default -> ModBlocks.ENERGY_STABILIZER.get();
		};
	}

	/**
	 * Any tier outside 2 to 4, including 0, falls back to tier 1 data.
	 */
	public static List<StructureCell> requiredCells(int tier) {
		return switch (tier) {
			case TIER2 -> TIER2_REQUIRED;
			case TIER3 -> TIER3_REQUIRED;
			case TIER4 -> TIER4_REQUIRED;
			default -> TIER1_REQUIRED;
		};
	}

	private static BlockPos[] emptyCells(int tier) {
		return switch (tier) {
			case TIER2 -> TIER2_EMPTY;
			case TIER3 -> TIER3_EMPTY;
			case TIER4 -> TIER4_EMPTY;
			default -> TIER1_EMPTY;
		};
	}

	/**
	 * Normalizes the position to the origin first, so a tier 4 secondary controller reports the
	 * tier of its whole drill; returns 0 when the position is not a controller or no tier matches.
	 */
	public static int resolveTier(Level level, BlockPos controller) {
		BlockPos origin = resolveMultiblockOrigin(level, controller);
		if (origin == null) {
			return 0;
		}
		for (int tier : TIERS_DESCENDING) {
			if (matchesProfile(level, origin, tier)) {
				return tier;
			}
		}
		return 0;
	}

	/**
	 * Returns null only when the position is not a controller. A controller that forms a drill
	 * itself is its own origin; otherwise it is tried as each secondary by subtracting the offset,
	 * so a controller at (12, 64, 8) with offset (2, 0, -2) tests (10, 64, 10) for a complete tier
	 * 4 drill.
	 */
	public static BlockPos resolveMultiblockOrigin(Level level, BlockPos controller) {
		if (!level.getBlockState(controller).is(ModBlocks.LASER_DRILL_CONTROLLER.get())) {
			return null;
		}
		for (int tier : TIERS_DESCENDING) {
			if (matchesProfile(level, controller, tier)) {
				return controller;
			}
		}
		for (BlockPos offset : TIER4_SECONDARY_CONTROLLER_OFFSETS) {
			BlockPos center = controller.subtract(offset);
			if (level.getBlockState(center).is(ModBlocks.LASER_DRILL_CONTROLLER.get())
					&& matchesProfile(level, center, TIER4)) {
				return center;
			}
		}
		// Falling through yields the controller itself even when nothing matches, so a non-null
		// result does not mean a valid drill.
		return controller;
	}

	/**
	 * Uses the tier 4 box around controller regardless of the actual tier; level is not consulted.
	 */
	public static boolean isWithinFootprint(Level level, BlockPos controller, BlockPos worldPos) {
		return isWithinMaxFootprint(controller, worldPos);
	}

	public static Optional<BlockPos> getControllerForPart(BlockPos partPos) {
		return Optional.ofNullable(PART_INDEX.get(partPos));
	}

	public static void clearPartIndex() {
		PART_INDEX.clear();
	}

	/**
	 * Drops this origin's old entries first, so parts that left the structure stop pointing at it,
	 * then maps every required cell of the tier. immutable() keeps later changes to a
	 * MutableBlockPos argument out of the map.
	 */
	public static void updatePartIndex(BlockPos controller, int tier, boolean valid) {
		clearPartIndexForController(controller);
		if (!valid || tier == 0) {
			return;
		}
		for (StructureCell cell : requiredCells(tier)) {
			PART_INDEX.put(controller.offset(cell.offset()).immutable(), controller.immutable());
		}
	}

	/**
	 * Scans the whole map, so the cost grows with the number of indexed parts across all drills.
	 */
	private static void clearPartIndexForController(BlockPos controller) {
		PART_INDEX.entrySet().removeIf(entry -> entry.getValue().equals(controller));
	}

	/**
	 * Plain glass and every stained glass block count, so coloured glass can stand in for the
	 * required base glass.
	 */
	private static boolean isLaserDrillGlass(BlockState state) {
		return state.is(Blocks.GLASS) || state.getBlock() instanceof StainedGlassBlock;
	}

	public static boolean connectsVisuallyForStructure(BlockState neighbor) {
		return isLaserDrillGlass(neighbor);
	}

	/**
	 * Glass and laser focus requirements accept any variant, so a differently coloured focus still
	 * completes the structure; every other block must match exactly.
	 */
	private static boolean matchesRequiredCell(BlockState state, StructureCell cell) {
		Block required = cell.required();
		if (required == Blocks.GLASS) {
			return isLaserDrillGlass(state);
		}
		if (ModBlocks.isLaserFocusBlock(required)) {
			return ModBlocks.isLaserFocusBlock(state.getBlock());
		}
		return state.is(required);
	}

	/**
	 * The box spans local Y -8 to 1 and -4 to 4 horizontally: a block at (3, -8, -4) relative to
	 * controller is inside, (5, 0, 0) is not.
	 */
	private static boolean isWithinMaxFootprint(BlockPos controller, BlockPos clicked) {
		BlockPos rel = clicked.subtract(controller);
		return rel.getY() >= MAX_MIN_Y
				&& rel.getY() <= FOOTPRINT_MAX_Y
				&& Math.abs(rel.getX()) <= MAX_HORIZONTAL
				&& Math.abs(rel.getZ()) <= MAX_HORIZONTAL;
	}

	/**
	 * Recognizes every block type used by any tier, whether or not the block belongs to a drill;
	 * it decides which clicks and block changes concern drills.
	 */
	private static boolean isLaserDrillInteractBlock(BlockState state) {
		return isLaserDrillGlass(state)
				|| ModBlocks.isLaserDrillStructureBlock(state.getBlock())
				|| state.is(ModBlocks.ENERGY_CONDUIT.get())
				|| state.is(ModBlocks.ENERGY_STABILIZER.get())
				|| ModBlocks.isLaserFocusBlock(state.getBlock())
				|| state.is(ModBlocks.MINERAL_EXTRACTOR.get())
				|| state.is(ModBlocks.LASER_DRILL_CONTROLLER.get());
	}

	/**
	 * Whether the state is any laser drill part.
	 */
	public static boolean isLaserDrillPartState(BlockState state) {
		return isLaserDrillInteractBlock(state);
	}

	/**
	 * Glass and colored focus blocks let the vertical drill beam pass.
	 */
	public static boolean isBeamTransparent(BlockState state) {
		return isLaserDrillGlass(state) || ModBlocks.isLaserFocusBlock(state.getBlock());
	}

	/**
	 * True when a column from {@code controllerPos} pierces glass/focus and reaches bedrock.
	 */
	public static boolean isBeamActive(Level level, BlockPos controllerPos) {
		// measureDepthToBedrock returns either -1 or at least 1, so this is true exactly when
		// bedrock was reached through an open column.
		return measureDepthToBedrock(level, controllerPos) > 0;
	}

	/**
	 * Controllers in this multiblock still emitting a beam (bedrock below, transparent column).
	 */
	public static List<BlockPos> listActiveBeamControllers(Level level, BlockPos origin, int tier) {
		// The whole structure at origin is checked first; each emitter then needs its own clear
		// column, so a tier 4 drill can report anywhere from zero to five controllers.
		if (tier <= 0 || !isValid(level, origin)) {
			return List.of();
		}
		List<BlockPos> active = new ArrayList<>();
		if (isBeamController(level, origin) && isBeamActive(level, origin)) {
			active.add(origin);
		}
		if (tier == TIER4) {
			for (BlockPos offset : TIER4_SECONDARY_CONTROLLER_OFFSETS) {
				BlockPos secondary = origin.offset(offset);
				if (isBeamController(level, secondary) && isBeamActive(level, secondary)) {
					active.add(secondary);
				}
			}
		}
		return List.copyOf(active);
	}

	/**
	 * Rolls the mineral for the active focus color and current beam depth.
	 */
	public static ItemStack mineralForBeam(Level level, BlockPos origin, BlockPos controllerPos, int tier) {
		if (tier <= 0) {
			return ItemStack.EMPTY;
		}
		// The focus sits on the layer above the base, straight under the given controller: for
		// tier 4 with origin (100, 64, 100) and controller (102, 64, 98), rel is (2, 0, -2),
		// focusY is -7 and the focus is read at (102, 57, 98).
		int focusY = profileForTier(tier).minY() + 1;
		BlockPos rel = controllerPos.subtract(origin);
		BlockPos focusPos = origin.offset(rel.getX(), focusY, rel.getZ());
		// When dyeColorForLaserFocus finds no colour, null is passed to the roll.
		DyeColor focusColor = ModBlocks.dyeColorForLaserFocus(level.getBlockState(focusPos).getBlock()).orElse(null);
		// The depth is passed as measured, so a blocked column hands -1 to the roll.
		int beamDepth = measureDepthToBedrock(level, controllerPos);
		return LaserDrillOreRegistry.roll(level, controllerPos, focusColor, beamDepth);
	}

	@Nullable
	public static LaserDrillControllerBlockEntity getOriginBlockEntity(Level level, BlockPos from) {
		// Returns null when no drill is found or the origin's block entity is not a controller
		// block entity.
		return findController(level, from)
				.map(level::getBlockEntity)
				.filter(LaserDrillControllerBlockEntity.class::isInstance)
				.map(LaserDrillControllerBlockEntity.class::cast)
				.orElse(null);
	}

	/**
	 * Extractors, conduits and stabilizers accept energy connections; only extractors accept item
	 * outputs.
	 */
	public static boolean isEnergyConnectionBlock(BlockState state) {
		return state.is(ModBlocks.MINERAL_EXTRACTOR.get())
				|| state.is(ModBlocks.ENERGY_CONDUIT.get())
				|| state.is(ModBlocks.ENERGY_STABILIZER.get());
	}

	public static boolean isItemOutputConnectionBlock(BlockState state) {
		return state.is(ModBlocks.MINERAL_EXTRACTOR.get());
	}

	/**
	 * Counts air/glass/focus from {@code controller} straight down to bedrock (inclusive).
	 *
	 * @return beam length in blocks, or -1 if an opaque block is in the way or no bedrock is reached
	 */
	public static int measureDepthToBedrock(Level level, BlockPos controller) {
		// Steps down one block at a time, counting each step before testing it: with the
		// controller at Y 10, bedrock at Y -64 and a level minimum of -64, the result is 74.
		BlockPos.MutableBlockPos cursor = controller.mutable();
		int depth = 0;
		int minY = level.getMinY();
		// Stops once the cursor reaches the level's minimum Y, so a controller placed there, or a
		// column with no bedrock, returns -1.
		while (cursor.getY() > minY) {
			cursor.move(0, -1, 0);
			depth++;
			BlockState state = level.getBlockState(cursor);
			if (state.is(Blocks.BEDROCK)) {
				return depth;
			}
			// Empty structure cells may hold any non-drill block, and such a block in the beam
			// column ends the measurement here.
			if (!state.isAir() && !isBeamTransparent(state)) {
				return -1;
			}
		}
		return -1;
	}

	/** Beam emitters: the origin controller, plus the secondary controllers of a tier 4 drill at the origin's Y. */
	public static boolean isBeamController(Level level, BlockPos controllerPos) {
		if (!level.getBlockState(controllerPos).is(ModBlocks.LASER_DRILL_CONTROLLER.get())) {
			return false;
		}
		// Resolving the origin and tier lets a secondary controller be judged by its whole drill.
		BlockPos origin = resolveMultiblockOrigin(level, controllerPos);
		if (origin == null) {
			return false;
		}
		int tier = resolveTier(level, origin);
		if (tier == 0) {
			return false;
		}
		BlockPos rel = controllerPos.subtract(origin);
		if (rel.getY() != 0) {
			return false;
		}
		if (rel.equals(BlockPos.ZERO)) {
			return true;
		}
		if (tier != TIER4) {
			return false;
		}
		for (BlockPos offset : TIER4_SECONDARY_CONTROLLER_OFFSETS) {
			if (rel.equals(offset)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the focus under the controller the same way as mineralForBeam and returns
	 * beamColorForLaserFocus of it; -1 when the position is not an emitting controller of a valid
	 * drill.
	 */
	public static int resolveBeamColor(Level level, BlockPos controllerPos) {
		BlockPos origin = resolveMultiblockOrigin(level, controllerPos);
		if (origin == null || !isBeamController(level, controllerPos)) {
			return -1;
		}
		int tier = resolveTier(level, origin);
		if (tier == 0) {
			return -1;
		}
		int focusY = profileForTier(tier).minY() + 1;
		BlockPos rel = controllerPos.subtract(origin);
		BlockPos focusPos = origin.offset(rel.getX(), focusY, rel.getZ());
		return ModBlocks.beamColorForLaserFocus(level.getBlockState(focusPos).getBlock());
	}

	/**
	 * The origin gets the resolved tier, or 0 when invalid. A controller found at any secondary
	 * offset is marked valid with tier 4 only when the drill is a valid tier 4; otherwise it
	 * receives false and 0, whatever tier the origin has.
	 */
	public static void updateControllerBlockEntities(Level level, BlockPos origin, int tier, boolean valid) {
		int syncedTier = valid ? tier : 0;
		syncControllerBlockEntity(level, origin, valid, syncedTier);
		for (BlockPos offset : TIER4_SECONDARY_CONTROLLER_OFFSETS) {
			BlockPos secondary = origin.offset(offset);
			if (level.getBlockState(secondary).is(ModBlocks.LASER_DRILL_CONTROLLER.get())) {
				boolean secondaryValid = valid && tier == TIER4;
				syncControllerBlockEntity(level, secondary, secondaryValid, secondaryValid ? TIER4 : 0);
			}
		}
	}

	/**
	 * Positions without a controller block entity are skipped.
	 */
	private static void syncControllerBlockEntity(Level level, BlockPos pos, boolean valid, int tier) {
		if (level.getBlockEntity(pos) instanceof LaserDrillControllerBlockEntity blockEntity) {
			blockEntity.updateStructureState(valid, tier);
		}
	}

	/**
	 * The menu opens only for a player who is not sneaking and has an empty main hand.
	 */
	public static boolean shouldOpenLaserDrillMenu(Player player) {
		if (player.isShiftKeyDown()) {
			return false;
		}
		return player.getMainHandItem().isEmpty();
	}

	/**
	 * Compares squared distance from the eyes to the block centre with the squared reach: an
	 * interaction range of 4.5 gives reach 5.0 and a limit of 25.0.
	 */
	public static boolean isWithinBlockReach(Player player, BlockPos target) {
		double reach = player.blockInteractionRange() + 0.5D;
		return player.getEyePosition().distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(target)) <= reach * reach;
	}

	/**
	 * Raycasts along the view, stepping past non-drill blocks, to find the first laser drill part hit.
	 */
	public static BlockHitResult raycastLaserDrillPart(Player player, double reach) {
		Level level = player.level();
		net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
		net.minecraft.world.phys.Vec3 look = player.getViewVector(1.0F);
		net.minecraft.world.phys.Vec3 end = eye.add(look.scale(reach));
		net.minecraft.world.phys.Vec3 cursor = eye;
		BlockPos lastPos = null;

		// At most 128 clips are made, bounding the work when many blocks lie along the ray; the
		// method returns null when no drill part is found.
		for (int step = 0; step < 128; step++) {
			// OUTLINE tests each block's selection shape, and fluids are ignored.
			BlockHitResult hit = level.clip(new ClipContext(
					cursor,
					end,
					ClipContext.Block.OUTLINE,
					ClipContext.Fluid.NONE,
					player));
			if (hit.getType() != HitResult.Type.BLOCK) {
				break;
			}
			BlockPos pos = hit.getBlockPos();
			// A clip starting inside or on a block can return that block again; jumping to 0.501
			// blocks beyond its centre along the view moves the cursor on through it.
			if (pos.equals(lastPos)) {
				cursor = net.minecraft.world.phys.Vec3.atCenterOf(pos).add(look.scale(0.501D));
				continue;
			}
			lastPos = pos;
			if (isLaserDrillInteractBlock(level.getBlockState(pos))) {
				return hit;
			}
			// Resumes 0.05 blocks past the hit so the next clip starts beyond the surface just
			// found.
			cursor = hit.getLocation().add(look.scale(0.05D));
			// Within 0.01 blocks of the end point (1e-4 squared) nothing is left to search.
			if (cursor.distanceToSqr(end) < 1.0E-4D) {
				break;
			}
		}
		return null;
	}

	/**
	 * Prefers the laser drill part under the crosshair; otherwise the clicked hint if it is a reachable drill part.
	 */
	public static BlockPos resolveLaserDrillClickTarget(Player player, BlockPos clickedHint) {
		// Half a block beyond the interaction range, the same reach isWithinBlockReach uses when
		// it rechecks each candidate.
		double reach = player.blockInteractionRange() + 0.5D;
		BlockHitResult hit = raycastLaserDrillPart(player, reach);
		if (hit != null) {
			BlockPos looked = hit.getBlockPos();
			if (isWithinBlockReach(player, looked)) {
				return looked;
			}
		}
		if (clickedHint != null && isLaserDrillInteractBlock(player.level().getBlockState(clickedHint))
				&& isWithinBlockReach(player, clickedHint)) {
			return clickedHint;
		}
		return null;
	}

	/**
	 * Nearest point on the drill footprint AABB must be within 8 blocks (clamped distance).
	 */
	public static boolean isPlayerNearStructure(Player player, BlockPos origin, int tier) {
		// Without a tier, the player's position must be within 8 blocks (64 squared) of the origin
		// block centre.
		if (tier <= 0) {
			return player.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(origin)) <= 64.0D;
		}
		TierProfile profile = profileForTier(tier);
		int h = profile.horizontal();
		int minY = profile.minY();
		net.minecraft.world.phys.Vec3 playerPos = player.position();
		// Clamps the player into the footprint box, whose far faces lie one block past the last
		// block coordinate. Tier 1 at origin (0, 64, 0) gives x and z in [-1, 2] and y in [59,
		// 66]; a player at (10, 64, 0.5) clamps to (2, 64, 0.5), distance squared 64, which
		// passes.
		double nearestX = clamp(playerPos.x, origin.getX() - h, origin.getX() + h + 1.0D);
		double nearestY = clamp(playerPos.y, origin.getY() + minY, origin.getY() + FOOTPRINT_MAX_Y + 1.0D);
		double nearestZ = clamp(playerPos.z, origin.getZ() - h, origin.getZ() + h + 1.0D);
		return player.distanceToSqr(nearestX, nearestY, nearestZ) <= 64.0D;
	}

	private static TierProfile profileForTier(int tier) {
		return switch (tier) {
			case TIER2 -> PROFILE_T2;
			case TIER3 -> PROFILE_T3;
			case TIER4 -> PROFILE_T4;
			default -> PROFILE_T1;
		};
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	private static boolean canOpenMenu(Level level, BlockPos origin) {
		return isValid(level, origin);
	}

	/**
	 * Looser than findControllerFromStructureCell: any cell whose block fits the clicked state
	 * proposes an origin, which only has to resolve to a controller block, not a complete drill. A
	 * candidate replaces the best only at an equal or higher tier, so the result comes from the
	 * highest tier that proposed one, the last such candidate within it.
	 */
	private static Optional<BlockPos> findOriginFromStructurePart(Level level, BlockPos clicked) {
		BlockState clickedState = level.getBlockState(clicked);
		BlockPos bestOrigin = null;
		int bestTier = 0;
		for (int tier : TIERS_DESCENDING) {
			for (StructureCell cell : requiredCells(tier)) {
				if (!matchesRequiredCell(clickedState, cell)) {
					continue;
				}
				BlockPos candidateOrigin = clicked.subtract(cell.offset());
				BlockPos origin = resolveMultiblockOrigin(level, candidateOrigin);
				if (origin == null || !level.getBlockState(origin).is(ModBlocks.LASER_DRILL_CONTROLLER.get())) {
					continue;
				}
				if (tier >= bestTier) {
					bestTier = tier;
					bestOrigin = origin;
				}
			}
		}
		return Optional.ofNullable(bestOrigin);
	}

	/**
	 * Last fallback for the menu: the controller block nearest to from, normalized to its origin,
	 * with no structure check.
	 */
	private static Optional<BlockPos> findNearestControllerOrigin(Level level, BlockPos from) {
		BlockPos bestOrigin = null;
		int bestDistSq = Integer.MAX_VALUE;
		for (int dx = -MAX_HORIZONTAL; dx <= MAX_HORIZONTAL; dx++) {
			// Only controllers whose footprint could hold the start are searched, from one block
			// below it up to SEARCH_DY_MAX above it. Ties in distance keep the first one scanned.
			for (int dy = -FOOTPRINT_MAX_Y; dy <= SEARCH_DY_MAX; dy++) {
				for (int dz = -MAX_HORIZONTAL; dz <= MAX_HORIZONTAL; dz++) {
					BlockPos candidate = from.offset(dx, dy, dz);
					if (!level.getBlockState(candidate).is(ModBlocks.LASER_DRILL_CONTROLLER.get())) {
						continue;
					}
					// Squared offset, so dx 2, dy 1, dz 0 gives 5.
					int distSq = dx * dx + dy * dy + dz * dz;
					if (distSq < bestDistSq) {
						bestDistSq = distSq;
						bestOrigin = resolveMultiblockOrigin(level, candidate);
					}
				}
			}
		}
		return Optional.ofNullable(bestOrigin);
	}

	/** Resolves controller origin for UI: any drill part state or nearest controller in range. */
	private static Optional<BlockPos> findMenuOrigin(Level level, BlockPos from) {
		// Tried in order: findController (part index, the position itself as a controller, strict
		// structure search), then the looser part match, then the nearest controller; the first to
		// find something wins.
		Optional<BlockPos> origin = findController(level, from);
		if (origin.isPresent()) {
			return origin;
		}
		origin = findOriginFromStructurePart(level, from);
		if (origin.isPresent()) {
			return origin;
		}
		return findNearestControllerOrigin(level, from);
	}

	/**
	 * A position counts as valid when it, or the origin it resolves to, completes some tier.
	 */
	public static boolean isValid(Level level, BlockPos controller) {
		return resolveTier(level, controller) != 0;
	}

	/**
	 * Requires a controller block at the given position, then stops at the first mismatch;
	 * required cells are checked before empty cells.
	 */
	private static boolean matchesProfile(Level level, BlockPos controller, int tier) {
		if (!level.getBlockState(controller).is(ModBlocks.LASER_DRILL_CONTROLLER.get())) {
			return false;
		}
		for (StructureCell cell : requiredCells(tier)) {
			BlockPos target = controller.offset(cell.offset());
			if (!matchesRequiredCell(level.getBlockState(target), cell)) {
				return false;
			}
		}
		for (BlockPos emptyOffset : emptyCells(tier)) {
			if (!isEmptyCellOccupantValid(level, controller, tier, emptyOffset)) {
				return false;
			}
		}
		return true;
	}

	/** Empty cells may hold air or any block that is not a laser drill part. */
	private static boolean isEmptyCellOccupantValid(Level level, BlockPos controller, int tier, BlockPos emptyOffset) {
		BlockState state = level.getBlockState(controller.offset(emptyOffset));
		if (state.isAir()) {
			return true;
		}
		return !isLaserDrillStructureBlock(state);
	}

	/**
	 * Same block set as isLaserDrillInteractBlock.
	 */
	private static boolean isLaserDrillStructureBlock(BlockState state) {
		return isLaserDrillGlass(state)
				|| ModBlocks.isLaserDrillStructureBlock(state.getBlock())
				|| state.is(ModBlocks.ENERGY_CONDUIT.get())
				|| state.is(ModBlocks.ENERGY_STABILIZER.get())
				|| ModBlocks.isLaserFocusBlock(state.getBlock())
				|| state.is(ModBlocks.MINERAL_EXTRACTOR.get())
				|| state.is(ModBlocks.LASER_DRILL_CONTROLLER.get());
	}

	/**
	 * Checks the cached part index first, then whether from is itself a controller, then a strict
	 * structure search whose hit is written back to the index. An indexed origin no longer holding
	 * a controller block normalizes to empty and falls through; one that still holds a controller
	 * is returned even if its structure has since become incomplete.
	 */
	public static Optional<BlockPos> findController(Level level, BlockPos from) {
		Optional<BlockPos> indexed = getControllerForPart(from);
		if (indexed.isPresent()) {
			BlockPos origin = normalizeToOrigin(level, indexed.get()).orElse(null);
			if (origin != null) {
				return Optional.of(origin);
			}
		}
		// Normalizing lets a secondary controller report its central origin.
		if (level.getBlockState(from).is(ModBlocks.LASER_DRILL_CONTROLLER.get())) {
			return normalizeToOrigin(level, from);
		}
		Optional<BlockPos> fromStructure = findControllerFromStructureCell(level, from);
		if (fromStructure.isPresent()) {
			ensurePartIndex(level, fromStructure.get());
			return fromStructure;
		}
		return Optional.empty();
	}

	private static Optional<BlockPos> normalizeToOrigin(Level level, BlockPos controller) {
		BlockPos origin = resolveMultiblockOrigin(level, controller);
		return origin != null ? Optional.of(origin) : Optional.empty();
	}

	public static void ensurePartIndex(Level level, BlockPos origin) {
		int tier = resolveTier(level, origin);
		updatePartIndex(origin, tier, tier != 0);
	}

	/**
	 * True only if part sits at one of the tier's required offsets from origin and holds an
	 * acceptable block there.
	 */
	private static boolean isExactPartOfTier(Level level, BlockPos origin, int tier, BlockPos part) {
		BlockPos rel = part.subtract(origin);
		BlockState state = level.getBlockState(part);
		for (StructureCell cell : requiredCells(tier)) {
			if (cell.offset().equals(rel) && matchesRequiredCell(state, cell)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Strict search: a proposed origin counts only if its drill resolves to exactly that cell's
	 * tier and clicked is a required part of it, so a block that merely resembles a part is not
	 * claimed. With tiers descending and a strict greater-than, the first valid candidate of the
	 * highest tier is kept.
	 */
	private static Optional<BlockPos> findControllerFromStructureCell(Level level, BlockPos clicked) {
		BlockState clickedState = level.getBlockState(clicked);
		BlockPos bestOrigin = null;
		int bestTier = 0;
		for (int tier : TIERS_DESCENDING) {
			for (StructureCell cell : requiredCells(tier)) {
				if (!matchesRequiredCell(clickedState, cell)) {
					continue;
				}
				BlockPos candidateOrigin = clicked.subtract(cell.offset());
				BlockPos origin = resolveMultiblockOrigin(level, candidateOrigin);
				if (origin == null) {
					continue;
				}
				int resolvedTier = resolveTier(level, origin);
				if (resolvedTier != tier || !isExactPartOfTier(level, origin, resolvedTier, clicked)) {
					continue;
				}
				if (resolvedTier > bestTier) {
					bestTier = resolvedTier;
					bestOrigin = origin;
				}
			}
		}
		return Optional.ofNullable(bestOrigin);
	}

	/**
	 * Server side only; the origin must carry a controller block entity, otherwise nothing is
	 * updated. Block entities and the part index are then updated with the same tier and validity.
	 */
	public static void refreshController(Level level, BlockPos controller) {
		if (level.isClientSide()) {
			return;
		}
		BlockPos origin = resolveMultiblockOrigin(level, controller);
		if (origin == null) {
			return;
		}
		if (!(level.getBlockEntity(origin) instanceof LaserDrillControllerBlockEntity)) {
			return;
		}
		int tier = resolveTier(level, origin);
		boolean valid = tier != 0;
		updateControllerBlockEntities(level, origin, tier, valid);
		updatePartIndex(origin, tier, valid);
	}

	/**
	 * Scans a 9 by 17 by 9 box (1,377 positions) around changed for controller blocks and
	 * refreshes each origin whose tier 4 sized footprint contains changed; a tier 4 drill seen
	 * through several of its controllers is refreshed once per controller. If changed is itself a
	 * drill block type, the drill found by findController is refreshed as well.
	 */
	public static void refreshNear(Level level, BlockPos changed) {
		if (level.isClientSide()) {
			return;
		}
		for (int dx = -MAX_HORIZONTAL; dx <= MAX_HORIZONTAL; dx++) {
			for (int dy = SEARCH_DY_MIN; dy <= SEARCH_DY_MAX; dy++) {
				for (int dz = -MAX_HORIZONTAL; dz <= MAX_HORIZONTAL; dz++) {
					BlockPos candidate = changed.offset(dx, dy, dz);
					if (!level.getBlockState(candidate).is(ModBlocks.LASER_DRILL_CONTROLLER.get())) {
						continue;
					}
					BlockPos origin = resolveMultiblockOrigin(level, candidate);
					if (origin != null && isWithinMaxFootprint(origin, changed)) {
						refreshController(level, origin);
					}
				}
			}
		}
		if (isLaserDrillInteractBlock(level.getBlockState(changed))) {
			findController(level, changed).ifPresent(origin -> refreshController(level, origin));
		}
	}

	/**
	 * On the client it returns SUCCESS without checking anything; the server redoes target, reach
	 * and origin resolution before opening.
	 */
	public static InteractionResult openMenu(Level level, BlockPos clicked, Player player) {
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		if (!shouldOpenLaserDrillMenu(player)) {
			return InteractionResult.PASS;
		}

		BlockPos effectiveClick = resolveLaserDrillClickTarget(player, clicked);
		if (effectiveClick == null) {
			effectiveClick = clicked;
		}
		if (!isLaserDrillInteractBlock(level.getBlockState(effectiveClick))) {
			return InteractionResult.PASS;
		}
		if (!isWithinBlockReach(player, effectiveClick)) {
			return InteractionResult.PASS;
		}

		Optional<BlockPos> controller = findMenuOrigin(level, effectiveClick);
		if (controller.isEmpty()) {
			return InteractionResult.PASS;
		}

		BlockPos origin = controller.get();
		// Rebuilds the index for this origin before the validity check, so the index reflects the
		// current structure even when the menu is refused.
		ensurePartIndex(level, origin);

		if (!canOpenMenu(level, origin)) {
			// An incomplete drill gets a translatable message and FAIL, which onRightClickBlock
			// treats as handled.
			player.sendSystemMessage(Component.translatable("message.electrical_power.laser_drill.incomplete"));
			return InteractionResult.FAIL;
		}
		if (level.getBlockEntity(origin) instanceof MenuProvider menuProvider) {
			if (player instanceof ServerPlayer serverPlayer) {
				// The origin is passed as the menu's extra-data position.
				serverPlayer.openMenu(menuProvider, origin);
				return InteractionResult.CONSUME;
			}
			return InteractionResult.PASS;
		}
		return InteractionResult.PASS;
	}

	/**
	 * Server side only. A click not aimed at a drill part is left alone unless the clicked block
	 * itself is a drill block type. Whenever openMenu returns something other than PASS, the event
	 * is cancelled with that result, which stops normal block use.
	 */
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (event.getLevel().isClientSide()) {
			return;
		}
		if (!shouldOpenLaserDrillMenu(event.getEntity())) {
			return;
		}
		BlockPos clicked = event.getPos();
		BlockPos target = resolveLaserDrillClickTarget(event.getEntity(), clicked);
		if (target == null) {
			if (!isLaserDrillInteractBlock(event.getLevel().getBlockState(clicked))) {
				return;
			}
			target = clicked;
		}
		InteractionResult result = openMenu(event.getLevel(), target, event.getEntity());
		if (result != InteractionResult.PASS) {
			event.setCanceled(true);
			event.setCancellationResult(result);
		}
	}

	/**
	 * Server side only; refreshNear re-evaluates every drill whose footprint covers the broken
	 * position.
	 */
	public static void onBlockBreak(BreakBlockEvent event) {
		if (!(event.getLevel() instanceof Level level) || level.isClientSide()) {
			return;
		}
		refreshNear(level, event.getPos());
	}

	/**
	 * Neighbor notifications schedule a particle check on the client and a structure refresh on
	 * the server.
	 */
	public static void onBlockChange(BlockEvent.NeighborNotifyEvent event) {
		if (!(event.getLevel() instanceof Level level)) {
			return;
		}
		if (level.isClientSide()) {
			LaserDrillParticleClient.scheduleCheckNear(level, event.getPos());
			return;
		}
		refreshNear(level, event.getPos());
	}

	/**
	 * Cells are offset from controller itself while resolveTier normalizes to the origin, so the
	 * positions line up with the drill when controller is its origin. Keeps required cells with at
	 * least one face neighbour outside the required set; empty cells count as outside, so cells
	 * bordering the hollow interior are included.
	 */
	public static List<BlockPos> outlineParticlePositions(Level level, BlockPos controller) {
		int tier = resolveTier(level, controller);
		if (tier == 0) {
			return List.of();
		}
		Set<BlockPos> filled = new HashSet<>();
		for (StructureCell cell : requiredCells(tier)) {
			filled.add(controller.offset(cell.offset()));
		}
		List<BlockPos> outline = new ArrayList<>();
		BlockPos.MutableBlockPos neighbor = new BlockPos.MutableBlockPos();
		// The break adds each position at most once; list order follows HashSet iteration.
		for (BlockPos pos : filled) {
			for (Direction direction : Direction.values()) {
				neighbor.setWithOffset(pos, direction);
				if (!filled.contains(neighbor)) {
					outline.add(pos);
					break;
				}
			}
		}
		return outline;
	}

	private static StructureCell cell(int x, int y, int z, Block block) {
		return new StructureCell(new BlockPos(x, y, z), block);
	}

	/**
	 * Resolves the deferred block at once, so it must already be registered.
	 */
	private static StructureCell cell(int x, int y, int z, DeferredBlock<Block> block) {
		return cell(x, y, z, block.get());
	}
}
