/*
 * Holds two item stacks as a two-slot recipe input, with slot 0 first and slot 1 second; any other
 * index reads as an empty stack.
 */
package BraneFen.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

public record LithographyRecipeInput(ItemStack first, ItemStack second) implements RecipeInput {
    public ItemStack getItem(int index) {
        return switch (index) {
            case 0  -> first;
            case 1  -> second;
            default -> ItemStack.EMPTY;
        };
    }

    public int size() {
        return 2;
    }
}
