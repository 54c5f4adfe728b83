package BraneFen.world.block;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/**
 * Client-only particle effects for the laser drill multiblock: a one-shot outline
 * shown when the drill structure validates.
 */
public final class LaserDrillParticles {
    private static final float DUST_SCALE = 1.2F;

    /** Cap particle count on large assemblies. */
    private static final int MAX_PARTICLES = 100;

    private LaserDrillParticles() {
    }

    /**
     * Plays a brief outline of the multiblock's structure blocks, spraying outward
     * from the exterior faces. No-op on the server or when the tier is not positive.
     */
    public static void playValidationOutline(Level level, BlockPos controller, int tier) {
        if (!level.isClientSide() || tier <= 0) {
            return;
        }

        Set<BlockPos> filled = filledStructureBlocks(controller, tier);
        if (filled.isEmpty()) {
            return;
        }

        // Only the outer shell: blocks with at least one side not part of the structure.
        List<BlockPos> shell = new ArrayList<>();
        BlockPos.MutableBlockPos neighbor = new BlockPos.MutableBlockPos();
        for (BlockPos pos : filled) {
            for (Direction direction : Direction.values()) {
                neighbor.setWithOffset(pos, direction);
                if (!filled.contains(neighbor)) {
                    shell.add(pos.immutable());
                    break;
                }
            }
        }
        if (shell.isEmpty()) {
            return;
        }

        // Integer division keeps the visit count near MAX_PARTICLES but not strictly under it. For
        // example, 250 shell blocks give step 2 and 125 visits, while 199 give step 1 and 199
        // visits. Each visit may also add a second particle one time in three.
        int step = Math.max(1, shell.size() / MAX_PARTICLES);
        RandomSource random = level.getRandom();
        for (int i = 0; i < shell.size(); i += step) {
            BlockPos pos = shell.get(i);
            // This scans sides in the same order as the shell test, so it returns the side that
            // put the block in the shell.
            Direction face = outwardFace(filled, pos);
            spawnOnFace(level, pos, face, random);
            if (random.nextInt(3) == 0) {
                spawnOnFace(level, pos, face, random);
            }
        }
    }

    /** Pick one outward-facing side of an exterior block (stable spray origin). */
    private static Direction outwardFace(Set<BlockPos> filled, BlockPos pos) {
        BlockPos.MutableBlockPos neighbor = new BlockPos.MutableBlockPos();
        for (Direction direction : Direction.values()) {
            neighbor.setWithOffset(pos, direction);
            if (!filled.contains(neighbor)) {
                return direction;
            }
        }
        // This is reached only when all six neighbors are filled, which no shell block is.
        return Direction.UP;
    }

    private static Set<BlockPos> filledStructureBlocks(BlockPos controller, int tier) {
        Set<BlockPos> filled = new HashSet<>();
        for (LaserDrillMultiblock.StructureCell cell : LaserDrillMultiblock.requiredCells(tier)) {
            filled.add(controller.offset(cell.offset()));
        }
        return filled;
    }

    private static void spawnOnFace(Level level, BlockPos pos, Direction direction, RandomSource random) {
        double nx = direction.getStepX();
        double ny = direction.getStepY();
        double nz = direction.getStepZ();

        // Spawn just outside the block face, jittered on the perpendicular plane.
        double x = pos.getX() + 0.5 + nx * 0.52 + (random.nextDouble() - 0.5) * 0.12 * (1.0 - Math.abs(nx));
        double y = pos.getY() + 0.5 + ny * 0.52 + (random.nextDouble() - 0.5) * 0.12 * (1.0 - Math.abs(ny));
        double z = pos.getZ() + 0.5 + nz * 0.52 + (random.nextDouble() - 0.5) * 0.12 * (1.0 - Math.abs(nz));

        // Slow outward drift with a slight upward bias.
        level.addParticle(
                new DustParticleOptions(0xFF0000, DUST_SCALE),
                x,
                y,
                z,
                nx * 0.02,
                ny * 0.02 + 0.01,
                nz * 0.02
        );
    }
}
