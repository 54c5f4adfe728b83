/*
 * Four wind levels, each carrying a multiplier from 0 to 1. They serialize by lowercase name under
 * Locale.ROOT, which also forms the translation key.
 */
package BraneFen.world.wind;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

public enum WindIntensity implements StringRepresentable {
    NONE(0.0),
    WEAK(0.35),
    MEDIUM(0.7),
    STRONG(1.0);

    public static final EnumCodec<WindIntensity> CODEC = StringRepresentable.fromEnum(WindIntensity::values);

    private final double factor;

    WindIntensity(double factor) {
        this.factor = factor;
    }

    public double factor() {
        return this.factor;
    }

    public Component displayName() {
        return Component.translatable("gui.electrical_power.wind.intensity." + this.getSerializedName());
    }

    @Override
    public String getSerializedName() {
        // Locale.ROOT keeps the serialized name independent of the system language.
        return this.name().toLowerCase(Locale.ROOT);
    }
}
