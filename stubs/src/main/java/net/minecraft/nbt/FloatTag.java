// Stand-in for net.minecraft.nbt.FloatTag (outside code not served here): a float tag.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    public Number box() {
        return value;
    }
}
