// Stand-in for net.minecraft.nbt.ByteTag (outside code not served here): a byte tag.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    public Number box() {
        return value;
    }
}
