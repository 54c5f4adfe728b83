/*
 * Describes a crusher result either as a fixed item stack template or as an item tag plus count,
 * and turns it into a concrete template at runtime. The map codec tries the tag form first, and
 * the stream codec writes a one-byte discriminator before the variant's own data. `resolve` is
 * called once registries exist: the template variant returns its value unchanged, while the tag
 * variant looks the tag up and throws if the tag is unknown or empty.
 */
package BraneFen.recipe;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;

/**
 * A machine result given either as a plain item stack template or as an item tag with a count.
 * When the tag contains multiple items, {@link #resolve} picks the first item whose registry id is in the
 * {@code electrical_power} namespace, otherwise the first item of the tag.
 */
public sealed interface CrusherStackRef permits CrusherStackRef.OfTemplate, CrusherStackRef.OfTag {

    /**
     * The count defaults to 1 when absent, and the codec rejects zero or negative values on
     * decode.
     */
    MapCodec<OfTag> OF_TAG_MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            TagKey.codec(Registries.ITEM).fieldOf("tag").forGetter(OfTag::tag),
            Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("count", 1).forGetter(OfTag::count)
    ).apply(i, OfTag::new));

    Codec<CrusherStackRef> CODEC = Codec.either(
            /* The tag form is tried first; a plain item stack template is accepted as the alternative */
            OF_TAG_MAP_CODEC.codec(),
            ItemStackTemplate.CODEC.xmap(CrusherStackRef.OfTemplate::new, r -> r.template()))
            // Each variant is encoded by its own codec.
            .xmap(e -> e.map(t -> t, t -> t), r -> switch (r) {
                case OfTag t -> Either.left(t);
                case OfTemplate t -> Either.right(t);
            });

    /**
     * The wire layout is a discriminator byte (0 for template, 1 for tag), then the payload; the
     * tag payload is the tag key followed by the count as a VarInt.
     */
    StreamCodec<RegistryFriendlyByteBuf, CrusherStackRef> STREAM_CODEC = StreamCodec.of(
            (buf, ref) -> {
                switch (ref) {
                    case OfTemplate t -> {
                        buf.writeByte(0);
                        ItemStackTemplate.STREAM_CODEC.encode(buf, t.template);
                    }
                    case OfTag t -> {
                        buf.writeByte(1);
                        TagKey.streamCodec(Registries.ITEM).encode(buf, t.tag);
                        buf.writeVarInt(t.count);
                    }
                }
            },
            buf -> {
                // The discriminator must be read before the payload. Any value other than 0 or 1
                // aborts decoding with an exception rather than guessing a variant.
                byte d = buf.readByte();
                return switch (d) {
                    case 0 -> new OfTemplate(ItemStackTemplate.STREAM_CODEC.decode(buf));
                    case 1 -> new OfTag(TagKey.streamCodec(Registries.ITEM).decode(buf), buf.readVarInt());
                    default -> throw new IllegalStateException("Unknown CrusherStackRef discriminator");
                };
            });

    ItemStackTemplate resolve(HolderLookup.Provider registries);

    record OfTemplate(ItemStackTemplate template) implements CrusherStackRef {
        public OfTemplate {
            Objects.requireNonNull(template);
        }

        @Override
        public ItemStackTemplate resolve(HolderLookup.Provider registries) {
            return template;
        }
    }

    record OfTag(TagKey<Item> tag, int count) implements CrusherStackRef {
        public OfTag {
            Objects.requireNonNull(tag);
        }

        @Override
        public ItemStackTemplate resolve(HolderLookup.Provider registries) {
            // Both lookups throw if the item registry or the tag is missing, so callers must be
            // ready for a RuntimeException.
            HolderLookup.RegistryLookup<Item> items = registries.lookupOrThrow(Registries.ITEM);
            HolderSet.Named<Item> set = items.getOrThrow(tag);
            Holder<Item> chosen = null;
            Holder<Item> fallback = null;
            for (var h : set) {
                // Remembers the first member in iteration order, so a tag with no matching
                // namespace still resolves.
                if (fallback == null) {
                    fallback = h;
                }
                // Holders with no resource key count as non-matching. For a tag of [minecraft:x,
                // electrical_power:y], y is chosen and the loop stops.
                boolean ourMod = h.unwrapKey()
                        .map(k -> "electrical_power".equals(k.identifier().getNamespace()))
                        .orElse(false);
                if (ourMod) {
                    chosen = h;
                    break;
                }
            }
            if (chosen == null) {
                chosen = fallback;
            }
            // Only reached when the tag has no members at all.
            if (chosen == null) {
                throw new IllegalStateException("Empty item tag (machine result): #" + tag.location());
            }
            return new ItemStackTemplate(chosen, count);
        }
    }
}
