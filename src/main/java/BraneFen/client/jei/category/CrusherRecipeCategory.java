/*
 * Presents crusher recipes in JEI using the shared furnace-style layout. The page is widened to
 * fit a secondary output slot and made 14 pixels taller for a text line. setRecipe resolves the
 * main result and the optional secondary result through the client's registries.
 * createRecipeExtras adds a fixed-length arrow and, for recipes that roll a secondary, a localized
 * line giving the chance range and multiplier.
 */
package BraneFen.client.jei.category;

import BraneFen.client.jei.BraneFenJeiRecipeTypes;
import BraneFen.client.jei.JeiIngredientSlots;
import BraneFen.recipe.CrusherRecipe;
import BraneFen.registry.ModBlocks;

import java.util.List;
import java.util.Locale;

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
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

public class CrusherRecipeCategory implements IRecipeCategory<CrusherRecipe> {
    /**
     * This arrow duration is used for every crusher page; it is not read from the recipe.
     */
    private static final int PROCESS_TICKS = 160;
    private final IDrawable icon;

    public CrusherRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModBlocks.CRUSHER.get()));
    }

    @Override
    public IRecipeType<CrusherRecipe> getRecipeType() {
        return BraneFenJeiRecipeTypes.CRUSHER;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.electrical_power.category.crusher");
    }

    @Override
    public int getWidth() {
        return FurnaceStyleJeiLayout.CRUSHER_WIDTH;
    }

    @Override
    public int getHeight() {
        // 54 + 14 = 68: the extra strip below the slots holds the secondary-chance text, placed at
        // y = HEIGHT.
        return FurnaceStyleJeiLayout.HEIGHT + 14;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, CrusherRecipe recipe, IFocusGroup focuses) {
        HolderLookup.Provider registries = clientRegistries();
        JeiIngredientSlots.addInput(
                builder,
                FurnaceStyleJeiLayout.INPUT_X,
                FurnaceStyleJeiLayout.INPUT_Y,
                recipe.ingredient(),
                registries);
        builder.addOutputSlot(FurnaceStyleJeiLayout.OUTPUT_X, FurnaceStyleJeiLayout.OUTPUT_Y).setOutputSlotBackground().add(
                recipe.mainResult().resolve(registries));
        // The secondary slot is created only when the recipe has a secondary result, so other
        // pages show just the main output.
        recipe.secondaryResult().ifPresent(ref -> builder.addOutputSlot(
                FurnaceStyleJeiLayout.SECONDARY_OUTPUT_X,
                FurnaceStyleJeiLayout.SECONDARY_OUTPUT_Y).setOutputSlotBackground().add(ref.resolve(registries)));
    }

    private static HolderLookup.Provider clientRegistries() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            return mc.level.registryAccess();
        }
        if (mc.getConnection() != null) {
            return mc.getConnection().registryAccess();
        }
        // Reached only when there is neither a client level nor a connection; setRecipe then
        // aborts before adding any slot.
        throw new IllegalStateException("JEI crusher: no registry access (open a world or connect to a server)");
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, CrusherRecipe recipe, IFocusGroup focuses) {
        FurnaceStyleJeiLayout.addSmeltingStyleAnimation(builder, PROCESS_TICKS);
        if (!recipe.rollsSecondary()) {
            return;
        }
        int lo = 1;
        int hi = 5;
        // Chances are sampled at arguments 1 and 5 and rounded to whole percents. For example,
        // 0.125 becomes Math.round(12.5) = 13.
        float pLo = recipe.secondaryRollChance(lo);
        float pHi = recipe.secondaryRollChance(hi);
        int minPct = Math.round(pLo * 100f);
        int maxPct = Math.round(pHi * 100f);
        float mult = recipe.secondaryChanceMultiplier();
        String multLabel;
        // Whole multipliers print without decimals, so 2.0 gives "2". Others print with two
        // decimals under Locale.ROOT, which keeps a dot separator, so 1.5 gives "1.50".
        if (mult == 1.0f) {
            multLabel = "1";
        } else if (mult == (int) mult) {
            multLabel = Integer.toString((int) mult);
        } else {
            multLabel = String.format(Locale.ROOT, "%.2f", mult);
        }
        MutableComponent chanceLine = Component.translatable(
                "jei.electrical_power.crusher_secondary_chance_range",
                minPct,
                maxPct,
                multLabel);
        // The text box is 4 pixels narrower than the page and starts at x 2, leaving a 2-pixel
        // margin on each side.
        builder.addText(List.of(chanceLine), FurnaceStyleJeiLayout.CRUSHER_WIDTH - 4, 14)
                .setPosition(2, FurnaceStyleJeiLayout.HEIGHT);
    }
}
