/*
 * Generates a rubber tree: a vertical trunk of rubber logs, with some of its lowest layers swapped
 * for drip logs, topped by six foliage layers whose shapes come from FOLIAGE_LAYERS. place checks
 * every trunk position first, then sets the logs, then builds each layer through
 * placeFoliageLayer, which combines cross and square patterns. Each leaf goes only into air or a
 * replaceable block. Last, RubberLeafDecay.afterTreeGenerated runs on the canopy base.
 */
package BraneFen.world.level.levelgen.feature;

import BraneFen.registry.ModBlocks;
import BraneFen.world.block.RubberLeafDecay;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;

public record RubberTreeFeature() implements Feature {
    /**
     * The feature takes no configuration, so the codec always produces a new empty record.
     */
    public static final MapCodec<RubberTreeFeature> CODEC = MapCodec.unit(RubberTreeFeature::new);

    private enum FoliageLayerShape {
        /** + cross with arm length 1, center leaf on top layer */
        CROSS_3,
        /** 3×3 square (8 leaves around trunk) */
        SQUARE_3,
        /** 3×3 square + + cross arm 2 (large leaves) */
        LARGE_CROSS_5
    }

    /**
     * Layers run bottom to top, and layer 0 sits at trunkBaseHeight.
     */
    private static final FoliageLayerShape[] FOLIAGE_LAYERS = {
            FoliageLayerShape.CROSS_3,
            FoliageLayerShape.SQUARE_3,
            FoliageLayerShape.LARGE_CROSS_5,
            FoliageLayerShape.LARGE_CROSS_5,
            FoliageLayerShape.SQUARE_3,
            FoliageLayerShape.CROSS_3
    };

    /** Drip logs only on the lower trunk (layers 0..4). */
    private static final int DRIP_TRUNK_LAYERS = 5;

    /** Chance per lower-trunk layer to use the drip log (rubber_log_drip). */
    private static final int DRIP_CHANCE_PERCENT = 20;

    @Override
    public MapCodec<RubberTreeFeature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin) {
        int foliageLayers = FOLIAGE_LAYERS.length;
        // trunkBaseHeight is 5 or 6, so the trunk is 10 or 11 logs tall. The log column passes
        // through canopy layers 0 to 4, and the top CROSS_3 layer gets a centre leaf where there
        // is no log.
        int trunkBaseHeight = 5 + random.nextInt(2);
        int centerLogHeight = trunkBaseHeight + foliageLayers - 1;
        BlockState trunkLog = ModBlocks.RUBBER_LOG.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        BlockState dripLog = ModBlocks.RUBBER_LOG_DRIP.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        BlockState leaves = ModBlocks.RUBBER_LEAVES.get().defaultBlockState();

        // With trunks of at least 10 logs this is always 5; the min keeps the array within the
        // trunk for shorter trunks.
        int dripZone = Math.min(DRIP_TRUNK_LAYERS, centerLogHeight);
        boolean[] dripLayer = new boolean[dripZone];
        int dripCount = 0;
        for (int i = 0; i < dripZone; i++) {
            if (random.nextInt(100) < DRIP_CHANCE_PERCENT) {
                dripLayer[i] = true;
                dripCount++;
            }
        }
        // At 20% per layer, no layer is picked about 33% of the time (0.8^5 ≈ 0.328); one random
        // layer is then forced, so every tree has at least one drip log.
        if (dripCount == 0) {
            dripLayer[random.nextInt(dripZone)] = true;
        }

        for (int i = 0; i < centerLogHeight; i++) {
            // A blocked trunk position fails placement before any log or leaf is placed.
            if (!canReplaceForTree(level, origin.above(i))) {
                return false;
            }
        }
        for (int i = 0; i < centerLogHeight; i++) {
            BlockPos pos = origin.above(i);
            // The i < dripZone test keeps the index inside dripLayer, which only covers the drip
            // zone.
            BlockState log = i < dripZone && dripLayer[i] ? dripLog : trunkLog;
            // UPDATE_ALL updates neighbours and sends the change to clients.
            level.setBlock(pos, log, Block.UPDATE_ALL);
        }

        BlockPos canopyBase = origin.above(trunkBaseHeight);
        for (int layer = 0; layer < foliageLayers; layer++) {
            // Only the last layer gets a centre leaf; the lower CROSS_3 layer has the trunk at its
            // centre.
            boolean topLayer = layer == foliageLayers - 1;
            placeFoliageLayer(level, canopyBase.above(layer), leaves, FOLIAGE_LAYERS[layer], topLayer);
        }

        // Runs only after every log and leaf has been placed. Centred on the canopy base, the
        // refresh reaches every canopy layer (its scan spans 7 blocks each way).
        RubberLeafDecay.afterTreeGenerated(level, canopyBase);
        return true;
    }

    private static void placeFoliageLayer(WorldGenLevel level, BlockPos trunkPos, BlockState leaves, FoliageLayerShape shape, boolean leafCenter) {
        switch (shape) {
            case CROSS_3 -> {
                placeCrossFins(level, trunkPos, leaves, 1);
                if (leafCenter) {
                    tryPlaceLeaf(level, trunkPos, leaves);
                }
            }
            case SQUARE_3 -> placeSquareLayer(level, trunkPos, leaves, 1);
            case LARGE_CROSS_5 -> {
                // The distance-1 fins fall on cells the square already covers, so the layer is a
                // 3×3 ring plus four tips at distance 2, 12 leaves in all.
                placeSquareLayer(level, trunkPos, leaves, 1);
                placeCrossFins(level, trunkPos, leaves, 2);
            }
        }
    }

    private static void placeCrossFins(WorldGenLevel level, BlockPos trunkPos, BlockState leaves, int reach) {
        // A reach of 1 gives four leaves; a reach of 2 adds four more at distance 2.
        for (int d = 1; d <= reach; d++) {
            tryPlaceLeaf(level, trunkPos.offset(d, 0, 0), leaves);
            tryPlaceLeaf(level, trunkPos.offset(-d, 0, 0), leaves);
            tryPlaceLeaf(level, trunkPos.offset(0, 0, d), leaves);
            tryPlaceLeaf(level, trunkPos.offset(0, 0, -d), leaves);
        }
    }

    /** Fills the square of the given radius around the trunk, trunk column excluded. */
    private static void placeSquareLayer(WorldGenLevel level, BlockPos trunkPos, BlockState leaves, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                tryPlaceLeaf(level, trunkPos.offset(dx, 0, dz), leaves);
            }
        }
    }

    private static void tryPlaceLeaf(WorldGenLevel level, BlockPos pos, BlockState leaves) {
        // A blocked leaf position is skipped silently and leaves a gap, unlike a blocked trunk
        // position, which fails the whole tree.
        if (canReplaceForTree(level, pos)) {
            level.setBlock(pos, leaves, Block.UPDATE_ALL);
        }
    }

    private static boolean canReplaceForTree(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Air counts, and so does any state that reports itself replaceable, such as short grass.
        return state.isAir() || state.canBeReplaced();
    }
}
