// Stand-in for net.minecraft.core.Holder (outside code not served here): only what the mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    /** Answers from the tag JSON files on the classpath. */
    default boolean is(TagKey<T> tag) {
        // Tag membership is read straight from the tag JSON files on each call. The game answers
        // from the tags bound to a Reference when tags load.
        return unwrapKey().map(k -> k.isFor(tag.registry()) && TagLoader.contains(tag, k.identifier())).orElse(false);
    }

    default Stream<TagKey<T>> tags() {
        return Stream.empty();
    }

    /** A registry entry; its key is known once the value is registered. */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final T value;
        private ResourceKey<T> key;

        Reference(Registry<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        void bindKey(ResourceKey<T> key) {
            this.key = key;
        }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Unbound holder for " + value + " in " + owner.key());
            return key;
        }

        public boolean isBound() {
            return key != null;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.ofNullable(key);
        }

        @Override
        public Stream<TagKey<T>> tags() {
            if (key == null) return Stream.empty();
            return TagLoader.allTags(owner.key()).stream().filter(t -> TagLoader.contains(t, key.identifier()));
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
