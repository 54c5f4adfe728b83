/*
 * Builds the JEI page for a multiblock: the catalyst item in the top-left corner beside the recipe
 * title, a column of material slots on the right, a rotatable 3D preview of the structure on the
 * left, and description text below it. setRecipe places the slots. createRecipeExtras then reads
 * back the input slots it created, moves them into a scroll grid when there are more than five,
 * and registers one MultiblockPreviewWidget as both a drawn widget and an input handler. That
 * widget keeps its own rotation, zoom and layer state, and each frame it hands the visible blocks
 * to MultiblockStructurePreviewMath and a picture-in-picture render state.
 */
package BraneFen.client.jei.category;

import BraneFen.client.jei.BraneFenJeiRecipeTypes;
import BraneFen.client.jei.MultiblockJeiRecipe;
import BraneFen.client.jei.preview.MultiblockPictureInPictureRenderState;
import BraneFen.client.jei.preview.MultiblockPreviewScreenCoords;
import BraneFen.client.jei.preview.MultiblockStructurePreviewMath;
import BraneFen.registry.ModBlocks;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.inputs.IJeiInputHandler;
import mezz.jei.api.gui.inputs.IJeiUserInput;
import mezz.jei.api.gui.placement.HorizontalAlignment;
import mezz.jei.api.gui.placement.VerticalAlignment;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.IRecipeWidget;
import mezz.jei.api.gui.widgets.IScrollGridWidget;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenPosition;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * JEI category page showing catalyst, material requirements, and a 3D preview of the built structure.
 */
public final class MultiblockRecipeCategory implements IRecipeCategory<MultiblockJeiRecipe> {

    private static final int WIDTH = 176;
    private static final int HEIGHT = 126;

    private static final int PREVIEW_X = 8;
    private static final int PREVIEW_Y = 20;
    /**
     * Material slots fill a column downward from (130, 4). MATERIAL_ROWS sets both when setRecipe
     * starts a new column and how many rows the scroll grid shows.
     */
    private static final int MATERIAL_X = 130;
    private static final int MATERIAL_Y = 4;
    private static final int MATERIAL_COLUMNS = 1;
    private static final int MATERIAL_ROWS = 5;
    /**
     * Description text starts at y 96, below the preview, which ends at 20 + 72 = 92.
     */
    private static final int TEXT_Y = 96;

    private final IDrawable icon;
    private final IDrawable background;

