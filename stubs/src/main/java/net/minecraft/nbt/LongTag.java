// Stand-in for net.minecraft.nbt.LongTag (outside code not served here): a long tag.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    public Number box() {
        return value;
    }
}
