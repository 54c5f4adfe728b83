// Stand-in for the game's tag loading: tag contents read from data/<ns>/tags/<registry>/<path>.json on the classpath.
package net.minecraft.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TagLoader {
    private static final Map<TagKey<?>, Set<Identifier>> RESOLVED = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<?>, List<TagKey<?>>> TAGS_BY_REGISTRY = new ConcurrentHashMap<>();

    private TagLoader() {
    }

    /** Folder below data/<ns>/tags/ for a registry: "item", "block", "worldgen/biome", "neoforge/fluid_type". */
    public static String directory(ResourceKey<? extends Registry<?>> registry) {
        Identifier id = registry.identifier();
        return id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE) ? id.getPath() : id.getNamespace() + "/" + id.getPath();
    }

    /** Element ids of the tag in file order, nested tags expanded; empty when no file defines it. */
    public static Set<Identifier> contents(TagKey<?> tag) {
        Set<Identifier> cached = RESOLVED.get(tag);
        if (cached == null) {
            cached = Collections.unmodifiableSet(resolve(tag, new LinkedHashSet<>()));
            RESOLVED.put(tag, cached);
        }
        return cached;
    }

    public static boolean contains(TagKey<?> tag, Identifier element) {
        return contents(tag).contains(element);
    }

    public static boolean exists(TagKey<?> tag) {
        return !ResourceManager.DATA.getResourceStack(file(tag)).isEmpty();
    }

    /** Every tag of the registry that some data file defines. */
    @SuppressWarnings("unchecked")
    public static <T> List<TagKey<T>> allTags(ResourceKey<? extends Registry<T>> registry) {
        return (List<TagKey<T>>) (List<?>) TAGS_BY_REGISTRY.computeIfAbsent(registry, r -> {
            List<TagKey<?>> out = new ArrayList<>();
            String dir = "/tags/" + directory(registry) + "/";
            for (String name : ((net.minecraft.server.packs.resources.ClasspathResources) ResourceManager.DATA).names()) {
                int slash = name.indexOf('/');
                if (slash > 0 && name.startsWith(dir, slash) && name.endsWith(".json")) {
                    Identifier id = Identifier.tryParse(name.substring(0, slash) + ":"
                            + name.substring(slash + dir.length(), name.length() - 5));
                    if (id != null) out.add(TagKey.create(registry, id));
                }
            }
            return List.copyOf(out);
        });
    }

    private static Identifier file(TagKey<?> tag) {
        return Identifier.fromNamespaceAndPath(tag.location().getNamespace(),
                "tags/" + directory(tag.registry()) + "/" + tag.location().getPath() + ".json");
    }

    private static Set<Identifier> resolve(TagKey<?> tag, Set<TagKey<?>> visiting) {
        Set<Identifier> out = new LinkedHashSet<>();
        if (!visiting.add(tag)) return out;
        Set<Identifier> removed = new LinkedHashSet<>();
        for (Resource resource : ResourceManager.DATA.getResourceStack(file(tag))) {
            JsonObject json;
            try (Reader reader = resource.openAsReader()) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (Exception e) {
                continue;
            }
            if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
            addEntries(tag, json.getAsJsonArray("values"), out, visiting);
            addEntries(tag, json.getAsJsonArray("remove"), removed, visiting);
        }
        out.removeAll(removed);
        visiting.remove(tag);
        return out;
    }

    private static void addEntries(TagKey<?> tag, JsonArray values, Set<Identifier> out, Set<TagKey<?>> visiting) {
        if (values == null) return;
        for (JsonElement value : values) {
            // The "required" flag of an object entry is ignored, so an element or nested tag that
            // does not exist never fails the whole tag as it does in the game; a nested tag with
            // no file adds nothing.
            String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (entry.startsWith("#")) {
                out.addAll(resolve(TagKey.create(tag.registry(), Identifier.parse(entry.substring(1))), visiting));
            } else {
                out.add(Identifier.parse(entry));
            }
        }
    }
}
