// Stand-in for net.minecraft.world.item.crafting.Ingredient (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

/**
 * What a recipe slot accepts: an item tag, or a list of items. JSON: "ns:item", "#ns:tag", a list of
 * those, or {"item": ...} / {"tag": ...}.
 */
public final class Ingredient implements Predicate<ItemStack> {
    @Nullable
    private final TagKey<Item> tag;
    private final List<Holder<Item>> items;

    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Ingredient> parse(DynamicOps<T> ops, T input) {
            Optional<String> single = ops.getStringValue(input).result();
            if (single.isPresent()) {
                return fromString(single.get());
            }
            Optional<Stream<T>> list = ops.getStream(input).result();
            if (list.isPresent()) {
                List<Holder<Item>> holders = new ArrayList<>();
                for (T element : list.get().toList()) {
                    Optional<String> id = ops.getStringValue(element).result();
                    if (id.isEmpty() || id.get().startsWith("#")) {
                        return DataResult.error(() -> "Ingredient lists hold item ids only: " + element);
                    }
                    DataResult<Ingredient> one = fromString(id.get());
                    if (one.result().isEmpty()) {
                        return one;
                    }
                    holders.addAll(one.result().get().items);
                }
                // An empty list, or a list naming minecraft:air, succeeds here; the game's
                // Ingredient codec rejects both, because its ingredients must hold at least one
                // item and never air.
                return DataResult.success(new Ingredient(null, holders));
            }
            // This stub also accepts the {"item": ...} and {"tag": ...} object forms, which the
            // game's Ingredient codec no longer reads: it takes only an id string, a "#" tag
            // string, or a list of ids.
            Optional<Map<String, T>> map = ops.getMap(input).result();
            if (map.isPresent()) {
                T item = map.get().get("item");
                T tag = map.get().get("tag");
                Optional<String> id = item != null ? ops.getStringValue(item).result()
                        : tag != null ? ops.getStringValue(tag).result().map(s -> "#" + s) : Optional.empty();
                if (id.isPresent()) {
                    return fromString(id.get());
                }
            }
            return DataResult.error(() -> "Not an ingredient: " + input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ingredient value) {
            if (value.tag != null) {
                return DataResult.success(ops.createString("#" + value.tag.location()));
            }
            if (value.items.size() == 1) {
                return DataResult.success(ops.createString(itemId(value.items.get(0)).toString()));
            }
            return DataResult.success(ops.createList(value.items.stream().map(h -> ops.createString(itemId(h).toString()))));
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                buf.writeBoolean(ingredient.tag != null);
                if (ingredient.tag != null) {
                    buf.writeUtf(ingredient.tag.location().toString());
                } else {
                    buf.writeVarInt(ingredient.items.size());
                    for (Holder<Item> holder : ingredient.items) {
                        buf.writeUtf(itemId(holder).toString());
                    }
                }
            },
            buf -> {
                if (buf.readBoolean()) {
                    return new Ingredient(TagKey.create(Registries.ITEM, Identifier.parse(buf.readUtf())), List.of());
                }
                int n = buf.readVarInt();
                List<Holder<Item>> holders = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    holders.add(holderOf(BuiltInRegistries.ITEM.getValue(Identifier.parse(buf.readUtf()))));
                }
                return new Ingredient(null, holders);
            });

    private Ingredient(@Nullable TagKey<Item> tag, List<Holder<Item>> items) {
        this.tag = tag;
        this.items = List.copyOf(items);
    }

    private static DataResult<Ingredient> fromString(String s) {
        if (s.startsWith("#")) {
            Identifier id = Identifier.tryParse(s.substring(1));
            return id == null ? DataResult.error(() -> "Bad tag " + s)
                    : DataResult.success(new Ingredient(TagKey.create(Registries.ITEM, id), List.of()));
        }
        Identifier id = Identifier.tryParse(s);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return DataResult.error(() -> "Unknown item " + s);
        }
        return DataResult.success(new Ingredient(null, List.of(holderOf(BuiltInRegistries.ITEM.getValue(id)))));
    }

    private static Holder<Item> holderOf(Item item) {
        return BuiltInRegistries.ITEM.wrapAsHolder(item);
    }

    private static Identifier itemId(Holder<Item> holder) {
        return BuiltInRegistries.ITEM.getKey(holder.value());
    }

    public static Ingredient of(ItemLike... items) {
        List<Holder<Item>> holders = new ArrayList<>();
        for (ItemLike item : items) {
            holders.add(holderOf(item.asItem()));
        }
        return new Ingredient(null, holders);
    }

    public static Ingredient of(HolderSet<Item> set) {
        if (set instanceof HolderSet.Named<Item> named) {
            return new Ingredient(named.key(), List.of());
        }
        return new Ingredient(null, set.contents());
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(tag, List.of());
    }

    /** The accepted items (a tag's current entries). */
    public Stream<Holder<Item>> items() {
        if (tag != null) {
            return BuiltInRegistries.ITEM.get(tag).map(HolderSet::stream).orElseGet(Stream::empty);
        }
        return items.stream();
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (tag != null) {
            return stack.is(tag);
        }
        for (Holder<Item> holder : items) {
            if (stack.is(holder.value())) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return items().findAny().isEmpty();
    }

    public boolean isCustom() {
        return false;
    }

    /** How a recipe viewer shows this slot: the tag, one item, or each item in turn. */
    public SlotDisplay display() {
        if (tag != null) {
            return BuiltInRegistries.ITEM.get(tag).<SlotDisplay>map(SlotDisplay.TagSlotDisplay::new)
                    .orElse(SlotDisplay.Empty.INSTANCE);
        }
        if (items.size() == 1) {
            return new SlotDisplay.ItemSlotDisplay(items.get(0));
        }
        return new SlotDisplay.Composite(items.stream().<SlotDisplay>map(SlotDisplay.ItemSlotDisplay::new).toList());
    }

    @Override
    public String toString() {
        return tag != null ? "Ingredient[#" + tag.location() + "]" : "Ingredient" + items.stream().map(Ingredient::itemId).toList();
    }
}
