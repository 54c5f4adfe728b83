// Stand-in for net.minecraft.nbt.ShortTag (outside code not served here): a short tag.
package net.minecraft.nbt;

public record ShortTag(short value) implements NumericTag {
    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    public Number box() {
        return value;
    }
}
