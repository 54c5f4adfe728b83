// Stand-in for net.minecraft.nbt.IntTag (outside code not served here): a int tag.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    public Number box() {
        return value;
    }
}
