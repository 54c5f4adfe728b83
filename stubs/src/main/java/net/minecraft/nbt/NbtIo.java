// Stand-in for net.minecraft.nbt.NbtIo (outside code not served here): the binary NBT form (type id, then payload;
// names as modified UTF-8), as used on the network.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private NbtIo() {
    }

    private static byte id(Tag tag) {
        return switch (tag) {
            case EndTag e -> 0;
            case ByteTag b -> 1;
            case ShortTag s -> 2;
            case IntTag i -> 3;
            case LongTag l -> 4;
            case FloatTag f -> 5;
            case DoubleTag d -> 6;
            case StringTag s -> 8;
            case ListTag l -> 9;
            case CompoundTag c -> 10;
            default -> throw new IllegalArgumentException("Unknown tag " + tag.getClass());
        };
    }

    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(id(tag));
        writePayload(tag, out);
    }

    public static Tag readAnyTag(DataInput in) throws IOException {
        // No byte quota limits the read here; the game's reader takes an accounter that also
        // counts bytes.
        return readPayload(in.readByte(), in, 0);
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case EndTag e -> { }
            case ByteTag b -> out.writeByte(b.value());
            case ShortTag s -> out.writeShort(s.value());
            case IntTag i -> out.writeInt(i.value());
            case LongTag l -> out.writeLong(l.value());
            case FloatTag f -> out.writeFloat(f.value());
            case DoubleTag d -> out.writeDouble(d.value());
            case StringTag s -> out.writeUTF(s.value());
            case ListTag l -> {
                byte type = l.isEmpty() ? 0 : id(l.get(0));
                out.writeByte(type);
                out.writeInt(l.size());
                for (Tag element : l) {
                    if (id(element) != type) throw new IOException("Mixed element types in list " + l);
                    writePayload(element, out);
                }
            }
            case CompoundTag c -> {
                for (var e : c.entries().entrySet()) {
                    out.writeByte(id(e.getValue()));
                    out.writeUTF(e.getKey());
                    writePayload(e.getValue(), out);
                }
                out.writeByte(0);
            }
            default -> throw new IOException("Unknown tag " + tag.getClass());
        }
    }

    private static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT tree too deep");
        return switch (type) {
            case 0 -> EndTag.INSTANCE;
            case 1 -> new ByteTag(in.readByte());
            case 2 -> new ShortTag(in.readShort());
            case 3 -> new IntTag(in.readInt());
            case 4 -> new LongTag(in.readLong());
            case 5 -> new FloatTag(in.readFloat());
            case 6 -> new DoubleTag(in.readDouble());
            case 8 -> new StringTag(in.readUTF());
            case 9 -> {
                byte elementType = in.readByte();
                int size = in.readInt();
                if (size < 0) throw new IOException("Negative list size");
                ListTag list = new ListTag();
                // An END-typed list of positive size yields that many END tags; the game rejects
                // it for a missing list type.
                for (int i = 0; i < size; i++) list.add(readPayload(elementType, in, depth + 1));
                yield list;
            }
            case 10 -> {
                CompoundTag tag = new CompoundTag();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    tag.put(key, readPayload(t, in, depth + 1));
                }
                yield tag;
            }
            // Ids 7, 11 and 12, the standard byte, int and long array tags, fail here as unknown.
            default -> throw new IOException("Unknown NBT type id " + type);
        };
    }
}
