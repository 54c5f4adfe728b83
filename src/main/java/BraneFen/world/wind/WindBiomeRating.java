/*
 * Buckets a biome wind factor into five ratings, each with a colour value and a translation key
 * built from its lowercase name; CODEC serializes the ratings by that same name.
 */
package BraneFen.world.wind;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/** Five-step rating of a biome wind factor. */
public enum WindBiomeRating implements StringRepresentable {
    VERY_BAD(0xFFC44E4E),
    BAD(0xFFE09050),
    GOOD(0xFFB8C878),
    VERY_GOOD(0xFF58C888),
    PERFECT(0xFF0E8A4A);

    public static final StringRepresentable.EnumCodec<WindBiomeRating> CODEC =
            StringRepresentable.fromEnum(WindBiomeRating::values);

    private final int color;

    WindBiomeRating(int color) {
        this.color = color;
    }

    public int color() {
        return this.color;
    }

    public Component displayName() {
        return Component.translatable("gui.electrical_power.wind_biome_rating." + this.getSerializedName());
    }

    /**
     * Bands are half-open and checked from low to high: 0.7 (forest) gives BAD, 1.0 gives GOOD,
     * 1.30 gives PERFECT, and 1.35 (mountain) gives PERFECT.
     */
    public static WindBiomeRating fromFactor(double biomeFactor) {
        if (biomeFactor < 0.55) {
            return VERY_BAD;
        }
        if (biomeFactor < 0.80) {
            return BAD;
        }
        if (biomeFactor < 1.05) {
            return GOOD;
        }
        if (biomeFactor < 1.30) {
            return VERY_GOOD;
        }
        return PERFECT;
    }

    @Override
    public String getSerializedName() {
        return this.name().toLowerCase();
    }
}
