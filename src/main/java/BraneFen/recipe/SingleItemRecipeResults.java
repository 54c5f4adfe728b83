/*
 * Produces output stacks for single-item recipes: assemble uses the recipe's own result and, when
 * that is empty, builds one from the recipe's result template; previewOutput runs the same path
 * with an empty input.
 */
package BraneFen.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.SingleItemRecipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;

/** Resolves {@link SingleItemRecipe} outputs, falling back to the recipe's result template. */
public final class SingleItemRecipeResults {
	private SingleItemRecipeResults() {}

	public static ItemStack stackFromTemplate(ItemStackTemplate template) {
		ItemStack created = template.create();
		if (!created.isEmpty()) {
			return created;
		}
		// Falls back to a bare stack of the template's item and count when create() yields an
		// empty stack.
		return new ItemStack(template.item(), template.count());
	}

	public static ItemStack assemble(SingleItemRecipe recipe, ItemStack input) {
		ItemStack out = recipe.assemble(new SingleRecipeInput(input));
		if (!out.isEmpty()) {
			return out;
		}
		return stackFromTemplate(recipe.result());
	}

	public static ItemStack previewOutput(SingleItemRecipe recipe) {
		return assemble(recipe, ItemStack.EMPTY);
	}
}
