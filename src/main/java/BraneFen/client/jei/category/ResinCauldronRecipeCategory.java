/*
 * Builds the JEI page for the resin cauldron: the paper input above the resin input on the left,
 * the output to the right between them, and an arrow animated over the recipe's soak time. JEI
 * reads the type, title, size and the vanilla cauldron icon, then calls setRecipe for the slots
 * and createRecipeExtras for the arrow.
 */
package BraneFen.client.jei.category;

import BraneFen.client.jei.BraneFenJeiRecipeTypes;
import BraneFen.client.jei.ResinCauldronJeiRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

public final class ResinCauldronRecipeCategory implements IRecipeCategory<ResinCauldronJeiRecipe> {

    private static final int WIDTH = 116;
    private static final int HEIGHT = 54;

    private static final int IN_X = 1;
    private static final int PAPER_Y = 1;
    /**
     * The resin slot sits 24 pixels below the paper slot, and OUT_Y 12 places the output near the
     * midpoint of the two.
     */
    private static final int RESIN_Y = 25;
    private static final int OUT_X = 89;
    private static final int OUT_Y = 12;
    private static final int ARROW_X = 24;
    private static final int ARROW_Y = 18;

    private final IDrawable icon;

    public ResinCauldronRecipeCategory(IGuiHelper guiHelper) {
        // The icon is drawn from the vanilla cauldron block instead of one of the program's
        // registered blocks.
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(Blocks.CAULDRON));
    }

    @Override
    public IRecipeType<ResinCauldronJeiRecipe> getRecipeType() {
        return BraneFenJeiRecipeTypes.RESIN_CAULDRON;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.electrical_power.category.resin_cauldron");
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
    public void setRecipe(IRecipeLayoutBuilder builder, ResinCauldronJeiRecipe recipe, IFocusGroup focuses) {
        builder.addInputSlot(IN_X, PAPER_Y).setStandardSlotBackground().add(recipe.paperInput());
        builder.addInputSlot(IN_X, RESIN_Y).setStandardSlotBackground().add(recipe.resinInput());
        builder.addOutputSlot(OUT_X, OUT_Y).setOutputSlotBackground().add(recipe.output());
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, ResinCauldronJeiRecipe recipe, IFocusGroup focuses) {
        // The arrow animates over recipe.soakTicks() ticks, so the speed of the arrow on the page
        // follows the recipe's soak time.
        builder.addAnimatedRecipeArrow(recipe.soakTicks()).setPosition(ARROW_X, ARROW_Y);
    }
}
