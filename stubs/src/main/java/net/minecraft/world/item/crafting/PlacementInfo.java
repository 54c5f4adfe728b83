// Stand-in for net.minecraft.world.item.crafting.PlacementInfo (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** The ingredients a recipe book would place, in grid order (empty cells left out). */
public final class PlacementInfo {
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of(), List.of());

    private final List<Ingredient> ingredients;
    private final List<Optional<Integer>> slotsToIngredientIndex;

    private PlacementInfo(List<Ingredient> ingredients, List<Optional<Integer>> slotsToIngredientIndex) {
        this.ingredients = ingredients;
        this.slotsToIngredientIndex = slotsToIngredientIndex;
    }

    public static PlacementInfo create(Ingredient ingredient) {
        return create(List.of(ingredient));
    }

    public static PlacementInfo create(List<Ingredient> ingredients) {
        List<Optional<Integer>> slots = new ArrayList<>();
        for (int i = 0; i < ingredients.size(); i++) {
            slots.add(Optional.of(i));
        }
        return new PlacementInfo(List.copyOf(ingredients), slots);
    }

    public static PlacementInfo createFromOptionals(List<? extends Optional<Ingredient>> cells) {
        List<Ingredient> ingredients = new ArrayList<>();
        List<Optional<Integer>> slots = new ArrayList<>();
        for (Optional<Ingredient> cell : cells) {
            if (cell.isPresent()) {
                slots.add(Optional.of(ingredients.size()));
                ingredients.add(cell.get());
            } else {
                slots.add(Optional.empty());
            }
        }
        return new PlacementInfo(List.copyOf(ingredients), slots);
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

    public List<Optional<Integer>> slotsToIngredientIndex() {
        return slotsToIngredientIndex;
    }

    public boolean isImpossibleToPlace() {
        return ingredients.isEmpty();
    }
}
