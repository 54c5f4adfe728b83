/*
 * Shows a transformer screen with two energy gauges, a left one at sprite x 9 and a right one at
 * 143, and two centered text lines between them. Everything reads one ContainerData from the
 * menu's block entity: indices 0 and 1 feed the left gauge and its tooltip, 2 and 3 the right
 * gauge, and 4 and 5 the input and output lines. extractRenderState draws both fills before either
 * frame and both frames before the glass. It then lets the superclass draw slots and labels and
 * adds the text on top. extractTooltip tests the same sprite rectangles as the drawing code to
 * choose which gauge's values to show.
 */
package BraneFen.client.screen;

import BraneFen.world.menu.SolarTransformerMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;

public class SolarTransformerScreen extends AbstractContainerScreen<SolarTransformerMenu> {

    private static final Identifier GUI_BACKGROUND =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/gui_background.png");
    private static final Identifier SIDE_BG =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/background.png");
    private static final Identifier ENERGY_SPRITE =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/energy.png");
    private static final Identifier ENERGY_BAR_FILL =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/energy_bar_fill.png");
    private static final Identifier GLASSE =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/glasse.png");
    private static final int ENERGY_FILL_INSET = 2;
    private static final int ENERGY_INNER_W = 18;
    private static final int ENERGY_INNER_H = 42;
    private static final int ENERGY_BAR_TEX_W = 16;
    private static final int ENERGY_BAR_TEX_H = 32;
    /**
     * The input line is drawn at y 36 and the output line CENTER_LINE_GAP lower, at y 46.
     */
    private static final int CENTER_TEXT_Y = 36;
    private static final int CENTER_LINE_GAP = 10;

    public SolarTransformerScreen(SolarTransformerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelY = 72;
    }

    @Override
    protected void init() {
        super.init();
        // The centered label width needs this.font, so it is computed in init rather than in the
        // constructor.
        this.inventoryLabelX = (this.imageWidth - this.font.width(this.playerInventoryTitle)) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.leftPos;
        int y = this.topPos;

        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                GUI_BACKGROUND,
                x,
                y,
                0f,
                0f,
                176,
                166,
                176,
                166
        );

        graphics.blit(RenderPipelines.GUI_TEXTURED, SIDE_BG, x + 13, y + 21, 0f, 0f, 16, 32, 16, 32);
        // The second backing sits 134 px right of the first, matching the 143 - 9 offset between
        // the two gauges.
        graphics.blit(RenderPipelines.GUI_TEXTURED, SIDE_BG, x + 147, y + 21, 0f, 0f, 16, 32, 16, 32);

        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        // Each column gets its own amount and capacity pair. The fills go before the frames so the
        // sprites and glass cover their edges.
        renderEnergyColumn(graphics, x, y, 9, d.get(0), d.get(1));
        renderEnergyColumn(graphics, x, y, 143, d.get(2), d.get(3));

        blitEnergySprite(graphics, x, y, 9);
        blitEnergySprite(graphics, x, y, 143);

