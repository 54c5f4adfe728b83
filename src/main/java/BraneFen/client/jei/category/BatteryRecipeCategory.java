/*
 * Describes a battery for JEI as an information page, not a conversion. setRecipe puts the
 * recipe's icon stack in one visible output slot and also registers it, unseen, as an input and as
 * a crafting station. draw then renders five localized text lines and a static energy gauge each
 * frame. All numbers come from the recipe record and are formatted through BatteryScreen.formatFe,
 * so the page uses the battery screen's units. createRecipeExtras adds no widgets, so everything
 * besides the slot is painted in draw.
 */
package BraneFen.client.jei.category;

import BraneFen.client.jei.BatteryJeiRecipe;
import BraneFen.client.jei.BraneFenJeiRecipeTypes;
import BraneFen.client.screen.BatteryScreen;
import BraneFen.registry.ModBlocks;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class BatteryRecipeCategory implements IRecipeCategory<BatteryJeiRecipe> {
    private static final int WIDTH = 160;
    private static final int HEIGHT = 78;
    private static final int ICON_X = 2;
    private static final int ICON_Y = 2;
    /**
     * Text starts at x 26, to the right of the icon slot at x 2, and moves down LINE_H per line.
     * The five lines sit at y 4, 14, 24, 34 and 44, well above the 78-pixel bottom.
     */
    private static final int TEXT_X = 26;
    private static final int TEXT_Y = 4;
    private static final int LINE_H = 10;

    /**
     * The gauge box at x 132 with width 24 ends at x 156, inside the 160-pixel page width.
     */
    private static final int ENERGY_X = 132;
    private static final int ENERGY_Y = 14;
    private static final int ENERGY_W = 24;
    private static final int ENERGY_H = 48;

    private static final Identifier ENERGY_SPRITE = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/energy.png");
    private static final Identifier ENERGY_FILL = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/energy_bar_fill.png");
    private static final Identifier GLASSE = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/glasse.png");

    private final IDrawable icon;

    public BatteryRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModBlocks.BATTERY_T1.get()));
    }

    @Override
    public IRecipeType<BatteryJeiRecipe> getRecipeType() {
        return BraneFenJeiRecipeTypes.BATTERY;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.electrical_power.category.battery");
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
    public void setRecipe(IRecipeLayoutBuilder builder, BatteryJeiRecipe recipe, IFocusGroup focuses) {
        ItemStack stack = recipe.icon();
        builder.addOutputSlot(ICON_X, ICON_Y).setStandardSlotBackground().addItemStack(stack);
        // These invisible INPUT and CRAFTING_STATION entries are not drawn. They let JEI list this
        // page when the item is looked up as an ingredient or as a catalyst, besides the output
        // lookup from the visible slot.
        builder.addInvisibleIngredients(RecipeIngredientRole.INPUT).addItemStack(stack);
        builder.addInvisibleIngredients(RecipeIngredientRole.CRAFTING_STATION).addItemStack(stack);
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, BatteryJeiRecipe recipe, IFocusGroup focuses) {
    }

    @Override
    public void draw(BatteryJeiRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphicsExtractor gfx, double mouseX, double mouseY) {
        Font font = net.minecraft.client.Minecraft.getInstance().font;
        String cap1 = BatteryScreen.formatFe(recipe.capacityPerBlock());
        String io1 = BatteryScreen.formatFe(recipe.ioPerBlock());
        String cap2 = BatteryScreen.formatFe(recipe.capacityFor(2));
        // The values 2 and 32768 are passed as they are to capacityFor; the formatted results fill
        // the capacity_pair and capacity_max lines.
        String capMax = BatteryScreen.formatFe(recipe.capacityFor(32768));
        Component[] lines = {
                Component.translatable("jei.electrical_power.battery.capacity_block", cap1),
                Component.translatable("jei.electrical_power.battery.io_block", io1),
                Component.translatable("jei.electrical_power.battery.capacity_pair", cap2),
                Component.translatable("jei.electrical_power.battery.capacity_max", capMax),
                Component.translatable("jei.electrical_power.battery.multiblock_rule")
        };
        int y = TEXT_Y;
        for (Component line : lines) {
            // 0xFF404040 is opaque dark grey, and false turns off the drop shadow.
            gfx.text(font, line, TEXT_X, y, 0xFF404040, false);
            y += LINE_H;
        }
        final int fillInset = 2;
        // The fill area is (24 - 4) - 4 = 16 wide and (48 - 2) - 4 = 42 tall. It is placed at
        // (135, 17), past a 1-pixel border and the 2-pixel inset.
        final int innerW = (ENERGY_W - 4) - 2 * fillInset;
        final int innerH = (ENERGY_H - 2) - 2 * fillInset;
        // Draw order matters: the fill goes first, then the frame sprite, then the glass overlay
        // at (137, 19). Each later blit paints over the earlier one.
        gfx.blit(RenderPipelines.GUI_TEXTURED, ENERGY_FILL, ENERGY_X + 1 + fillInset, ENERGY_Y + 1 + fillInset, 0, 0, innerW, innerH, 16, 32, 16, 32);
        gfx.blit(RenderPipelines.GUI_TEXTURED, ENERGY_SPRITE, ENERGY_X, ENERGY_Y, 0, 0, ENERGY_W, ENERGY_H, ENERGY_W, ENERGY_H);
        gfx.blit(RenderPipelines.GUI_TEXTURED, GLASSE, ENERGY_X + 5, ENERGY_Y + 5, 0, 0, 16, 32, 16, 32);
    }
}
