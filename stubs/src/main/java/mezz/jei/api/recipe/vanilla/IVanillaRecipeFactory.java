// Stand-in for mezz.jei.api.recipe.vanilla.IVanillaRecipeFactory (outside code not served here): only what the mod calls.
package mezz.jei.api.recipe.vanilla;

import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public interface IVanillaRecipeFactory {
    IJeiShapedRecipeBuilder createShapedRecipeBuilder(CraftingBookCategory category, SlotDisplay result);
}
