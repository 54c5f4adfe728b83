// Stand-in for net.minecraft.world.level.storage.DimensionDataStorage (outside code not served here): a level's saved data.
package net.minecraft.world.level.saveddata;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;

/**
 * Saved data of one level. Loaded instances are cached by id; {@link #saveAll} encodes the dirty ones with their codec
 * into NBT kept here (the stand-in's disk), and a later load (after {@link #clearCache}) decodes from it.
 */
public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new HashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();
    private final Map<Identifier, Tag> stored = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T existing = get(type);
        if (existing != null) {
            return existing;
        }
        T created = type.constructor().get();
        cache.put(type.id(), created);
        types.put(type.id(), type);
        return created;
    }

    public <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData cached = cache.get(type.id());
        if (cached == null) {
            Tag tag = stored.get(type.id());
            if (tag == null) {
                return null;
            }
            cached = type.codec().parse(RegistryOps.create(NbtOps.INSTANCE, registries), tag).getOrThrow();
            cache.put(type.id(), cached);
            types.put(type.id(), type);
        }
        @SuppressWarnings("unchecked")
        T result = (T) cached;
        return result;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type.id(), data);
        types.put(type.id(), type);
        data.setDirty();
    }

    /** Encodes every dirty entry with its type's codec. */
    public void saveAll() {
        for (SavedDataType<?> type : types.values()) {
            save(type);
        }
    }

    private <T extends SavedData> void save(SavedDataType<T> type) {
        SavedData data = cache.get(type.id());
        if (data != null && data.isDirty()) {
            @SuppressWarnings("unchecked")
            T typed = (T) data;
            stored.put(type.id(), type.codec().encodeStart(RegistryOps.create(NbtOps.INSTANCE, registries), typed).getOrThrow());
            data.setDirty(false);
        }
    }

    /** The last saved NBT of an id, if any. */
    public Tag getSaved(Identifier id) {
        return stored.get(id);
    }

    /** Forgets the loaded instances, as a restart would; the next access decodes the saved NBT. */
    public void clearCache() {
        cache.clear();
    }
}
