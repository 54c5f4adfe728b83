/*
 * Shows hydraulic press recipes in JEI: one or two item inputs on the left, one output on the
 * right, and an animated arrow timed by the recipe. Inputs are added as plain ingredients without
 * counts. The result stack is resolved through the registries of the current client level.
 */
package BraneFen.client.jei.category;

import BraneFen.client.jei.BraneFenJeiRecipeTypes;
import BraneFen.recipe.HydraulicPressRecipe;
import BraneFen.registry.ModBlocks;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class HydraulicPressRecipeCategory implements IRecipeCategory<HydraulicPressRecipe> {
    private static final int WIDTH = 116;
    private static final int HEIGHT = 54;

    private static final int IN_X = 1;
    private static final int IN_A_Y = 1;
    /**
     * Input B sits 24 pixels below input A. These positions match the chemical treatment chamber
     * page.
     */
    private static final int IN_B_Y = 25;
    private static final int OUT_X = 89;
    private static final int OUT_Y = 12;
    private static final int ARROW_X = 24;
    private static final int ARROW_Y = 18;

    private final IDrawable icon;

    public HydraulicPressRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModBlocks.HYDRAULIC_PRESS.get()));
    }

    @Override
    public IRecipeType<HydraulicPressRecipe> getRecipeType() {
        return BraneFenJeiRecipeTypes.HYDRAULIC_PRESS;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.electrical_power.category.hydraulic_press");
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
    public void setRecipe(IRecipeLayoutBuilder builder, HydraulicPressRecipe recipe, IFocusGroup focuses) {
        builder.addInputSlot(IN_X, IN_A_Y).setStandardSlotBackground().add(recipe.ingredientA());
        // The B slot is added only when the recipe requires it. orElseThrow throws
        // NoSuchElementException if that flag is set while the optional is empty.
        if (recipe.requiresIngredientB()) {
            builder.addInputSlot(IN_X, IN_B_Y).setStandardSlotBackground().add(
                    recipe.ingredientB().orElseThrow());
        }
        // Reads Minecraft.getInstance().level directly, so a client level must already exist when
        // JEI builds this layout.
        builder.addOutputSlot(OUT_X, OUT_Y).setOutputSlotBackground().add(
                recipe.resultStack(Minecraft.getInstance().level.registryAccess()));
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, HydraulicPressRecipe recipe, IFocusGroup focuses) {
        // The arrow's cycle length equals processingTicks, matching this recipe's duration.
        builder.addAnimatedRecipeArrow(recipe.processingTicks()).setPosition(ARROW_X, ARROW_Y);
    }
}
