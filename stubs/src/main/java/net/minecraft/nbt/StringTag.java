// Stand-in for net.minecraft.nbt.StringTag (outside code not served here): a string tag.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }
}
