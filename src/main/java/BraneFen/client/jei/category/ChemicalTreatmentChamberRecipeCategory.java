/*
 * Shows chemical treatment chamber recipes in JEI: one or two counted item inputs stacked on the
 * left, one output on the right, and an animated arrow timed by the recipe. Inputs go through
 * JeiIngredientSlots.addInputWithCount. Both the inputs and the result stack need a registry
 * lookup, which clientRegistries takes from the running client. setRecipe therefore works only
 * while a client level or a server connection exists; otherwise it throws.
 */
package BraneFen.client.jei.category;

import BraneFen.client.jei.BraneFenJeiRecipeTypes;
import BraneFen.client.jei.JeiIngredientSlots;
import BraneFen.recipe.ChemicalTreatmentChamberRecipe;
import BraneFen.registry.ModBlocks;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ChemicalTreatmentChamberRecipeCategory implements IRecipeCategory<ChemicalTreatmentChamberRecipe> {
    private static final int WIDTH = 116;
    private static final int HEIGHT = 54;

    private static final int IN_X = 1;
    private static final int IN_A_Y = 1;
    /**
     * The second input sits 24 pixels below the first. The output at y 12 lines up roughly midway
     * between the two inputs.
     */
    private static final int IN_B_Y = 25;
    private static final int OUT_X = 89;
    private static final int OUT_Y = 12;
    private static final int ARROW_X = 24;
    private static final int ARROW_Y = 18;

    private final IDrawable icon;

    public ChemicalTreatmentChamberRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModBlocks.CHEMICAL_TREATMENT_CHAMBER.get()));
    }

    @Override
    public IRecipeType<ChemicalTreatmentChamberRecipe> getRecipeType() {
        return BraneFenJeiRecipeTypes.CHEMICAL_TREATMENT_CHAMBER;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.electrical_power.category.chemical_treatment_chamber");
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
    public void setRecipe(IRecipeLayoutBuilder builder, ChemicalTreatmentChamberRecipe recipe, IFocusGroup focuses) {
        HolderLookup.Provider registries = clientRegistries();
        JeiIngredientSlots.addInputWithCount(builder, IN_X, IN_A_Y, recipe.ingredientA(), recipe.ingredientACount(), registries);
        // Ingredient B is read only when the recipe reports it as required. orElseThrow depends on
        // that flag agreeing with the optional, and throws NoSuchElementException if the optional
        // is empty.
        if (recipe.requiresIngredientB()) {
            JeiIngredientSlots.addInputWithCount(
                    builder,
                    IN_X,
                    IN_B_Y,
                    recipe.ingredientB().orElseThrow(),
                    recipe.ingredientBCount(),
                    registries);
        }
        // The result uses a second clientRegistries() call, which resolves through the same
        // level-then-connection order as the lookup stored above.
        builder.addOutputSlot(OUT_X, OUT_Y).setOutputSlotBackground().add(recipe.resultStack(clientRegistries()));
    }

    /**
     * Prefers the client level's registry access and falls back to the network connection's. It
     * throws IllegalStateException when neither is present, so the slots are never built without
     * registries.
     */
    private static HolderLookup.Provider clientRegistries() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            return mc.level.registryAccess();
        }
        if (mc.getConnection() != null) {
            return mc.getConnection().registryAccess();
        }
        throw new IllegalStateException("JEI chemical treatment chamber: no registry access (open a world or connect to a server)");
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, ChemicalTreatmentChamberRecipe recipe, IFocusGroup focuses) {
        builder.addAnimatedRecipeArrow(recipe.processingTicks()).setPosition(ARROW_X, ARROW_Y);
    }
}
