// Stand-in for net.minecraft.world.item.crafting.RecipeHolder (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceKey;

/** A loaded recipe with its id (data/<ns>/recipe/<path>.json gives ns:path). */
public record RecipeHolder<T extends Recipe<?>>(ResourceKey<Recipe<?>> id, T value) {
    @Override
    public String toString() {
        return id.identifier().toString();
    }
}
