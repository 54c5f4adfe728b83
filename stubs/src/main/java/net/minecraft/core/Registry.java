// Stand-in for net.minecraft.core.Registry (outside code not served here): only what the mod calls.
package net.minecraft.core;

public interface Registry<T> {
}
