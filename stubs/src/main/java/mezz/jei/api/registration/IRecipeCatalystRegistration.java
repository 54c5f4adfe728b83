// Stand-in for mezz.jei.api.registration.IRecipeCatalystRegistration (outside code not served here): only what the mod calls.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(ItemStack catalyst, IRecipeType<?>... recipeTypes);

    default void addCraftingStation(IRecipeType<?> recipeType, ItemLike... stations) {
        for (ItemLike station : stations) {
            addRecipeCatalyst(new ItemStack(station), recipeType);
        }
    }
}
