// Stand-in for net.minecraft.nbt.NumericTag (outside code not served here): a tag holding a number.
package net.minecraft.nbt;

public sealed interface NumericTag extends Tag permits ByteTag, ShortTag, IntTag, LongTag, FloatTag, DoubleTag {
    Number box();
}
