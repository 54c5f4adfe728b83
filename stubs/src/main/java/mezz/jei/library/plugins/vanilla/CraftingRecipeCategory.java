// Stand-in for JEI's built-in crafting category (outside code not served here): plain, records what plugins give it.
package mezz.jei.library.plugins.vanilla;

import java.util.List;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;

/** The crafting-table page JEI itself provides: ingredients on a 3x3 grid, the result on the right. */
public final class CraftingRecipeCategory implements IRecipeCategory<RecipeHolder<CraftingRecipe>> {
    private static final int WIDTH = 116;
    private static final int HEIGHT = 54;

    private final IDrawable icon;

    public CraftingRecipeCategory(IGuiHelper guiHelper) {
        // A blank icon stands in where JEI shows the crafting table item.
        this.icon = guiHelper.createBlankDrawable(16, 16);
    }

    @Override
    public IRecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
        return RecipeTypes.CRAFTING;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("container.crafting");
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<CraftingRecipe> recipe, IFocusGroup focuses) {
        List<Ingredient> ingredients = recipe.value().placementInfo().ingredients();
        // Ingredients fill the grid three per row in list order, and any past nine are dropped,
        // ignoring the recipe's shape; JEI lays shaped recipes out by their own width and height.
        for (int i = 0; i < ingredients.size() && i < 9; i++) {
            builder.addInputSlot(1 + (i % 3) * 18, 1 + (i / 3) * 18).setStandardSlotBackground().add(ingredients.get(i));
        }
        for (RecipeDisplay display : recipe.value().display()) {
            SlotDisplay result = display instanceof ShapedCraftingRecipeDisplay shaped ? shaped.result()
                    : display instanceof ShapelessCraftingRecipeDisplay shapeless ? shapeless.result() : null;
            if (result != null) {
                builder.addOutputSlot(95, 19).setOutputSlotBackground()
                        .addItemStacks(result.resolveForStacks(SlotDisplayContext.fromLevel(null)));
                return;
            }
        }
    }
}
