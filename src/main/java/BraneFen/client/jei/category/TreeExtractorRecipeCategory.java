/*
 * Presents tree extractor recipes in JEI: log items go into one input slot, and the produced fluid
 * is drawn in a 16 by 16 output slot. An animated arrow between them runs for the recipe's cycle
 * length. The same output as a filled bucket is registered as an invisible output, so looking up
 * the bucket also leads to these recipes. Resin recipes get an extra grey hint line along the
 * bottom edge. Every position comes from the constants at the top, so the canvas, slots and arrow
 * have to be moved together.
 */
package BraneFen.client.jei.category;

import BraneFen.client.jei.BraneFenJeiRecipeTypes;
import BraneFen.client.jei.TreeExtractorJeiRecipe;
import BraneFen.registry.ModBlocks;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class TreeExtractorRecipeCategory implements IRecipeCategory<TreeExtractorJeiRecipe> {

    /**
     * Canvas size; the resin hint takes its width (116 - 4 = 112) and its y position (54 - 12 =
     * 42) from these values.
     */
    private static final int WIDTH = 116;
    private static final int HEIGHT = 54;
    private static final int LOG_X = 1;
    /**
     * One row is shared by the log input and the fluid output. The arrow sits six pixels lower at
     * y 18, between the log slot and the fluid slot at x 89.
     */
    private static final int SLOT_Y = 12;
    private static final int FLUID_X = 89;
    private static final int ARROW_X = 48;
    private static final int ARROW_Y = 18;

    private final IDrawable icon;

    public TreeExtractorRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModBlocks.TREE_EXTRACTOR.get()));
    }

    @Override
    public IRecipeType<TreeExtractorJeiRecipe> getRecipeType() {
        return BraneFenJeiRecipeTypes.TREE_EXTRACTOR;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.electrical_power.category.tree_extractor");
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
    public void setRecipe(IRecipeLayoutBuilder builder, TreeExtractorJeiRecipe recipe, IFocusGroup focuses) {
        builder.addInputSlot(LOG_X, SLOT_Y).setStandardSlotBackground().addItemStacks(recipe.logInputs());
        // The gauge capacity equals the amount it displays, so the tank always renders full
        // whatever the millibucket value is.
        builder.addOutputSlot(FLUID_X, SLOT_Y)
                .setOutputSlotBackground()
                .setFluidRenderer(recipe.outputAmountMb(), false, 16, 16)
                .addFluidStack(recipe.outputFluid(), recipe.outputAmountMb());
        // Not drawn, but lets JEI match the bucket item to this recipe as an output.
        builder.addInvisibleIngredients(RecipeIngredientRole.OUTPUT).add(recipe.outputBucket());
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, TreeExtractorJeiRecipe recipe, IFocusGroup focuses) {
        builder.addAnimatedRecipeArrow(recipe.cycleTicks()).setPosition(ARROW_X, ARROW_Y);
        // Only the resin kind shows the hint; other kinds get the arrow alone.
        if (recipe.kind() == TreeExtractorJeiRecipe.Kind.RESIN) {
            builder.addText(
                            List.of(Component.translatable("jei.electrical_power.tree_extractor.resin_logs_hint")),
                            WIDTH - 4,
                            10)
                    .setPosition(2, HEIGHT - 12)
                    .setColor(0xFF808080);
        }
    }
}
