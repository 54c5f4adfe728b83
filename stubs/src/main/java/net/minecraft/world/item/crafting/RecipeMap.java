// Stand-in for net.minecraft.world.item.crafting.RecipeMap (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.world.level.Level;

/** Loaded recipes grouped by type, in load order. */
public final class RecipeMap {
    public static final RecipeMap EMPTY = new RecipeMap(new LinkedHashMap<>(), List.of());

    private final Map<RecipeType<?>, List<RecipeHolder<?>>> byType;
    private final List<RecipeHolder<?>> all;

    private RecipeMap(Map<RecipeType<?>, List<RecipeHolder<?>>> byType, List<RecipeHolder<?>> all) {
        this.byType = byType;
        this.all = all;
    }

    public static RecipeMap create(Iterable<RecipeHolder<?>> recipes) {
        Map<RecipeType<?>, List<RecipeHolder<?>>> byType = new LinkedHashMap<>();
        List<RecipeHolder<?>> all = new ArrayList<>();
        for (RecipeHolder<?> holder : recipes) {
            byType.computeIfAbsent(holder.value().getType(), t -> new ArrayList<>()).add(holder);
            all.add(holder);
        }
        return new RecipeMap(byType, List.copyOf(all));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Collection<RecipeHolder<T>> byType(RecipeType<T> type) {
        return (Collection<RecipeHolder<T>>) (Collection<?>) byType.getOrDefault(type, List.of());
    }

    public Collection<RecipeHolder<?>> values() {
        return all;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Stream<RecipeHolder<T>> getRecipesFor(RecipeType<T> type, I input, Level level) {
        return input.isEmpty() ? Stream.empty() : byType(type).stream().filter(h -> h.value().matches(input, level));
    }
}
