// Stand-in for net.minecraft.util.RandomSource (outside code not served here): only what the mod calls.
package net.minecraft.util;

public interface RandomSource {
}
