// Stand-in for net.minecraft.core.HolderSet (outside code not served here): only what the mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    default Stream<Holder<T>> stream() {
        return contents().stream();
    }

    default int size() {
        return contents().size();
    }

    default Optional<TagKey<T>> unwrapKey() {
        return Optional.empty();
    }

    @Override
    default Iterator<Holder<T>> iterator() {
        return contents().iterator();
    }

    /** A tag's entries in the registry, in file order; entries not (yet) registered are left out. */
    final class Named<T> implements HolderSet<T> {
        private final HolderLookup<T> owner;
        private final TagKey<T> key;

        Named(HolderLookup<T> owner, TagKey<T> key) {
            this.owner = owner;
            this.key = key;
        }

        public TagKey<T> key() {
            return key;
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public List<Holder<T>> contents() {
            // The tag file is re-read and each id looked up on every call, so entries registered
            // later appear and a new list comes back each time. The game's named set holds a list
            // bound when tags load.
            List<Holder<T>> out = new ArrayList<>();
            for (Identifier id : TagLoader.contents(key)) {
                owner.get(ResourceKey.create(key.registry(), id)).ifPresent(out::add);
            }
            return out;
        }

        @Override
        public String toString() {
            return "NamedSet(" + key + ")";
        }
    }
}
