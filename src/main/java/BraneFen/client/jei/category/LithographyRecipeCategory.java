/*
 * Builds the JEI page for LithographyRecipe: two stacked input slots for ingredientA and
 * ingredientB, an output slot to their right, an arrow animated over the recipe's processing
 * ticks, and an optional line naming the minimum processor tier. The page is made taller than its
 * slot area by PROCESSOR_LINE_HEIGHT so that this line fits below the slots. requiredProcessorTier
 * merges the recipe's two tier requirements, and JeiProcessorRequirementText turns the merged tier
 * into the line, if there is one.
 */
package BraneFen.client.jei.category;

import BraneFen.client.jei.BraneFenJeiRecipeTypes;
import BraneFen.client.jei.JeiProcessorRequirementText;
import BraneFen.recipe.LithographyRecipe;
import BraneFen.registry.ModBlocks;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class LithographyRecipeCategory implements IRecipeCategory<LithographyRecipe> {

    private static final int WIDTH = 116;
    private static final int HEIGHT = 54;
    private static final int PROCESSOR_LINE_HEIGHT = 14;

    private static final int IN_X = 1;
    private static final int IN_A_Y = 1;
    /**
     * Input B sits 24 pixels below input A, and OUT_Y 12 puts the output roughly level with the
     * middle of the two inputs.
     */
    private static final int IN_B_Y = 25;
    private static final int OUT_X = 89;
    private static final int OUT_Y = 12;
    private static final int ARROW_X = 24;
    private static final int ARROW_Y = 18;

    private final IDrawable icon;

    public LithographyRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModBlocks.LITHOGRAPHY_MACHINE.get()));
    }

    @Override
    public IRecipeType<LithographyRecipe> getRecipeType() {
        return BraneFenJeiRecipeTypes.LITHOGRAPHY;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.electrical_power.category.lithography");
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        // Extra room below the slots for the processor requirement line
        return HEIGHT + PROCESSOR_LINE_HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, LithographyRecipe recipe, IFocusGroup focuses) {
        builder.addInputSlot(IN_X, IN_A_Y).setStandardSlotBackground().add(recipe.ingredientA());
        builder.addInputSlot(IN_X, IN_B_Y).setStandardSlotBackground().add(recipe.ingredientB());
        builder.addOutputSlot(OUT_X, OUT_Y).setOutputSlotBackground().add(recipe.resultStack());
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, LithographyRecipe recipe, IFocusGroup focuses) {
        builder.addAnimatedRecipeArrow(recipe.processingTicks()).setPosition(ARROW_X, ARROW_Y);

        int requiredTier = requiredProcessorTier(recipe);
        // When minimumProcessorLine yields nothing, no text is added, but getHeight still reserves
        // the 14-pixel band. When a line is present it starts at y 54, the first row below the
        // 54-pixel slot area.
        JeiProcessorRequirementText.minimumProcessorLine(requiredTier).ifPresent(line ->
            builder.addText(List.of(line), WIDTH - 4, PROCESSOR_LINE_HEIGHT)
                .setPosition(2, HEIGHT));
    }

    /**
     * Takes the larger of the lithography tier and the catalyst tier, and ignores the catalyst
     * tier unless it is above 0. For example, lithography 2 with catalyst 3 gives 3, while
     * lithography 2 with catalyst 0 gives 2.
     */
    private static int requiredProcessorTier(LithographyRecipe recipe) {
        int required = recipe.minimumLithographyTier();
        int catalyst = recipe.minimumCatalystProcessorTier();
        if (catalyst > 0) {
            required = Math.max(required, catalyst);
        }
        return required;
    }
}