        graphics.blit(RenderPipelines.GUI_TEXTURED, GLASSE, x + 14, y + 23, 0f, 0f, 14, 31, 14, 31);
        graphics.blit(RenderPipelines.GUI_TEXTURED, GLASSE, x + 148, y + 23, 0f, 0f, 14, 31, 14, 31);

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        renderIoText(graphics, x, y);
    }

    /**
     * The frame is drawn 24x48 at (spriteX, 18), the same rectangle that insideEnergySprite tests.
     */
    private static void blitEnergySprite(GuiGraphicsExtractor graphics, int x, int y, int spriteX) {
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                ENERGY_SPRITE,
                x + spriteX,
                y + 18,
                0f,
                0f,
                24,
                48,
                24,
                48
        );
    }

    private void renderIoText(GuiGraphicsExtractor graphics, int x, int y) {
        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        Component inputLine = Component.translatable("gui.electrical_power.solar_transformer.input", d.get(4));
        Component outputLine = Component.translatable("gui.electrical_power.solar_transformer.output", d.get(5));
        // drawCentered centers on the middle of the image, so both lines share one x axis and
        // differ only in y.
        drawCentered(graphics, inputLine, x, y + CENTER_TEXT_Y);
        drawCentered(graphics, outputLine, x, y + CENTER_TEXT_Y + CENTER_LINE_GAP);
    }

    private void drawCentered(GuiGraphicsExtractor graphics, Component line, int x, int y) {
        graphics.centeredText(this.font, line, x + this.imageWidth / 2, y, 0xFFE0_E0E0);
    }

    private void renderEnergyColumn(GuiGraphicsExtractor graphics, int x, int y, int spriteX, int amount, int cap) {
        // Capacity is kept at 1 or more so division stays defined when a side reports zero
        // capacity.
        int capacity = Math.max(1, cap);
        // Maps the amount to 0..42 px, rounding up: 1 of 1000 still shows 1 px, 300 of 600 shows
        // 21 px, and amounts above capacity stay at 42.
        int filledPx = Mth.clamp(Mth.ceil(amount * ENERGY_INNER_H / (float) capacity), 0, ENERGY_INNER_H);
        if (filledPx <= 0) {
            return;
        }
        // Заповнення від нижнього краю всередині рамки спрайта (inset 2px).
        int px = x + spriteX + 1 + ENERGY_FILL_INSET;
        int py = y + 18 + 1 + ENERGY_FILL_INSET;
        int bottom = py + ENERGY_INNER_H;
        int clipTop = bottom - filledPx;
        // The scissor reveals only the lowest filledPx rows of the full-height texture. Disabling
        // it after the blit keeps it from clipping the frames drawn later.
        graphics.enableScissor(px, clipTop, px + ENERGY_INNER_W, bottom);
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                ENERGY_BAR_FILL,
                px,
                py,
                0f,
                0f,
                ENERGY_INNER_W,
                ENERGY_INNER_H,
                ENERGY_BAR_TEX_W,
                ENERGY_BAR_TEX_H,
                ENERGY_BAR_TEX_W,
                ENERGY_BAR_TEX_H
        );
        graphics.disableScissor();
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        // A tooltip for a hovered item wins over both gauge tooltips.
        if (this.hoveredSlot != null && this.hoveredSlot.hasItem()) {
            super.extractTooltip(graphics, mouseX, mouseY);
            return;
        }
        // The left gauge uses the solar storage key with indices 0 and 1. Each branch returns, so
        // at most one tooltip is set per call.
        if (insideEnergySprite(mouseX, mouseY, 9)) {
            graphics.setComponentTooltipForNextFrame(
                    this.font,
                    List.of(
                            Component.translatable(
                                    "gui.electrical_power.solar_energy_storage", d.get(0), d.get(1))),
                    mouseX,
                    mouseY
            );
            return;
        }
        // The right gauge uses the general storage key with indices 2 and 3.
        if (insideEnergySprite(mouseX, mouseY, 143)) {
            graphics.setComponentTooltipForNextFrame(
                    this.font,
                    List.of(
                            Component.translatable(
                                    "gui.electrical_power.energy_storage", d.get(2), d.get(3))),
                    mouseX,
                    mouseY
            );
            return;
        }
        // Outside both gauges, the default tooltip handling runs.
        super.extractTooltip(graphics, mouseX, mouseY);
    }

    private boolean insideEnergySprite(int mouseX, int mouseY, int spriteX) {
        return inside(mouseX, mouseY, this.leftPos + spriteX, this.topPos + 18, 24, 48);
    }

    /**
     * Half-open test: a point exactly on the right or bottom edge, such as mx = rx + rw, counts as
     * outside.
     */
    private static boolean inside(int mx, int my, int rx, int ry, int rw, int rh) {
        return mx >= rx && mx < rx + rw && my >= ry && my < ry + rh;
    }
}
