/*
 * Holds the rules for a wind turbine built as a column of one mast block type, with a BASE section
 * at the bottom standing on a sturdy block and a nacelle directly above the top mast. Height
 * limits come from config, with constants used when config throws IllegalStateException, and the
 * downward walks are bounded by maxMastHeight()+1 steps. The base position is the anchor that
 * findBaseFrom, findController, nacellePos, nacelleTier and nacelleFacing resolve to. The rest
 * handles energy cables: empty ring cells and mast extensions around a base section pass
 * connections toward the controller block entity at the base. Cable placement searches for a free
 * cell outside the tapered mast shell.
 */
package BraneFen.world.wind;

import BraneFen.config.BraneFenConfig;
import BraneFen.registry.ModBlocks;
import BraneFen.world.block.WindTurbineMastBlock;
import BraneFen.world.block.WindTurbineNacelleBlock;
import BraneFen.world.blockentity.WindTurbineControllerBlockEntity;
import BraneFen.world.blockentity.WindTurbineMastExtensionBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class WindTurbineStructure {
    /**
     * These defaults are returned only when the config accessors throw IllegalStateException.
     */
    public static final int DEFAULT_MIN_MAST_HEIGHT = 35;
    public static final int DEFAULT_MAX_MAST_HEIGHT = 45;

    private WindTurbineStructure() {}

    /** Minimum mast height; falls back to the default when the config isn't available. */
    public static int minMastHeight() {
        try {
            return BraneFenConfig.windTurbineMinMastHeight();
        } catch (IllegalStateException ignored) {
            return DEFAULT_MIN_MAST_HEIGHT;
        }
    }

    /** Maximum mast height; falls back to the default when the config isn't available. */
    public static int maxMastHeight() {
        try {
            return BraneFenConfig.windTurbineMaxMastHeight();
        } catch (IllegalStateException ignored) {
            return DEFAULT_MAX_MAST_HEIGHT;
        }
    }

    /** Whether a mast count lies within the configured min–max range. */
    public static boolean isValidMastCount(int count) {
        // Both limits are inclusive: with the defaults, 35 and 45 are valid while 34 and 46 are
        // not.
        return count >= minMastHeight() && count <= maxMastHeight();
    }

    /** Mast count as a fraction of the max height, clamped to 0..1. */
    public static double heightFactor(int mastCount) {
        // Example: with max 45, a count of 30 gives about 0.667 and a count of 50 clamps to 1.0. A
        // zero max returns early, so there is never a division by zero.
        int max = maxMastHeight();
        if (max <= 0 || mastCount <= 0) {
            return 0.0;
        }
        return Mth.clamp((double) mastCount / (double) max, 0.0, 1.0);
    }

    public static boolean isMast(BlockState state) {
        return state.getBlock() instanceof WindTurbineMastBlock;
    }

    public static boolean isNacelle(BlockState state) {
        // Any block for which tierFor yields a tier counts as a nacelle.
        return WindTurbineNacelleBlock.tierFor(state.getBlock()) != null;
    }

    /** Whether the block at {@code below} has a sturdy top face. */
    public static boolean isSolidSupport(LevelReader level, BlockPos below) {
        BlockState state = level.getBlockState(below);
        return state.isFaceSturdy(level, below, Direction.UP);
    }

    /** Counts mast blocks from {@code topMast} down to its base section; 0 if the column is broken or unsupported. */
    public static int countMastColumn(LevelReader level, BlockPos topMast) {
        // Walks downward, and every block must be the same mast block as the top one. Mixing mast
        // types, finding no BASE within maxMastHeight()+1 steps, or having no sturdy block under
        // the base all give 0. Example: top at y=100 and base at y=66 on stone gives 35.
        BlockState top = level.getBlockState(topMast);
        if (!isMast(top)) {
            return 0;
        }
        Block mastType = top.getBlock();
        BlockPos pos = topMast;
        int count = 0;
        int limit = maxMastHeight() + 1;
        for (int i = 0; i < limit; i++) {
            BlockState state = level.getBlockState(pos);
            if (!state.is(mastType)) {
                return 0;
            }
            count++;
            if (state.getValue(WindTurbineMastBlock.SECTION) == MastSection.BASE) {
                return isSolidSupport(level, pos.below()) ? count : 0;
            }
            pos = pos.below();
        }
        return 0;
    }

    /** Mast blocks counted upward from a supported base section at {@code basePos}, including the base. */
    public static int mastCountFromBase(LevelReader level, BlockPos basePos) {
        BlockState base = level.getBlockState(basePos);
        if (!isMast(base) || base.getValue(WindTurbineMastBlock.SECTION) != MastSection.BASE) {
            return 0;
        }
        if (!isSolidSupport(level, basePos.below())) {
            return 0;
        }
        Block mastType = base.getBlock();
        int count = 1;
        int max = maxMastHeight();
        // Only the block type is checked above the base, not the section. The loop stops once
        // count exceeds max, so a taller stack reports max+1, for example 46 with the default max,
        // which isValidMastCount rejects.
        while (count <= max && level.getBlockState(basePos.above(count)).is(mastType)) {
            count++;
        }
        return count;
    }

    /** Whether the base carries a mast stack of valid height topped by a nacelle. */
    public static boolean validateStructure(Level level, BlockPos basePos) {
        int count = mastCountFromBase(level, basePos);
        if (!isValidMastCount(count)) {
            return false;
        }
        // The nacelle must sit directly above the last counted mast, at basePos.above(count).
        return isNacelle(level.getBlockState(basePos.above(count)));
    }

    /** Resolves any mast or nacelle position down to the mast base below the turbine. */
    @Nullable
    public static BlockPos findBaseFrom(Level level, BlockPos pos) {
        // A nacelle position first steps down one block onto the mast it stands on. Unlike
        // countMastColumn, the support under the base is not checked here.
        BlockState state = level.getBlockState(pos);
        if (isNacelle(state)) {
            pos = pos.below();
            state = level.getBlockState(pos);
        }
        if (!isMast(state)) {
            return null;
        }
        Block mastType = state.getBlock();
        int limit = maxMastHeight() + 1;
        for (int i = 0; i < limit; i++) {
            BlockState mast = level.getBlockState(pos);
            if (!mast.is(mastType)) {
                return null;
            }
            if (mast.getValue(WindTurbineMastBlock.SECTION) == MastSection.BASE) {
                return pos;
            }
            pos = pos.below();
        }
        return null;
    }

    @Nullable
    public static WindTurbineControllerBlockEntity findController(Level level, BlockPos pos) {
        BlockPos base = findBaseFrom(level, pos);
        if (base == null) {
            return null;
        }
        BlockEntity be = level.getBlockEntity(base);
        // The controller is whatever block entity sits at the base position; any other block
        // entity, or none, gives null.
        return be instanceof WindTurbineControllerBlockEntity controller ? controller : null;
    }

    /** True for offsets in the master's own layer other than the master cell itself. */
    public static boolean isBaseCableRingOffset(BlockPos offsetFromMaster) {
        // The horizontal bounds come from the caller's loop; this only excludes other layers and
        // the origin.
        if (offsetFromMaster.getY() != 0) {
            return false;
        }
        return offsetFromMaster.getX() != 0 || offsetFromMaster.getZ() != 0;
    }

    /**
     * Scans the 5x5 square in the same layer for a BASE mast section, leaving out the centre, so
     * the base cell itself is never a ring cell. Example: a cell two blocks east of a base finds
     * it at dx=-2 and returns true.
     */
    public static boolean isColumnBaseCableRingCell(BlockGetter level, BlockPos pos) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos ringOffset = new BlockPos(-dx, 0, -dz);
                if (!isBaseCableRingOffset(ringOffset)) {
                    continue;
                }
                BlockPos base = pos.offset(dx, 0, dz);
                BlockState state = level.getBlockState(base);
                if (!(state.getBlock() instanceof WindTurbineMastBlock)
                        || state.getValue(WindTurbineMastBlock.SECTION) != MastSection.BASE) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /** Cells one layer below a base mast section, within two blocks horizontally. */
    public static boolean isColumnSupportCell(BlockGetter level, BlockPos pos) {
        // Scans the 5x5 square one layer up, so the cell directly under a base counts as well as
        // the cells diagonally and beside it.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos base = pos.offset(dx, 1, dz);
                BlockState state = level.getBlockState(base);
                if (!(state.getBlock() instanceof WindTurbineMastBlock)
                        || state.getValue(WindTurbineMastBlock.SECTION) != MastSection.BASE) {
                    continue;
                }
                if (pos.getY() < base.getY()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMastFootprintCell(BlockGetter level, BlockPos pos) {
        return isColumnBaseCableRingCell(level, pos) || isColumnSupportCell(level, pos);
    }

    public static boolean isBaseMastCableRingExtension(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos).is(ModBlocks.WIND_TURBINE_MAST_EXTENSION.get())
                && isColumnBaseCableRingCell(level, pos);
    }

    /**
     * Empty ring cells let the connection pass. A non-air cell passes only if it is a mast
     * extension that also lies in a ring.
     */
    public static boolean isWindTurbineCablePassThrough(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return isColumnBaseCableRingCell(level, pos);
        }
        return isBaseMastCableRingExtension(level, pos);
    }

    /**
     * Whether a cable at {@code pipePos} should connect toward {@code neighborPos},
     * either directly to a controller or through the base cable ring via {@link #findControllerAlong}.
     */
    public static boolean connectsToWindTurbine(Level level, BlockPos pipePos, BlockPos neighborPos, Direction directionToNeighbor) {
        // A controller directly beside the cable always connects. Otherwise the neighbour must be
        // a pass-through cell and a controller must be reached by walking on in the same
        // direction.
        if (level.getBlockEntity(neighborPos) instanceof WindTurbineControllerBlockEntity) {
            return true;
        }
        if (isWindTurbineCablePassThrough(level, neighborPos)) {
            return findControllerAlong(level, pipePos, directionToNeighbor) != null;
        }
        if (level.getBlockState(neighborPos).is(ModBlocks.WIND_TURBINE_MAST_EXTENSION.get())
                && isColumnBaseCableRingCell(level, neighborPos)) {
            return findControllerAlong(level, pipePos, directionToNeighbor) != null;
        }
        return false;
    }

    /** Horizontal distance in blocks from the mast center at which cables are placed (always at least 1). */
    public static int cablePlacementDistance() {
        // Converts the taper-0 half-width in pixels, plus one pixel of margin, to blocks at 16
        // pixels per block, rounding up. For instance, if halfPixelsAt returned 23, then 24/16=1.5
        // would round up to 2.
        double halfPx = MastTaperProfile.TAPER_3_15.halfPixelsAt(0, 7) + 1.0;
        return Math.max(1, (int) Math.ceil(halfPx / 16.0));
    }

    /** Horizontal reach used when searching for a controller along a cable direction. */
    public static int horizontalEnergyReach() {
        // findControllerAlong adds 1 back, so the horizontal walk covers max(2,
        // cablePlacementDistance()) cells. Example: a distance of 2 gives a reach of 1 and a
        // two-step walk.
        return Math.max(1, cablePlacementDistance() - 1);
    }

    /**
     * Cell is a mast block, a mast extension owned by a mast, or lies within the tapered
     * radius of a nearby mast block.
     */
    public static boolean isInsideMastShellVolume(BlockGetter level, BlockPos pos) {
        // Mast extensions in footprint cells count as outside the shell so cables can sit in the
        // base ring. Elsewhere an extension counts as inside only while its master is a live mast.
        BlockState here = level.getBlockState(pos);
        if (isMast(here)) {
            return true;
        }
        if (here.is(ModBlocks.WIND_TURBINE_MAST_EXTENSION.get()) && !isMastFootprintCell(level, pos)) {
            if (level.getBlockEntity(pos) instanceof WindTurbineMastExtensionBlockEntity ext) {
                BlockPos master = ext.getMasterPos();
                if (!master.equals(BlockPos.ZERO) && isMast(level.getBlockState(master))) {
                    return true;
                }
            }
            return false;
        }

        // For masts up to one layer above or below and within search blocks horizontally, the
        // radius comes from that mast's own TAPER value. A cell is inside only when strictly
        // nearer than that radius, and the epsilon keeps cells exactly on the boundary outside.
        // The mast's own column is skipped, so cells straight above or below a mast are not caught
        // by this scan.
        int search = Math.max(2, cablePlacementDistance());
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -search; dx <= search; dx++) {
                for (int dz = -search; dz <= search; dz++) {
                    if (dx == 0 && dz == 0) {
                        continue;
                    }
                    BlockPos column = pos.offset(-dx, -dy, -dz);
                    BlockState state = level.getBlockState(column);
                    if (!isMast(state)) {
                        continue;
                    }
                    int taper = state.getValue(WindTurbineMastBlock.TAPER);
                    double radiusBlocks = (MastTaperProfile.TAPER_3_15.halfPixelsAt(taper, 7) + 1.0) / 16.0;
                    if (Math.hypot(dx, dz) < radiusBlocks - 1.0E-6) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Nullable
    public static BlockPos findMastBaseForCablePlacement(Level level, BlockPos hitPos) {
        BlockState state = level.getBlockState(hitPos);
        if (isMast(state)) {
            return findBaseFrom(level, hitPos);
        }
        if (state.is(ModBlocks.WIND_TURBINE_MAST_EXTENSION.get())
                && level.getBlockEntity(hitPos) instanceof WindTurbineMastExtensionBlockEntity ext) {
            BlockPos master = ext.getMasterPos();
            if (!master.equals(BlockPos.ZERO)) {
                return findBaseFrom(level, master);
            }
        }
        return findNearbyMastBase(level, hitPos);
    }

    @Nullable
    public static BlockPos findNearbyMastBase(Level level, BlockPos near) {
        // Picks the base of the nearest mast by Manhattan distance among masts that resolve to a
        // base. On ties the first one found in loop order wins, with dy, dx and dz ascending from
        // their lowest values.
        int search = Math.max(2, cablePlacementDistance() + 1);
        BlockPos best = null;
        int bestDist = Integer.MAX_VALUE;
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -search; dx <= search; dx++) {
                for (int dz = -search; dz <= search; dz++) {
                    BlockPos p = near.offset(dx, dy, dz);
                    if (!isMast(level.getBlockState(p))) {
                        continue;
                    }
                    BlockPos base = findBaseFrom(level, p);
                    if (base == null) {
                        continue;
                    }
                    int dist = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = base;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Place position for an energy cable outside the mast collision box,
     * preferring the side of the mast that was clicked.
     */
    @Nullable
    public static BlockPos energyCablePlacePosOutsideMast(
            Level level,
            BlockPos hitPos,
            Direction clickedFace,
            Vec3 hitLocation) {
        // Candidates lie in the base's own layer. Each of the four directions is tried in
        // preference order at cablePlacementDistance() and one block further. Unloaded chunks and
        // shell cells are skipped, and the first air or replaceable cell is returned.
        BlockPos base = findMastBaseForCablePlacement(level, hitPos);
        if (base == null) {
            return null;
        }

        Direction out = outwardHorizontal(base, clickedFace, hitLocation);
        if (out == null) {
            return null;
        }

        int dist = cablePlacementDistance();
        for (Direction dir : horizontalPreference(out)) {
            for (int d = dist; d <= dist + 1; d++) {
                BlockPos candidate = base.relative(dir, d);
                if (!level.hasChunkAt(candidate)) {
                    continue;
                }
                if (isInsideMastShellVolume(level, candidate)) {
                    continue;
                }
                BlockState there = level.getBlockState(candidate);
                if (there.isAir() || there.canBeReplaced()) {
                    return candidate;
                }
            }
        }
        return null;
    }

    @Nullable
    private static Direction outwardHorizontal(BlockPos base, Direction clickedFace, Vec3 hitLocation) {
        // Only x and z of the hit are used, measured from the centre of the base column. The
        // larger offset picks the axis, and ties go to x. Example: dx=0.8 and dz=-0.3 give EAST.
        double dx = hitLocation.x - base.getX() - 0.5;
        double dz = hitLocation.z - base.getZ() - 0.5;
        if (Math.abs(dx) >= 1.0E-3 || Math.abs(dz) >= 1.0E-3) {
            return Math.abs(dx) >= Math.abs(dz)
                    ? (dx > 0 ? Direction.EAST : Direction.WEST)
                    : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
        }
        // A hit within 0.001 of the centre on both axes falls back to the clicked face. A top or
        // bottom face then yields null, and no placement happens.
        if (clickedFace.getAxis().isHorizontal()) {
            return clickedFace;
        }
        return null;
    }

    /**
     * Example: NORTH yields NORTH, EAST, WEST, SOUTH, so the opposite side is tried last.
     */
    private static Direction[] horizontalPreference(Direction preferred) {
        return new Direction[] {
                preferred,
                preferred.getClockWise(),
                preferred.getCounterClockWise(),
                preferred.getOpposite()
        };
    }

    @Nullable
    public static WindTurbineControllerBlockEntity findControllerAlong(Level level, BlockPos from, Direction direction) {
        // Vertical directions check only the adjacent cell. The walk stops at an unloaded chunk or
        // at the first cell that is neither a controller nor a pass-through.
        int maxDistance = direction.getAxis().isHorizontal() ? horizontalEnergyReach() + 1 : 1;
        for (int dist = 1; dist <= maxDistance; dist++) {
            BlockPos p = from.relative(direction, dist);
            if (!level.hasChunkAt(p)) {
                return null;
            }
            BlockEntity be = level.getBlockEntity(p);
            if (be instanceof WindTurbineControllerBlockEntity controller) {
                return controller;
            }
            if (!isWindTurbineCablePassThrough(level, p)) {
                return null;
            }
        }
        return null;
    }

    @Nullable
    public static WindTier nacelleTier(Level level, BlockPos basePos) {
        // The result is whatever tierFor gives for the block found at nacellePos.
        BlockState nacelle = level.getBlockState(nacellePos(level, basePos));
        return WindTurbineNacelleBlock.tierFor(nacelle.getBlock());
    }

    @Nullable
    public static Direction nacelleFacing(Level level, BlockPos basePos) {
        BlockState nacelle = level.getBlockState(nacellePos(level, basePos));
        if (!isNacelle(nacelle)) {
            return null;
        }
        return nacelle.getValue(WindTurbineNacelleBlock.FACING);
    }

    /**
     * If basePos is not a supported BASE section, mastCountFromBase gives 0 and this returns
     * basePos itself, so callers must check the block found there.
     */
    public static BlockPos nacellePos(LevelReader level, BlockPos basePos) {
        return basePos.above(mastCountFromBase(level, basePos));
    }
}