    public MultiblockRecipeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModBlocks.ALTERNATOR.get()));
        this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
    }

    @Override
    public IRecipeType<MultiblockJeiRecipe> getRecipeType() {
        return BraneFenJeiRecipeTypes.MULTIBLOCK;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.electrical_power.category.multiblock");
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

    /**
     * Returns a blank drawable the size of the whole page, created once in the constructor.
     */
    @Deprecated
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, MultiblockJeiRecipe recipe, IFocusGroup focuses) {
        // The catalyst slot has the OUTPUT role, so createRecipeExtras, which collects only INPUT
        // slots, never moves it into the scroll grid.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 2, 2)
            .setStandardSlotBackground()
            .add(VanillaTypes.ITEM_STACK, recipe.catalyst());

        List<List<ItemStack>> materialSlots = recipe.materialSlots();
        int y = MATERIAL_Y;
        int x = MATERIAL_X;
        // Each entry of materialSlots becomes one slot that lists all of its stacks as
        // alternatives, and each stack is added as a copy.
        for (List<ItemStack> slotStacks : materialSlots) {
            IRecipeSlotBuilder slot = builder.addSlot(RecipeIngredientRole.INPUT, x, y)
                .setStandardSlotBackground();
            for (ItemStack stack : slotStacks) {
                slot.add(VanillaTypes.ITEM_STACK, stack.copy());
            }
            y += 18;
            // After the fifth slot, y reaches 94, which is past the last row at 4 + 4 * 18 = 76.
            // The sixth slot therefore starts a new column at x 112, y 4, to the left of the first
            // column.
            if (y > MATERIAL_Y + (MATERIAL_ROWS - 1) * 18) {
                y = MATERIAL_Y;
                x -= 18;
            }
        }
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, MultiblockJeiRecipe recipe, IFocusGroup focuses) {
        MultiblockPreviewWidget preview = new MultiblockPreviewWidget(recipe, PREVIEW_X, PREVIEW_Y);
        builder.addWidget(preview);
        builder.addInputHandler(preview);

        List<IRecipeSlotDrawable> materialSlots = new ArrayList<>();
        // Reads back the input slots that setRecipe created, in the order they were created.
        for (IRecipeSlotDrawable slot : builder.getRecipeSlots().getSlots(RecipeIngredientRole.INPUT)) {
            materialSlots.add(slot);
        }
        // With five or fewer materials, the slots stay where setRecipe put them. With more, the
        // scroll grid shows one column of five rows at a time and is placed one pixel up and to
        // the left of the first slot so that it frames the slots.
        if (materialSlots.size() > MATERIAL_ROWS) {
            IScrollGridWidget grid = builder.addScrollGridWidget(materialSlots, MATERIAL_COLUMNS, MATERIAL_ROWS);
            grid.setPosition(MATERIAL_X - 1, MATERIAL_Y - 1, 46, 92,
                HorizontalAlignment.LEFT,
                VerticalAlignment.TOP);
        }

        List<FormattedText> lines = recipe.descriptionLines().stream()
            .map(line -> (FormattedText) line)
            .toList();
        // The description box is capped at 24 pixels tall, running from y 96 to 120, which is
        // inside the 126-pixel page.
        if (!lines.isEmpty()) {
            builder.addText(lines, WIDTH - 12, 24)
                .setPosition(PREVIEW_X - 2, TEXT_Y)
                .setColor(0xFF808080);
        }
        // The title starts at x 24, just to the right of the 18-pixel catalyst slot at x 2.
        builder.addText(List.of(recipe.title()), WIDTH - 12, 12)
            .setPosition(PREVIEW_X + 16, 4)
            .setColor(0xFF404040);
    }

    /**
     * Interactable 3D preview with auto-rotate, drag rotation, zoom buttons, and layer filtering.
     */
    private static final class MultiblockPreviewWidget implements IRecipeWidget, IJeiInputHandler {

        /**
         * At 0.6 degrees per tick, a full auto-rotation takes 600 ticks.
         */
        private static final float AUTO_ROTATE_DEGREES_PER_TICK = 0.6F;
        private static final int PREVIEW_WIDTH = 118;
        private static final int PREVIEW_HEIGHT = 72;

        private static final int ZOOM_BTN = 10;
        /**
         * Zoom buttons are 10-pixel squares at x 106 to 116 in widget coordinates, with plus at y
         * 2 and minus at y 14.
         */
        private static final int ZOOM_BTN_X = PREVIEW_WIDTH - 12;
        private static final int ZOOM_PLUS_Y = 2;
        private static final int ZOOM_MINUS_Y = 14;
        /**
         * zoomMultiplier starts at 1.0. Ten steps up reach the 2.2 cap, and four steps down go
         * 0.88, 0.76, 0.64 and then clamp at 0.55.
         */
        private static final float ZOOM_STEP = 0.12F;
        private static final float ZOOM_MIN = 0.55F;
        private static final float ZOOM_MAX = 2.2F;
        private static final int BTN_BG = 0xAA202020;
        private static final int BTN_HOVER = 0xCC404040;
        private static final int BTN_TEXT = 0xFFE0E0E0;

        private final MultiblockJeiRecipe recipe;
        private final int originX;
        private final int originY;
        /**
         * True only when maxLayer exceeds minLayer. It gates scrolling, the layer label and the
         * scroll tooltip line.
         */
        private final boolean layerModeAvailable;
        private final int minLayer;
        private final int maxLayer;

        private float yawDegrees;
        private float pitchDegrees;
        private float zoomMultiplier = 1.0F;
        /**
         * Zoom clicks, drags, scrolls and key value 3 inside the preview all set this false, and
         * nothing in this class sets it back to true.
         */
        private boolean autoRotate = true;

        /**
         * null gives the full-structure view (singleLayer is false in drawWidget). A number is
         * passed to visibleBlocks as the layer to show.
         */
        @Nullable
        private Integer selectedLayer;

        MultiblockPreviewWidget(MultiblockJeiRecipe recipe, int originX, int originY) {
            this.recipe = recipe;
            this.originX = originX;
            this.originY = originY;
            this.minLayer = recipe.minLayer();
            this.maxLayer = recipe.maxLayer();
            this.layerModeAvailable = maxLayer > minLayer;

            // A structure with a single layer starts with that layer selected and keeps it,
            // because scrolling does nothing without layer mode.
            this.selectedLayer = layerModeAvailable ? null : minLayer;
        }

        @Override
        public ScreenPosition getPosition() {
            return new ScreenPosition(originX, originY);
        }

        @Override
        public ScreenRectangle getArea() {
            return new ScreenRectangle(originX, originY, PREVIEW_WIDTH, PREVIEW_HEIGHT);
        }

        @Override
        public void tick() {
            if (autoRotate) {
                // While auto-rotating, yaw only grows from 0, so the modulo keeps it below 360.
                yawDegrees = (yawDegrees + AUTO_ROTATE_DEGREES_PER_TICK) % 360.0F;
            }
        }

        @Override
        public void drawWidget(GuiGraphicsExtractor guiGraphics, double mouseX, double mouseY) {
            // Filters blocks by the selected layer, derives the render blocks, rotation,
            // translation and scale from them, maps the widget's 118 by 72 box to screen
            // coordinates, clips it against the current scissor, and then submits one
            // picture-in-picture state. When no block is visible, the 3D pass is skipped but the
            // zoom buttons and the label still draw.
            List<MultiblockJeiRecipe.BlockPlacement> visible =
                MultiblockStructurePreviewMath.visibleBlocks(recipe.blocks(), selectedLayer);
            if (!visible.isEmpty()) {
                boolean singleLayer = selectedLayer != null;
                List<MultiblockJeiRecipe.BlockPlacement> renderBlocks =
                    MultiblockStructurePreviewMath.renderBlocks(visible, recipe.blocks(), singleLayer);
                Quaternionf rotation = MultiblockStructurePreviewMath.rotation(yawDegrees, pitchDegrees);
                Vector3f translation = MultiblockStructurePreviewMath.translation(
                    renderBlocks, recipe.blocks(), singleLayer);
                float scale = MultiblockStructurePreviewMath.scale(
                    renderBlocks, recipe.blocks(), singleLayer, zoomMultiplier);

                MultiblockPreviewScreenCoords.Rect screen = MultiblockPreviewScreenCoords.toScreen(
                    guiGraphics, 0, 0, PREVIEW_WIDTH, PREVIEW_HEIGHT);
                ScreenRectangle scissor = guiGraphics.peekScissorStack();
                ScreenRectangle bounds = PictureInPictureRenderState.getBounds(
                    screen.x0(),
                    screen.y0(),
                    screen.x1(),
                    screen.y1(),
                    scissor);

                MultiblockPictureInPictureRenderState state = new MultiblockPictureInPictureRenderState(
                    renderBlocks,
                    translation,
                    rotation,
                    screen.x0(),
                    screen.y0(),
                    screen.x1(),
                    screen.y1(),
                    scale,
                    scissor,
                    bounds);
                // The screen-lift factor is bound immediately before the state is submitted, so it
                // is the one in place for this state's render.
                MultiblockStructurePreviewMath.bindScreenLiftForNextRender(
                    MultiblockStructurePreviewMath.screenLiftFactor(singleLayer, recipe.blocks()));
                guiGraphics.submitPictureInPictureRenderState(state);
            }

            drawZoomButtons(guiGraphics, mouseX, mouseY);

            // Only layer mode draws the label, so single-layer structures, whose selectedLayer is
            // always set, show none.
            if (layerModeAvailable && selectedLayer != null) {
                Component layerLabel = Component.translatable("jei.electrical_power.multiblock.layer", selectedLayer);
                guiGraphics.text(Minecraft.getInstance().font, layerLabel, 2, PREVIEW_HEIGHT - 10, 0xFF606060);
            }
        }

        private void drawZoomButtons(GuiGraphicsExtractor guiGraphics, double mouseX, double mouseY) {
            drawZoomButton(guiGraphics, mouseX, mouseY, ZOOM_PLUS_Y, "+");
            drawZoomButton(guiGraphics, mouseX, mouseY, ZOOM_MINUS_Y, "-");
        }

        private void drawZoomButton(GuiGraphicsExtractor guiGraphics, double mouseX, double mouseY, int y, String label) {
            boolean hover = isZoomButton(mouseX, mouseY, y);
            guiGraphics.fill(ZOOM_BTN_X, y, ZOOM_BTN_X + ZOOM_BTN, y + ZOOM_BTN, hover ? BTN_HOVER : BTN_BG);
            Font font = Minecraft.getInstance().font;
            // Centres the label inside the 10-pixel square; for example, a label 6 pixels wide
            // gives textX 106 + 2 = 108.
            int textX = ZOOM_BTN_X + (ZOOM_BTN - font.width(label)) / 2;
            int textY = y + (ZOOM_BTN - font.lineHeight) / 2;
            guiGraphics.text(font, label, textX, textY, BTN_TEXT);
        }

        private boolean isZoomPlusButton(double mouseX, double mouseY) {
            return isZoomButton(mouseX, mouseY, ZOOM_PLUS_Y);
        }

        private boolean isZoomMinusButton(double mouseX, double mouseY) {
            return isZoomButton(mouseX, mouseY, ZOOM_MINUS_Y);
        }

        private boolean isZoomButton(double mouseX, double mouseY, int y) {
            // The ranges are half-open, so plus covers y 2 to 11, minus covers y 14 to 23, and
            // rows 12 and 13 belong to neither button.
            return mouseX >= ZOOM_BTN_X && mouseX < ZOOM_BTN_X + ZOOM_BTN
                && mouseY >= y && mouseY < y + ZOOM_BTN;
        }

        private void zoomIn() {
            autoRotate = false;
            zoomMultiplier = Math.min(ZOOM_MAX, zoomMultiplier + ZOOM_STEP);
        }

        private void zoomOut() {
            autoRotate = false;
            zoomMultiplier = Math.max(ZOOM_MIN, zoomMultiplier - ZOOM_STEP);
        }

        @Override
        public void getTooltip(ITooltipBuilder tooltip, double mouseX, double mouseY) {
            // Over a zoom button, only that button's hint is shown. Anywhere else, the drag hint
            // is shown, plus the scroll hint when layers exist.
            if (isZoomPlusButton(mouseX, mouseY)) {
                tooltip.add(Component.translatable("jei.electrical_power.multiblock.preview_zoom_in"));
                return;
            }
            if (isZoomMinusButton(mouseX, mouseY)) {
                tooltip.add(Component.translatable("jei.electrical_power.multiblock.preview_zoom_out"));
                return;
            }
            tooltip.add(Component.translatable("jei.electrical_power.multiblock.preview_drag_rotate"));
            if (layerModeAvailable) {
                tooltip.add(Component.translatable("jei.electrical_power.multiblock.preview_layer_scroll"));
            }
        }

        @Override
        public boolean handleInput(double mouseX, double mouseY, IJeiUserInput input) {
            // Zooming happens only on a real, non-simulated event with key value 1 over a button.
            if (!input.isSimulate() && input.getKey().getValue() == 1) {
                if (isZoomPlusButton(mouseX, mouseY)) {
                    zoomIn();
                    return true;
                }
                if (isZoomMinusButton(mouseX, mouseY)) {
                    zoomOut();
                    return true;
                }
            }
            // Key value 3 inside the preview stops auto-rotation, whether or not the event is
            // simulated.
            if (input.getKey().getValue() == 3
                && MultiblockStructurePreviewMath.isMouseInside(mouseX, mouseY, PREVIEW_WIDTH, PREVIEW_HEIGHT)) {
                autoRotate = false;
            }
            // Returns true for every simulated event, and false for any real event that is not a
            // zoom click.
            return input.isSimulate();
        }

        @Override
        public boolean handleMouseDragged(
            double mouseX,
            double mouseY,
            InputConstants.Key key,
            double dragX,
            double dragY) {
            if (key.getValue() != 3) {
                return false;
            }
            if (!MultiblockStructurePreviewMath.isMouseInside(mouseX, mouseY, PREVIEW_WIDTH, PREVIEW_HEIGHT)) {
                return false;
            }
            autoRotate = false;
            // Yaw and pitch are passed in a two-element array so that applyDragDelta can update
            // both in place, and they are read back afterwards.
            float[] yawPitch = {yawDegrees, pitchDegrees};
            MultiblockStructurePreviewMath.applyDragDelta(yawPitch, dragX, dragY);
            yawDegrees = yawPitch[0];
            pitchDegrees = yawPitch[1];
            return true;
        }

        @Override
        public boolean handleMouseScrolled(
            double mouseX,
            double mouseY,
            double scrollDeltaX,
            double scrollDeltaY) {
            // Only the vertical scroll amount counts. A positive value steps up a layer and a
            // negative value steps down.
            if (!layerModeAvailable || scrollDeltaY == 0.0D) {
                return false;
            }
            if (!MultiblockStructurePreviewMath.isMouseInside(mouseX, mouseY, PREVIEW_WIDTH, PREVIEW_HEIGHT)) {
                return false;
            }
            autoRotate = false;
            // Scrolling up from the full view starts at minLayer, scrolling down at maxLayer. With
            // layers 0 to 2, scrolling up goes full, 0, 1, 2, full. Scrolling down goes full, 2, 1,
            // 0, 2 and never returns to the full view.
            if (selectedLayer == null) {
                selectedLayer = scrollDeltaY > 0.0D ? minLayer : maxLayer;
                return true;
            }

            // Stepping past the top layer returns to the full structure view
            int step = scrollDeltaY > 0.0D ? 1 : -1;
            int next = selectedLayer + step;
            if (next > maxLayer) {
                selectedLayer = null;
            } else if (next < minLayer) {
                selectedLayer = maxLayer;
            } else {
                selectedLayer = next;
            }
            return true;
        }
    }
}
