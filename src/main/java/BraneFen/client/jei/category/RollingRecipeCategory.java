/*
 * Describes to JEI how a rolling recipe is shown. The category has the rolling machine as its
 * icon, an 82 by 54 canvas, one or two input slots, one output slot and a furnace-style progress
 * animation. JEI calls setRecipe to place the ingredients and createRecipeExtras to add the
 * animation. The only state is the icon, which the constructor builds once.
 */
package BraneFen.client.jei.category;

import BraneFen.client.jei.BraneFenJeiRecipeTypes;
import BraneFen.recipe.RollingRecipe;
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

public class RollingRecipeCategory implements IRecipeCategory<RollingRecipe> {

    /**
     * Fixed animation length given to the shared furnace-style layout, so every rolling recipe
     * shows the same duration whatever its own data.
     */
    private static final int PROCESS_TICKS = 100;
    private final IDrawable icon;

    public RollingRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModBlocks.ROLLING_MACHINE.get()));
    }

    @Override
    public IRecipeType<RollingRecipe> getRecipeType() {
        return BraneFenJeiRecipeTypes.ROLLING;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.electrical_power.category.rolling");
    }

    @Override
    public int getWidth() {
        return 82;
    }

    @Override
    public int getHeight() {
        return 54;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RollingRecipe recipe, IFocusGroup focuses) {
        builder.addInputSlot(1, 1).setStandardSlotBackground().add(recipe.ingredient());
        // The template slot is added only when the recipe needs one, and template() is unwrapped
        // with get() only under this check. Recipes without a template show just the ingredient
        // and the output.
        if (recipe.requiresTemplate()) {
            builder.addInputSlot(27, 1).setStandardSlotBackground().add(recipe.template().get());
        }
        // The output at (61, 19) sits roughly centred in the 54-pixel height, to the right of the
        // input row.
        builder.addOutputSlot(61, 19).setOutputSlotBackground().add(recipe.resultStack());
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, RollingRecipe recipe, IFocusGroup focuses) {
        FurnaceStyleJeiLayout.addSmeltingStyleAnimation(builder, PROCESS_TICKS);
    }
}
