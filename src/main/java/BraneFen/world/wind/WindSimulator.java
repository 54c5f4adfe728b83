/*
 * Estimates how strongly wind drives a turbine at a position by multiplying four factors: the
 * altitude/weather wind, the biome factor with a coastal boost, the clearance in front of the
 * nacelle, and a 0-or-1 sky exposure. sample runs the full clearance scan and the fine ocean scan.
 * sampleLight skips clearance and scans for ocean more coarsely. Altitude strength is stored in
 * the sample but reaches the total only through effectiveWindFactor.
 */
package BraneFen.world.wind;

import BraneFen.world.block.WindTurbineNacelleBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class WindSimulator {
    public static final double MIN_WIND = 0.1;

    public static final double MAX_WIND_WITHOUT_WEATHER = 0.5;

    /**
     * The multiplier at distance 0. Because the scan starts at one step, the real peak is about
     * 1.229 for the full scan (8/96) and 1.1875 for the light scan (16/64).
     */
    private static final double COASTAL_WIND_MAX = 1.25;

    /**
     * The full scan probes 12 rings of 8 points, which is 96 biome lookups; the light settings
     * below need 4 rings, which is 32.
     */
    private static final int OCEAN_SCAN_RADIUS = 96;

    private static final int OCEAN_SCAN_STEP = 8;

    private static final int OCEAN_SCAN_RADIUS_LIGHT = 64;

    private static final int OCEAN_SCAN_STEP_LIGHT = 16;

    private WindSimulator() {
    }

    public static WindSample sample(Level level, BlockPos nacellePos, @Nullable Direction facing) {
        int y = nacellePos.getY();
        double altitude = altitudeWindStrength(y);
        double biome = biomeFactorAt(level, nacellePos, false);
        double wind = effectiveWindFactor(level, y);
        // A null facing defaults to NORTH for the clearance box.
        double clearance = clearanceFactor(level, nacellePos, facing == null ? Direction.NORTH : facing);
        // Exposure is tested one block above the nacelle, whereas sampleLight tests the position
        // itself.
        double exposure = exposureFactor(level, nacellePos.above());
        // Any zero factor, typically exposure, makes the total 0.
        double total = wind * biome * clearance * exposure;
        return new WindSample(altitude, biome, wind, clearance, total);
    }

    /**
     * Cheaper sample: skips the clearance scan and uses the coarser coastal scan.
     */
    public static WindSample sampleLight(Level level, BlockPos pos) {
        int y = pos.getY();
        double altitude = altitudeWindStrength(y);
        double biome = biomeFactorAt(level, pos, true);
        double wind = effectiveWindFactor(level, y);
        double clearance = 1.0;
        double exposure = exposureFactor(level, pos);
        double total = wind * biome * clearance * exposure;
        return new WindSample(altitude, biome, wind, clearance, total);
    }

    /**
     * 1 when the position is exposed to wind, otherwise 0.
     */
    public static double exposureFactor(Level level, BlockPos pos) {
        return isExposedToWind(level, pos) ? 1.0 : 0.0;
    }

    /**
     * Exposed when the position or the block above sees the sky, or a loaded horizontal
     * neighbour (or the block above it) does. Never exposed inside liquid or unloaded chunks.
     */
    public static boolean isExposedToWind(Level level, BlockPos pos) {
        // The chunk check comes first so that unloaded positions are never read.
        if (!level.hasChunkAt(pos)) {
            return false;
        }
        if (level.getBlockState(pos).liquid()) {
            return false;
        }
        if (seesSky(level, pos) || seesSky(level, pos.above())) {
            return true;
        }
        // Only the four side neighbours are tried; unloaded ones are skipped instead of failing
        // the test.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = pos.relative(direction);
            if (!level.hasChunkAt(neighbor)) {
                continue;
            }
            if (seesSky(level, neighbor) || seesSky(level, neighbor.above())) {
                return true;
            }
        }
        return false;
    }

    private static boolean seesSky(Level level, BlockPos pos) {
        return level.hasChunkAt(pos) && level.canSeeSky(pos);
    }

    /** Altitude wind clamped to the no-weather range, raised to the current weather wind if higher. */
    public static double effectiveWindFactor(Level level, int y) {
        // Examples: y=48 gives 0.22·0.45 = 0.099, clamped up to 0.1; y=96 gives 0.32; y≥192 gives
        // 0.72, clamped down to 0.5.
        double fromAltitude = Mth.clamp(altitudeMinimumWind(y) * altitudeWindStrength(y), MIN_WIND, MAX_WIND_WITHOUT_WEATHER);
        double weather = WindWeatherManager.windFactor(level);
        // A weather factor of zero or below means no active weather, so altitude alone decides.
        if (weather <= 0.0) {
            return fromAltitude;
        }
        return Math.max(fromAltitude, weather);
    }

    /** Lowest plausible wind factor for a given altitude (before biome/clearance). */
    public static double altitudeMinimumWind(int y) {
        // Piecewise linear in y; for example, y=72 gives 0.27.
        if (y <= 48) {
            return 0.22;
        }
        if (y < 96) {
            return Mth.lerp((y - 48) / 48.0, 0.22, 0.32);
        }
        if (y < 192) {
            return Mth.lerp((y - 96) / 96.0, 0.32, 0.48);
        }
        return 0.48;
    }

    public static double altitudeWindStrength(int y) {
        // Same breakpoints as altitudeMinimumWind; y=72 gives 0.725.
        if (y <= 48) {
            return 0.45;
        }

        if (y < 96) {
            return Mth.lerp((y - 48) / 48.0, 0.45, 1.0);
        }

        if (y < 192) {
            return Mth.lerp((y - 96) / 96.0, 1.0, 1.5);
        }

        return 1.5;
    }

    /** Local terrain factor plus nearby coastal gain. */
    public static double biomeFactorAt(Level level, BlockPos pos, boolean light) {
        Holder<Biome> biome = level.getBiome(pos);
        double base = localBiomeFactor(biome);
        // Ocean, beach and river biomes already carry 1.25 and get no coastal boost on top.
        if (isOceanLike(biome)) {
            return base;
        }

        int nearest = nearestOceanDistance(level, pos, light);
        // A distance of radius+1 means no ocean was found.
        if (nearest > (light ? OCEAN_SCAN_RADIUS_LIGHT : OCEAN_SCAN_RADIUS)) {
            return base;
        }

        int radius = light ? OCEAN_SCAN_RADIUS_LIGHT : OCEAN_SCAN_RADIUS;
        // Example for the full scan with ocean at 48: lerp(0.5) = 1.125, so a forest gives
        // 0.7·1.125 = 0.7875.
        double coastal = Mth.lerp(nearest / (double) radius, COASTAL_WIND_MAX, 1.0);
        return base * coastal;
    }

    private static boolean isOceanLike(Holder<Biome> biome) {
        return biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_BEACH) || biome.is(BiomeTags.IS_RIVER);
    }

    private static int nearestOceanDistance(Level level, BlockPos pos, boolean light) {
        int step = light ? OCEAN_SCAN_STEP_LIGHT : OCEAN_SCAN_STEP;
        int radius = light ? OCEAN_SCAN_RADIUS_LIGHT : OCEAN_SCAN_RADIUS;
        // An unloaded origin reports "not found" without probing.
        if (!level.hasChunkAt(pos)) {
            return radius + 1;
        }

        // Each ring probes the four axis points and the four diagonal points. Diagonal hits are
        // reported as dist even though they are farther away, and the first ring with a hit wins.
        for (int dist = step; dist <= radius; dist += step) {
            if (isOceanLikeAt(level, pos.offset(dist, 0, 0))
                    || isOceanLikeAt(level, pos.offset(-dist, 0, 0))
                    || isOceanLikeAt(level, pos.offset(0, 0, dist))
                    || isOceanLikeAt(level, pos.offset(0, 0, -dist))
                    || isOceanLikeAt(level, pos.offset(dist, 0, dist))
                    || isOceanLikeAt(level, pos.offset(-dist, 0, dist))
                    || isOceanLikeAt(level, pos.offset(dist, 0, -dist))
                    || isOceanLikeAt(level, pos.offset(-dist, 0, -dist))) {
                return dist;
            }
        }

        return radius + 1;
    }

    private static boolean isOceanLikeAt(Level level, BlockPos check) {
        // Unloaded probes count as non-ocean.
        if (!level.hasChunkAt(check)) {
            return false;
        }
        return isOceanLike(level.getBiome(check));
    }

    private static double localBiomeFactor(Holder<Biome> biome) {
        // The first matching tag wins, so a biome tagged both hill and forest gets 1.35.
        if (isOceanLike(biome)) {
            return 1.25;
        }
        if (biome.is(BiomeTags.IS_MOUNTAIN) || biome.is(BiomeTags.IS_HILL)) {
            return 1.35;
        }
        if (biome.is(BiomeTags.IS_BADLANDS)) {
            return 1.1;
        }
        if (biome.is(BiomeTags.IS_JUNGLE)) {
            return 0.50;
        }
        if (biome.is(BiomeTags.IS_FOREST) || biome.is(BiomeTags.IS_TAIGA)) {
            return 0.7;
        }
        if (biome.is(BiomeTags.IS_NETHER) || biome.is(BiomeTags.IS_END)) {
            return 0.25;
        }
        return 1.0;
    }

    /** Share of open space in a 6×7×7 box in front of the nacelle, ignoring turbine blocks. */
    public static double clearanceFactor(Level level, BlockPos nacellePos, Direction facing) {
        // Samples 6·7·7 = 294 positions. Example: 49 solid blocks give a blocked share of 1/6, so
        // 1 - 0.2 = 0.8.
        int solid = 0;
        int total = 0;
        Direction left = facing.getClockWise();
        for (int forward = 1; forward <= 6; forward++) {
            for (int side = -3; side <= 3; side++) {
                for (int up = -3; up <= 3; up++) {
                    BlockPos sample = nacellePos.relative(facing, forward)
                            .relative(left, side)
                            .above(up);
                    BlockState state = level.getBlockState(sample);
                    total++;
                    // Mast and nacelle blocks are ignored so the turbine does not block its own
                    // wind.
                    if (!isWindStructure(state) && !state.isAir() && state.isSolidRender()) {
                        solid++;
                    }
                }
            }
        }

        if (total <= 0) {
            return 1.0;
        }

        double blocked = solid / (double) total;
        // The factor bottoms out at 0.15 once about 70.8% of the box is blocked.
        return Mth.clamp(1.0 - blocked * 1.2, 0.15, 1.0);
    }

    private static boolean isWindStructure(BlockState state) {
        // A non-null tier identifies any nacelle block.
        return WindTurbineStructure.isMast(state) || WindTurbineNacelleBlock.tierFor(state.getBlock()) != null;
    }
}
