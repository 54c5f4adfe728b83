// Stand-in for net.minecraft.network.codec.StreamCodec (outside code not served here): only what the mod calls.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
}
