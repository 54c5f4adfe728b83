/*
 * Supplies the tint for rubber tree leaves. It takes either a fixed base color, when no position
 * is given, or the biome's averaged foliage color, and passes it through boost. boost pushes each
 * channel away from the gray average with its own strength and offset, then scales all channels by
 * BRIGHTNESS_SCALE. Terrain particles reuse the in-world color.
 */
package BraneFen.client;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Делает цвет листьев каучукового дерева теплее, насыщеннее и темнее, чем у ванильной листвы.
 */
public final class RubberLeavesColors {
    /**
     * The final multiplier for every channel, so 200 becomes round(174.0) = 174.
     */
    private static final float BRIGHTNESS_SCALE = 0.87F;

    private RubberLeavesColors() {
    }

    public static BlockTintSource tintSource() {
        return new BlockTintSource() {
            @Override
            public int color(BlockState state) {
                return RubberLeavesColors.boost(0xFF48_B518);
            }

            public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
                return RubberLeavesColors.boost(BiomeColors.getAverageFoliageColor(level, pos));
            }

            public int colorAsTerrainParticle(BlockState state, BlockAndTintGetter level, BlockPos pos) {
                return colorInWorld(state, level, pos);
            }
        };
    }

    /**
     * The input alpha is masked away and the output is always opaque. Example: r=100, g=150, b=50
     * gives avg 100. Then r = 100+0+4 = 104, g = 150+round(37.5)+12 = 200, and b = 50+round(-20)-8
     * = 22. Scaling by 0.87 then gives 90, 174 and 19.
     */
    static int boost(int rgb) {
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        int avg = (r + g + b) / 3;
        r = Mth.clamp(r + Math.round((r - avg) * 0.55F) + 4, 0, 255);
        g = Mth.clamp(g + Math.round((g - avg) * 0.75F) + 12, 0, 255);
        b = Mth.clamp(b + Math.round((b - avg) * 0.40F) - 8, 0, 255);
        r = Mth.clamp(Math.round(r * BRIGHTNESS_SCALE), 0, 255);
        g = Mth.clamp(Math.round(g * BRIGHTNESS_SCALE), 0, 255);
        b = Mth.clamp(Math.round(b * BRIGHTNESS_SCALE), 0, 255);
        return 0xFF00_0000 | (r << 16) | (g << 8) | b;
    }
}
