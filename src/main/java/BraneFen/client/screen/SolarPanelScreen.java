/*
 * Draws the solar panel's container screen: a fixed background, an energy gauge whose fill height
 * follows synced data, and a centered production line, plus a custom tooltip over the gauge. Each
 * frame, extractRenderState layers textures in a set order. The fill is drawn between the side
 * backing and the gauge frame, so the frame and glass cover its edges. Rendering and tooltips read
 * the same ContainerData from the menu's block entity: index 0 as stored amount, 1 as capacity and
 * 2 as production.
 */
package BraneFen.client.screen;

import BraneFen.world.menu.SolarPanelMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;

public class SolarPanelScreen extends AbstractContainerScreen<SolarPanelMenu> {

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
    /**
     * The inner gauge area starts 2 px inside the frame and spans 18x42 px, while the fill texture
     * is 16x32, so the texture is stretched onto that area.
     */
    private static final int ENERGY_FILL_INSET = 2;
    private static final int ENERGY_INNER_W = 18;
    private static final int ENERGY_INNER_H = 42;
    private static final int ENERGY_BAR_TEX_W = 16;
    private static final int ENERGY_BAR_TEX_H = 32;
    private static final int CENTER_TEXT_Y = 40;

    public SolarPanelScreen(SolarPanelMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The title sits at the top left and the inventory label row at y 72; the label's x is set
        // later in init.
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelY = 72;
    }

    @Override
    protected void init() {
        super.init();
        // Centers the inventory label horizontally. This is done in init because it needs
        // this.font to measure the text; for example, a 50 px wide label on a 176 px wide image
        // gives x 63.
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

        // The fill must come after SIDE_BG and before ENERGY_SPRITE and GLASSE, otherwise the
        // frame and glass would not overlay its edges.
        renderEnergyFill(graphics, x, y);

        graphics.blit(RenderPipelines.GUI_TEXTURED, ENERGY_SPRITE, x + 9, y + 18, 0f, 0f, 24, 48, 24, 48);
        graphics.blit(RenderPipelines.GUI_TEXTURED, GLASSE, x + 14, y + 23, 0f, 0f, 14, 31, 14, 31);

        // The superclass draws slots and labels; the production text is drawn afterwards so it
        // lands on top of them.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        renderProductionText(graphics, x, y);
    }

    private void renderProductionText(GuiGraphicsExtractor graphics, int x, int y) {
        int production = this.menu.getBlockEntity().getDataAccess().get(2);
        Component line = Component.translatable("gui.electrical_power.solar_panel.production", production);
        graphics.centeredText(this.font, line, x + this.imageWidth / 2, y + CENTER_TEXT_Y, 0xFFE0_E0E0);
    }

    private void renderEnergyFill(GuiGraphicsExtractor graphics, int x, int y) {
        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        int amount = d.get(0);
        // Capacity is kept at 1 or more so a reported zero never becomes the divisor.
        int cap = Math.max(1, d.get(1));
        // Scales the amount to 0..42 px, rounding up so any positive amount shows at least one
        // row: 1 of 1000 gives ceil(0.042) = 1 px and 500 of 1000 gives 21 px. Amounts above
        // capacity stay at 42, and zero or negative amounts return early.
        int filledPx = Mth.clamp(Mth.ceil(amount * ENERGY_INNER_H / (float) cap), 0, ENERGY_INNER_H);
        if (filledPx <= 0) {
            return;
        }
        // Заполнение снизу вверх, обрезка по заполненной высоте.
        int px = x + 10 + ENERGY_FILL_INSET;
        int py = y + 19 + ENERGY_FILL_INSET;
        int bottom = py + ENERGY_INNER_H;
        // With px = x+12 and py = y+21, bottom is y+63, so a 21 px fill clips from y+42 downward.
        int clipTop = bottom - filledPx;
        // The texture is always drawn at full height from py, and the scissor reveals only the
        // lowest filledPx rows, so the fill grows upward without squashing. The scissor must be
        // disabled afterwards, or later draws would be clipped too.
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
        // A tooltip for an item under the cursor takes priority over the gauge tooltip.
        if (this.hoveredSlot != null && this.hoveredSlot.hasItem()) {
            super.extractTooltip(graphics, mouseX, mouseY);
            return;
        }
        // The hit box matches the 24x48 ENERGY_SPRITE drawn at (9, 18); outside it, the default
        // tooltip handling runs.
        if (!inside(mouseX, mouseY, this.leftPos + 9, this.topPos + 18, 24, 48)) {
            super.extractTooltip(graphics, mouseX, mouseY);
            return;
        }
        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        graphics.setComponentTooltipForNextFrame(
                this.font,
                List.of(
                        Component.translatable(
                                "gui.electrical_power.solar_energy_storage", d.get(0), d.get(1))),
                mouseX,
                mouseY
        );
    }

    /**
     * Half-open rectangle test: with rx 9 and rw 24, mx from 9 to 32 counts as inside and 33 does
     * not.
     */
    private static boolean inside(int mx, int my, int rx, int ry, int rw, int rh) {
        return mx >= rx && mx < rx + rw && my >= ry && my < ry + rh;
    }
}
