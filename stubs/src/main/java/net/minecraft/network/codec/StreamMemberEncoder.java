// Stand-in for net.minecraft.network.codec.StreamMemberEncoder (outside code not served here): a value writing
// itself to a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
