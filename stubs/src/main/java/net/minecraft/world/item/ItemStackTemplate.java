// Stand-in for net.minecraft.world.item.ItemStackTemplate (outside code not served here): only what the mod calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** An immutable "item and count" (recipe results): JSON {"id": "ns:path", "count": n}. */
public record ItemStackTemplate(Holder<Item> item, int count) {
    public static final Codec<Holder<Item>> ITEM_CODEC = Identifier.CODEC.xmap(
            id -> BuiltInRegistries.ITEM.wrapAsHolder(BuiltInRegistries.ITEM.getValue(id)),
            holder -> BuiltInRegistries.ITEM.getKey(holder.value()));
    public static final Codec<ItemStackTemplate> CODEC = RecordCodecBuilder.create(i -> i.group(
            ITEM_CODEC.fieldOf("id").forGetter(ItemStackTemplate::item),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStackTemplate::count)
    ).apply(i, ItemStackTemplate::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStackTemplate> STREAM_CODEC = StreamCodec.of(
            (buf, t) -> {
                buf.writeUtf(BuiltInRegistries.ITEM.getKey(t.item().value()).toString());
                buf.writeVarInt(t.count());
            },
            buf -> new ItemStackTemplate(
                    BuiltInRegistries.ITEM.wrapAsHolder(BuiltInRegistries.ITEM.getValue(Identifier.parse(buf.readUtf()))),
                    buf.readVarInt()));

    public ItemStackTemplate(Item item, int count) {
        this(item.builtInRegistryHolder(), count);
    }

    public static ItemStackTemplate fromNonEmptyStack(ItemStack stack) {
        if (stack.isEmpty()) {
            throw new IllegalArgumentException("Empty stack has no template");
        }
        return new ItemStackTemplate(stack.getItem(), stack.getCount());
    }

    public ItemStack create() {
        return new ItemStack(item, count);
    }
}
