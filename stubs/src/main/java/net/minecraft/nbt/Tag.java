// Stand-in for net.minecraft.nbt.Tag (outside code not served here): only what the mod calls.
package net.minecraft.nbt;

public interface Tag {
}
