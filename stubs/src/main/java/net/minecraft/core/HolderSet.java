// Stand-in for net.minecraft.core.HolderSet (outside code not served here): only what the mod calls.
package net.minecraft.core;

public interface HolderSet<T> {
}
