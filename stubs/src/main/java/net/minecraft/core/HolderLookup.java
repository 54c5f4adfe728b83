// Stand-in for net.minecraft.core.HolderLookup (outside code not served here): only what the mod calls.
package net.minecraft.core;

public interface HolderLookup<T> {
}
