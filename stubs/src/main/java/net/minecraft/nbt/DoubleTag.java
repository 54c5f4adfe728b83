// Stand-in for net.minecraft.nbt.DoubleTag (outside code not served here): a double tag.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    public Number box() {
        return value;
    }
}
