// Stand-in for net.minecraft.nbt.NbtOps (outside code not served here): DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    public Tag empty() {
        return EndTag.INSTANCE;
    }

    /**
     * Picks the tag type from the boxed class here, so an Integer gives an IntTag; Minecraft's
     * NbtOps makes a DoubleTag for any number.
     */
    public Tag createNumeric(Number value) {
        return switch (value) {
            case Byte b -> new ByteTag(b);
            case Short s -> new ShortTag(s);
            case Integer i -> new IntTag(i);
            case Long l -> new LongTag(l);
            case Float f -> new FloatTag(f);
            case Double d -> new DoubleTag(d);
            default -> value.doubleValue() == value.longValue() ? new LongTag(value.longValue()) : new DoubleTag(value.doubleValue());
        };
    }

    public Tag createBoolean(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    public Tag createString(String value) {
        return new StringTag(value);
    }

    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(tag::put);
        return tag;
    }

    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.box()) : DataResult.error(() -> "Not a number: " + input);
    }

    public DataResult<Boolean> getBooleanValue(Tag input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    public DataResult<Stream<Tag>> getStream(Tag input) {
        return input instanceof ListTag l ? DataResult.success(l.stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    public DataResult<Map<String, Tag>> getMap(Tag input) {
        return input instanceof CompoundTag c ? DataResult.success(c.entries()) : DataResult.error(() -> "Not a compound: " + input);
    }

    /** Rebuilds an NBT tree in another format. */
    public <U> U convertTo(DynamicOps<U> out, Tag tag) {
        return switch (tag) {
            // Every numeric tag goes through createNumeric here, where Minecraft's NbtOps calls
            // typed methods such as createByte and createInt.
            case NumericTag n -> out.createNumeric(n.box());
            case StringTag s -> out.createString(s.value());
            case ListTag l -> out.createList(l.stream().map(t -> convertTo(out, t)));
            case CompoundTag c -> {
                Map<String, U> map = new LinkedHashMap<>();
                c.entries().forEach((k, v) -> map.put(k, convertTo(out, v)));
                yield out.createMap(map);
            }
            default -> out.empty();
        };
    }

    /** Builds an NBT tree from a value of another format (maps, lists, numbers, then strings). */
    public <U> Tag convertFrom(DynamicOps<U> in, U input) {
        var map = in.getMap(input).result();
        if (map.isPresent()) {
            CompoundTag tag = new CompoundTag();
            map.get().forEach((k, v) -> tag.put(k, convertFrom(in, v)));
            return tag;
        }
        var list = in.getStream(input).result();
        if (list.isPresent()) return createList(list.get().map(v -> convertFrom(in, v)));
        var number = in.getNumberValue(input).result();
        if (number.isPresent()) return createNumeric(number.get());
        return in.getStringValue(input).map(this::createString).result().orElse(EndTag.INSTANCE);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
