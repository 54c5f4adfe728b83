// Stand-in for net.minecraft.data.CachedOutput (outside code not served here): only what the mod calls.
package net.minecraft.data;

public interface CachedOutput {
}
