// Stand-in for net.minecraft.core.MappedRegistry (outside code not served here): a registry that accepts entries at run time.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final List<Holder.Reference<T>> entries = new ArrayList<>();
    private final Map<Identifier, Holder.Reference<T>> byId = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** With a default id, unknown ids and values answer with that entry (as the game's defaulted registries do). */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (!entryKey.isFor(key)) throw new IllegalArgumentException(entryKey + " is not for " + key);
        if (byId.containsKey(entryKey.identifier())) throw new IllegalStateException("Duplicate registration " + entryKey);
        Holder.Reference<T> holder = byValue.get(value);
        if (holder == null) {
            holder = new Holder.Reference<>(this, entryKey, value);
            byValue.put(value, holder);
        } else if (holder.isBound()) {
            throw new IllegalStateException("Value registered twice: " + value + " as " + entryKey);
        } else {
            holder.bindKey(entryKey);
        }
        entries.add(holder);
        byId.put(entryKey.identifier(), holder);
        return holder;
    }

    @Override
    public synchronized Holder.Reference<T> wrapAsHolder(T value) {
        // For a value not yet registered, this caches an unbound Reference, which a later register
        // call binds to its key. The game's MappedRegistry returns a direct holder for such a
        // value instead.
        return byValue.computeIfAbsent(value, v -> new Holder.Reference<>(this, null, v));
    }

    @Override
    public synchronized Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return entryKey.isFor(key) ? get(entryKey.identifier()) : Optional.empty();
    }

    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        // A tag is offered whenever its JSON file exists, with no binding step. The game's
        // registry answers from the tags bound at load.
        return tag.isFor(key) && TagLoader.exists(tag) ? Optional.of(new HolderSet.Named<>(this, tag)) : Optional.empty();
    }

    @Override
    public synchronized T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        if (holder == null && defaultId != null) holder = byId.get(defaultId);
        return holder == null ? null : holder.value();
    }

    @Override
    public synchronized Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id)).map(Holder.Reference::value);
    }

    @Override
    public synchronized Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null && holder.isBound() ? holder.key().identifier() : defaultId;
    }

    @Override
    public synchronized Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? Optional.empty() : holder.unwrapKey();
    }

    @Override
    public synchronized boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public synchronized Set<Identifier> keySet() {
        Set<Identifier> out = new LinkedHashSet<>();
        for (Holder.Reference<T> holder : entries) out.add(holder.key().identifier());
        return out;
    }

    private synchronized List<Holder.Reference<T>> snapshot() {
        return List.copyOf(entries);
    }

    @Override
    public Stream<T> stream() {
        return snapshot().stream().map(Holder.Reference::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public Stream<HolderSet.Named<T>> listTags() {
        return TagLoader.allTags(key).stream().map(t -> new HolderSet.Named<>(this, t));
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
