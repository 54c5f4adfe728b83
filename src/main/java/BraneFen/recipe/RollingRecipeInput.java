/*
 * Two-slot input that pairs the main ingredient stack in slot 0 with the template stack in slot 1;
 * any other index yields an empty stack.
 */
package BraneFen.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

public record RollingRecipeInput(ItemStack ingredient, ItemStack template) implements RecipeInput {
	@Override
	public ItemStack getItem(int index) {
		return switch (index) {
			case 0 -> this.ingredient;
			case 1 -> this.template;
			default -> ItemStack.EMPTY;
		};
	}

	@Override
	public int size() {
		return 2;
	}
}
