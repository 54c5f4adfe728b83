/*
 * Keeps the latest synced recipe map in a volatile static field, so every thread reads the newest
 * value; null means none is held.
 */
package BraneFen.client;

import net.minecraft.world.item.crafting.RecipeMap;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side copy of the synced {@link RecipeMap}.
 */
public final class BraneFenClientRecipeMap {
    @Nullable
    private static volatile RecipeMap lastSynced;

    private BraneFenClientRecipeMap() {
    }

    public static void set(@Nullable RecipeMap map) {
        lastSynced = map;
    }

    @Nullable
    public static RecipeMap get() {
        return lastSynced;
    }
}
