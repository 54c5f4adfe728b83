// Stand-in for mezz.jei.api.gui.builder.IIngredientAcceptor (outside code not served here): only what the mod calls.
package mezz.jei.api.gui.builder;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;

public interface IIngredientAcceptor<THIS extends IIngredientAcceptor<THIS>> {
    <I> THIS add(IIngredientType<I> ingredientType, I ingredient);

    THIS add(ItemStack stack);

    THIS add(Ingredient ingredient);

    THIS add(ItemStackTemplate template);

    THIS addItemStack(ItemStack stack);

    THIS addItemStacks(java.util.List<ItemStack> stacks);
}
