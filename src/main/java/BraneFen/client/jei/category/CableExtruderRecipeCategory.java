/*
 * Lays out a JEI page for the cable extruder: a bare-cable item slot and a rubber-fluid slot as
 * inputs, the insulated cable as output, and an animated arrow between them. Every value comes
 * from the CableExtruderJeiRecipe record. setRecipe places the three slots, and createRecipeExtras
 * adds the arrow timed by the recipe's processing ticks.
 */
package BraneFen.client.jei.category;

import BraneFen.client.jei.CableExtruderJeiRecipe;
import BraneFen.client.jei.BraneFenJeiRecipeTypes;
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

public final class CableExtruderRecipeCategory implements IRecipeCategory<CableExtruderJeiRecipe> {
    private static final int WIDTH = 116;
    private static final int HEIGHT = 54;

    /**
     * All slots share SLOT_Y 12. The x positions 1, 25 and 89 leave room between the fluid input
     * and the output for the arrow at x 48.
     */
    private static final int CABLE_X = 1;
    private static final int FLUID_X = 25;
    private static final int SLOT_Y = 12;
    private static final int OUT_X = 89;
    private static final int ARROW_X = 48;
    private static final int ARROW_Y = 18;

    private final IDrawable icon;

    public CableExtruderRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModBlocks.CABLE_EXTRUDER.get()));
    }

    @Override
    public IRecipeType<CableExtruderJeiRecipe> getRecipeType() {
        return BraneFenJeiRecipeTypes.CABLE_EXTRUDER;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.electrical_power.category.cable_extruder");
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
    public void setRecipe(IRecipeLayoutBuilder builder, CableExtruderJeiRecipe recipe, IFocusGroup focuses) {
        builder.addInputSlot(CABLE_X, SLOT_Y).setStandardSlotBackground().add(recipe.bareCable());

        long mb = recipe.rubberMb();
        int tankH = 16;
        // The tank capacity is set to the recipe amount itself, so the 16x16 gauge always draws
        // full; only the amount in the tooltip differs between recipes.
        builder.addInputSlot(FLUID_X, SLOT_Y)
                .setStandardSlotBackground()
                .setFluidRenderer(mb, false, 16, tankH)
                .addFluidStack(recipe.rubberFluid(), mb);

        builder.addOutputSlot(OUT_X, SLOT_Y).setOutputSlotBackground().add(recipe.insulatedCable());
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, CableExtruderJeiRecipe recipe, IFocusGroup focuses) {
        // The arrow's cycle length equals processingTicks, so the animation matches this recipe's
        // duration.
        builder.addAnimatedRecipeArrow(recipe.processingTicks()).setPosition(ARROW_X, ARROW_Y);
    }
}
