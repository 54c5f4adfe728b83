// Stand-in for net.minecraft.world.level.levelgen.Heightmap (outside code not served here): only what the mod calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {
    }

    /** Which blocks count as the surface: the column's height is one above the highest that does. */
    public enum Types {
        WORLD_SURFACE(s -> !s.isAir()),
        MOTION_BLOCKING(s -> !s.isAir() && (s.canOcclude() || s.liquid())),
        OCEAN_FLOOR(s -> !s.isAir() && s.canOcclude());

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        public Predicate<BlockState> isOpaque() {
            return opaque;
        }
    }
}
