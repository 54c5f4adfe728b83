/*
 * Holds a static table from recipe identifier to the minimum processor tier a smelting recipe
 * needs. reloadFrom parses the resource electrical_power:smelting_processor_requirements.json
 * through loadMap and swaps the whole table in via setRequirements, and minimumTierFor then reads
 * it. Until a reload runs, and whenever the file is absent or unreadable, the table is empty and
 * every recipe needs tier 1.
 */
package BraneFen.machine;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.crafting.Recipe;

/** Resource {@code electrical_power:smelting_processor_requirements}: recipe id → minimum processor tier 1–5. */
public final class SmeltingProcessorRequirements {
    private static final Identifier FILE_ID = Identifier.fromNamespaceAndPath("electrical_power", "smelting_processor_requirements.json");

    /**
     * Replaced as a whole rather than mutated, and starts empty so lookups before the first reload
     * return the default tier.
     */
    private static Map<Identifier, Integer> REQUIREMENTS = Map.of();

    private SmeltingProcessorRequirements() {}

    public static int minimumTierFor(ResourceKey<Recipe<?>> recipeKey) {
        // Recipes with no entry need tier 1, the lowest grade, so any processor qualifies.
        return REQUIREMENTS.getOrDefault(recipeKey.identifier(), 1);
    }

    public static void setRequirements(Map<Identifier, Integer> map) {
        // Copying into a new HashMap before wrapping keeps later edits to the caller's map out of
        // the table.
        REQUIREMENTS = Collections.unmodifiableMap(new HashMap<>(map));
    }

    public static void reloadFrom(ResourceManager resourceManager) {
        setRequirements(loadMap(resourceManager));
    }

    static Map<Identifier, Integer> loadMap(ResourceManager resourceManager) {
        Optional<Resource> opt = resourceManager.getResource(FILE_ID);
        if (opt.isEmpty()) {
            return Map.of();
        }
        try (BufferedReader reader = opt.get().openAsReader()) {
            JsonObject root = GsonHelper.parse(reader);
            Map<Identifier, Integer> out = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                // Values that are not JSON numbers are skipped, which leaves those recipes at the
                // default tier.
                if (!e.getValue().isJsonPrimitive() || !e.getValue().getAsJsonPrimitive().isNumber()) {
                    continue;
                }
                int tier = e.getValue().getAsInt();
                // Clamped to the valid range: 7 is stored as 5, and 0 or -2 as 1.
                tier = Math.max(1, Math.min(5, tier));
                out.put(Identifier.parse(e.getKey()), tier);
            }
            return out;
        } catch (IOException | RuntimeException ex) {
            return Map.of();
        }
    }

}
