/*
 * Gives each channel index an ARGB color for the I/O overlay. Indexes 0 to 7 come from a fixed
 * table, and higher ones get hues spaced by the golden-ratio fraction. overlay makes any of these
 * colors translucent.
 */
package BraneFen.machine.io;

/** Channel colors for the I/O overlay: a fixed palette, then golden-ratio hue steps. */
public final class MachineIoColors {
    private MachineIoColors() {}

    private static final int[] BASE = {
            0xFFE74C3C,
            0xFF3498DB,
            0xFF2ECC71,
            0xFFF1C40F,
            0xFF9B59B6,
            0xFFE67E22,
            0xFF1ABC9C,
            0xFFE91E63,
    };

    public static int color(int channelIndex) {
        if (channelIndex < 0) {
            // Negative indexes fall back to the first table entry instead of throwing.
            return BASE[0];
        }
        if (channelIndex < BASE.length) {
            return BASE[channelIndex];
        }
        // Example: index 8 gives 8 × 0.618 ≈ 4.944, so the hue is about 0.944. Consecutive indexes
        // land far apart on the hue circle.
        float hue = (channelIndex * 0.618033988749895f) % 1f;
        return hsla(hue, 0.7f, 0.5f, 1f);
    }

    public static int overlay(int channelIndex) {
        int c = color(channelIndex);
        // Keeps the RGB bits and replaces alpha with 0x55, about one third opacity.
        return (0x55 << 24) | (c & 0x00FFFFFF);
    }

    private static int hsla(float h, float s, float l, float a) {
        float r, g, b;
        // Standard HSL to RGB; with the saturation 0.7 and lightness 0.5 used above, q = 0.85 and
        // p = 0.15.
        float q = l < 0.5f ? l * (1f + s) : l + s - l * s;
        float p = 2f * l - q;
        r = hue2rgb(p, q, h + 0.33333334f);
        g = hue2rgb(p, q, h);
        b = hue2rgb(p, q, h - 0.33333334f);
        int ai = Math.round(a * 255f) & 0xFF;
        int ri = Math.round(r * 255f) & 0xFF;
        int gi = Math.round(g * 255f) & 0xFF;
        int bi = Math.round(b * 255f) & 0xFF;
        return (ai << 24) | (ri << 16) | (gi << 8) | bi;
    }

    private static float hue2rgb(float p, float q, float t) {
        // One wrap is enough, since h stays in [0,1) and the channel offsets are at most one
        // third.
        if (t < 0f) {
            t += 1f;
        }
        if (t > 1f) {
            t -= 1f;
        }
        if (t < 0.16666667f) {
            return p + (q - p) * 6f * t;
        }
        if (t < 0.5f) {
            return q;
        }
        if (t < 0.6666667f) {
            return p + (q - p) * (0.6666667f - t) * 6f;
        }
        return p;
    }
}
