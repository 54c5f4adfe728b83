// Stand-in for net.minecraft.world.item.crafting.RecipeManager (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ClasspathResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server's recipes: every data/<ns>/recipe/*.json on the classpath, decoded through the codec of the
 * serializer its "type" field names (registered in BuiltInRegistries.RECIPE_SERIALIZER). Files whose type
 * is unknown or that fail to decode are logged and skipped, as the game does.
 */
public class RecipeManager implements RecipeAccess {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);

    private final HolderLookup.Provider registries;
    private RecipeMap recipes = RecipeMap.EMPTY;
    private final List<String> errors = new ArrayList<>();

    public RecipeManager(HolderLookup.Provider registries) {
        this.registries = registries;
        reload();
    }

    /** (Re)reads all recipe files from the classpath. */
    public void reload() {
        RecipeSerializer.bootstrap();
        errors.clear();
        List<RecipeHolder<?>> loaded = new ArrayList<>();
        // Reads only the recipe files found on the classpath under data, whereas the game's
        // manager fills itself from the enabled data packs during a resource reload. Here loading
        // happens in the constructor and on each explicit reload call.
        Map<Identifier, Resource> files = new ClasspathResources("data").listResources("recipe", id -> id.getPath().endsWith(".json"));
        for (Map.Entry<Identifier, Resource> file : files.entrySet()) {
            Identifier fileId = file.getKey();
            String path = fileId.getPath();
            Identifier id = Identifier.fromNamespaceAndPath(fileId.getNamespace(),
                    path.substring("recipe/".length(), path.length() - ".json".length()));
            try (Reader reader = file.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                Recipe<?> recipe = decode(id, json);
                if (recipe != null) {
                    loaded.add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), recipe));
                }
            } catch (Exception e) {
                error(id, e.toString());
            }
        }
        recipes = RecipeMap.create(loaded);
        LOGGER.info("Loaded {} recipes", loaded.size());
    }

    @Nullable
    private Recipe<?> decode(Identifier id, JsonElement json) {
        if (!(json instanceof JsonObject object) || !object.has("type")) {
            error(id, "no \"type\" field");
            return null;
        }
        Identifier type = Identifier.tryParse(object.get("type").getAsString());
        RecipeSerializer<?> serializer = type == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.getOptional(type).orElse(null);
        if (serializer == null) {
            error(id, "unknown recipe serializer " + object.get("type"));
            return null;
        }
        DataResult<? extends Recipe<?>> result = serializer.codec().codec().parse(JsonOps.INSTANCE, json);
        if (result.error().isPresent()) {
            error(id, result.error().get().message());
            return null;
        }
        return result.result().orElse(null);
    }

    private void error(Identifier id, String message) {
        String line = "Skipping recipe " + id + ": " + message;
        errors.add(line);
        LOGGER.warn(line);
    }

    /** Why recipe files were skipped in the last load (for the start's summary and tests). */
    public List<String> loadErrors() {
        return errors;
    }

    public HolderLookup.Provider registries() {
        return registries;
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes.values();
    }

    public RecipeMap recipeMap() {
        return recipes;
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return recipes.values().stream().filter(h -> h.id().equals(key)).findFirst();
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return recipes.getRecipesFor(type, input, level).findFirst();
    }

    /** As above, but the recipe with the given id (the last one used) is tried first. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input,
            Level level, @Nullable ResourceKey<Recipe<?>> lastRecipe) {
        if (lastRecipe != null) {
            for (RecipeHolder<T> holder : recipes.byType(type)) {
                if (holder.id().equals(lastRecipe) && holder.value().matches(input, level)) {
                    return Optional.of(holder);
                }
            }
        }
        return getRecipeFor(type, input, level);
    }
}
