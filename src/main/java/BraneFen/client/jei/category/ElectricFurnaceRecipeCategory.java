/*
 * Shows vanilla smelting recipes on a JEI page for the electric furnace, using the shared
 * furnace-style positions for one input, one output and an animated arrow. The output preview
 * comes from SingleItemRecipeResults.previewOutput. The arrow's duration comes from the recipe's
 * cooking time.
 */
package BraneFen.client.jei.category;

import BraneFen.client.jei.BraneFenJeiRecipeTypes;
import BraneFen.recipe.SingleItemRecipeResults;
import BraneFen.registry.ModBlocks;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.SmeltingRecipe;

public class ElectricFurnaceRecipeCategory implements IRecipeCategory<SmeltingRecipe> {
    private final IDrawable icon;

    public ElectricFurnaceRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModBlocks.ELECTRIC_FURNACE.get()));
    }

    @Override
    public IRecipeType<SmeltingRecipe> getRecipeType() {
        return BraneFenJeiRecipeTypes.ELECTRIC_FURNACE;
    }

    @Override
    public Component getTitle() {
        // The title reuses the block's own translation key rather than a jei.* category key.
        return Component.translatable("block.electrical_power.furnace");
    }

    @Override
    public int getWidth() {
        return FurnaceStyleJeiLayout.WIDTH;
    }

    @Override
    public int getHeight() {
        return FurnaceStyleJeiLayout.HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, SmeltingRecipe recipe, IFocusGroup focuses) {
        // The input is the recipe's own Ingredient, so JEI cycles through every item that matches
        // it in this one slot.
        builder.addInputSlot(FurnaceStyleJeiLayout.INPUT_X, FurnaceStyleJeiLayout.INPUT_Y).setStandardSlotBackground()
                .add(recipe.input());
        ItemStack result = SingleItemRecipeResults.previewOutput(recipe);
        builder.addOutputSlot(FurnaceStyleJeiLayout.OUTPUT_X, FurnaceStyleJeiLayout.OUTPUT_Y).setOutputSlotBackground()
                .add(result);
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, SmeltingRecipe recipe, IFocusGroup focuses) {
        int cookTime = recipe.cookingTime();
        // Cooking times of zero or below fall back to 200 ticks, so the arrow always gets a
        // positive duration; a recipe with 100 keeps 100.
        if (cookTime <= 0) {
            cookTime = 200;
        }
        FurnaceStyleJeiLayout.addSmeltingStyleAnimation(builder, cookTime);
    }
}
