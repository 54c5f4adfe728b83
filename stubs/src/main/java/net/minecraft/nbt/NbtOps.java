// Stand-in for net.minecraft.nbt.NbtOps (outside code not served here): only what the mod calls.
package net.minecraft.nbt;

public class NbtOps {
}
