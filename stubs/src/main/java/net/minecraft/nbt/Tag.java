// Stand-in for net.minecraft.nbt.Tag (outside code not served here): a value of the NBT tree.
package net.minecraft.nbt;

public interface Tag {
    /** A deep copy; immutable tags return themselves. */
    default Tag copy() {
        return this;
    }
}
