// Stand-in for net.minecraft.util.random.WeightedList (outside code not served here): values with weights, picked at
// random in proportion to the weights.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;

public final class WeightedList<E> {
    private final List<Entry<E>> entries;
    private final int totalWeight;

    private WeightedList(List<Entry<E>> entries) {
        this.entries = List.copyOf(entries);
        // Weights are summed without the game's overflow check, so a total past Integer.MAX_VALUE
        // wraps instead of throwing.
        this.totalWeight = entries.stream().mapToInt(Entry::weight).sum();
    }

    public static <E> WeightedList<E> of() {
        return new WeightedList<>(List.of());
    }

    public static <E> WeightedList<E> of(E value) {
        return new WeightedList<>(List.of(new Entry<>(value, 1)));
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public Optional<E> getRandom(RandomSource random) {
        if (totalWeight <= 0) return Optional.empty();
        int pick = random.nextInt(totalWeight);
        for (Entry<E> e : entries) {
            pick -= e.weight();
            if (pick < 0) return Optional.of(e.value());
        }
        return Optional.empty();
    }

    public record Entry<E>(E value, int weight) {
    }
}
