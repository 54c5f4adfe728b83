/*
 * Maps recipe objects to their ids by reference identity, so equal but distinct objects keep
 * separate entries. The plugin empties the map when the JEI runtime goes away.
 */
package BraneFen.client.jei;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Maps recipe objects, by identity, to their recipe ids. */
public final class BraneFenJeiRecipeRegistry {
    private static final Map<Object, Identifier> RECIPE_IDS = new IdentityHashMap<>();

    private BraneFenJeiRecipeRegistry() {
    }

    public static void register(Object recipe, Identifier id) {
        RECIPE_IDS.put(recipe, id);
    }

    public static boolean isRegistered(Object recipe) {
        return RECIPE_IDS.containsKey(recipe);
    }

    public static Optional<Identifier> lookup(Object recipe) {
        return Optional.ofNullable(RECIPE_IDS.get(recipe));
    }

    public static void clear() {
        RECIPE_IDS.clear();
    }
}
