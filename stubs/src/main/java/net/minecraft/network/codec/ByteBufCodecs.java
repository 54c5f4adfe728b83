// Stand-in for net.minecraft.network.codec.ByteBufCodecs (outside code not served here): only what the mod calls.
package net.minecraft.network.codec;

public interface ByteBufCodecs {
}
