/*
 * Spawns chimney smoke for an assembly. The chimney base sits one block behind the master, away
 * from the alternator. Smoke starts three blocks up, at the top of the three-high column, and is
 * pushed 0.40 toward the outer edge.
 */
package BraneFen.world.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/**
 * Smoke rising from the top of the chimney column, three blocks above its base.
 */
public final class CoalSteamGeneratorParticles {
    private CoalSteamGeneratorParticles() {
    }

    /**
     * With the alternator EAST, the outside step is -1 in x, so x = column.x + 0.1 ± 0.06 and z =
     * column.z + 0.5 ± 0.06.
     */
    public static void spawnChimneySmoke(Level level, BlockPos masterPos, Direction towardAlternator, RandomSource random) {
        BlockPos chimneyColumn = masterPos.relative(towardAlternator.getOpposite(), 1);
        double spread = 0.12;
        double edgeInset = 0.40;
        Direction towardOutside = towardAlternator.getOpposite();
        double x = chimneyColumn.getX() + 0.5 + towardOutside.getStepX() * edgeInset + (random.nextDouble() - 0.5) * spread;
        // The spawn height falls within 0.08 above the top face of the column's third block.
        double y = chimneyColumn.getY() + 3.0 + random.nextDouble() * 0.08;
        double z = chimneyColumn.getZ() + 0.5 + towardOutside.getStepZ() * edgeInset + (random.nextDouble() - 0.5) * spread;

        // Main plume from the stack top.
        level.addParticle(
                ParticleTypes.CAMPFIRE_COSY_SMOKE,
                x,
                y,
                z,
                0.0,
                0.045 + random.nextDouble() * 0.025,
                0.0
        );

        // About one call in four adds a slower plain smoke puff at the same spot.
        if (random.nextInt(4) == 0) {
            level.addParticle(
                    ParticleTypes.SMOKE,
                    x,
                    y,
                    z,
                    0.0,
                    0.02 + random.nextDouble() * 0.02,
                    0.0
            );
        }
    }
}
