/*
 * Builds the JEI page for laser drill ore recipes: the recipe's focusStack in one input slot, its
 * outputStack in one output slot on the same row, an arrow between them, and its compact tooltip
 * lines underneath. JEI reads the type, title, size and icon, then calls setRecipe to place the
 * slots and createRecipeExtras to add the arrow and text.
 */
package BraneFen.client.jei.category;

import BraneFen.client.jei.BraneFenJeiRecipeTypes;
import BraneFen.client.jei.LaserDrillOreJeiRecipe;
import BraneFen.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.ItemStack;

/**
 * JEI category for ores obtained from the laser drill.
 */
public final class LaserDrillOreRecipeCategory implements IRecipeCategory<LaserDrillOreJeiRecipe> {

    private static final int WIDTH = 118;
    private static final int HEIGHT = 68;

    /**
     * Both slots share SLOT_Y, and the arrow at ARROW_X 30 sits in the gap between the input at x
     * 1 and the output at x 61.
     */
    private static final int FOCUS_X = 1;
    private static final int SLOT_Y = 4;
    private static final int OUTPUT_X = 61;
    private static final int ARROW_X = 30;
    private static final int ARROW_Y = 10;
    private static final int TEXT_Y = 38;

    private final IDrawable icon;

    public LaserDrillOreRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModBlocks.LASER_DRILL_CONTROLLER.get()));
    }

    @Override
    public IRecipeType<LaserDrillOreJeiRecipe> getRecipeType() {
        return BraneFenJeiRecipeTypes.LASER_DRILL_ORE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.electrical_power.category.laser_drill_ore");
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
    public void setRecipe(IRecipeLayoutBuilder builder, LaserDrillOreJeiRecipe recipe, IFocusGroup focuses) {
        builder.addInputSlot(FOCUS_X, SLOT_Y)
                .setStandardSlotBackground()
                .addItemStack(recipe.focusStack());
        builder.addOutputSlot(OUTPUT_X, SLOT_Y)
                .setOutputSlotBackground()
                .addItemStack(recipe.outputStack());
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, LaserDrillOreJeiRecipe recipe, IFocusGroup focuses) {
        // The arrow's animation length is fixed at 40 ticks here and does not come from the
        // recipe.
        builder.addAnimatedRecipeArrow(40).setPosition(ARROW_X, ARROW_Y);
        // The lines are copied into a list typed as FormattedText, the element type that addText
        // takes.
        List<FormattedText> lines = new ArrayList<>(recipe.compactTooltipLines());
        // Text height is 9 pixels per line from y 38, so three lines end at 65, inside the
        // 68-pixel page; the width leaves a 2-pixel margin on each side of the 118-pixel page.
        builder.addText(lines, WIDTH - 4, lines.size() * 9)
                .setPosition(2, TEXT_Y)
                .setColor(0xFF808080);
    }
}
