/*
 * Draws the rolling machine GUI from the block entity's container data: background, energy gauge,
 * three slot frames, processor decoration and progress arrow, then the base screen's slots and
 * labels on top. Both bars read live values on every frame and draw a full texture clipped by a
 * scissor rectangle, so only the filled share shows. Data index 3 is stored energy, 5 its
 * capacity, 4 the usage shown in the tooltip, and 0 and 1 the progress and its maximum. The
 * tooltip handler gives the energy bar priority over the processor slot tooltip.
 */
package BraneFen.client.screen;

import BraneFen.client.gui.ProcessorMissingBanner;
import BraneFen.world.menu.RollingMachineMenu;
import BraneFen.world.menu.TieredMachineGuiLayout;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

public class RollingMachineScreen extends AbstractTieredMachineScreen<RollingMachineMenu> {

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
    private static final Identifier SLOT_TEX =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/slot.png");
    private static final Identifier PROGRESSION =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/progression.png");
    private static final Identifier PROGRESSION_FULL =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/progression_full.png");

    // Energy: inner fill is 18 wide × 42 tall, inset by 2 px from the frame origin (x=10, y=19).
    // energy_bar_fill.png is 16×32, stretched to 18×42.
    private static final int ENERGY_FILL_INSET = 2;
    /**
     * Inner fill size; the fill height is scaled against this 42 px.
     */
    private static final int ENERGY_INNER_W = 18;
    private static final int ENERGY_INNER_H = 42;
    private static final int ENERGY_BAR_TEX_W = 16;
    private static final int ENERGY_BAR_TEX_H = 32;

    /**
     * Title and inventory label positions; the inventory label's x is set in init because it needs
     * the font.
     */
    public RollingMachineScreen(RollingMachineMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelY = 72;
    }

    @Override
    protected void init() {
        super.init();
        // Centers the inventory label; for a 176 px image and a 40 px wide title, x = (176 - 40) /
        // 2 = 68.
        this.inventoryLabelX = (this.imageWidth - this.font.width(this.playerInventoryTitle)) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Called first so anything it draws lies under the background texture.
        renderIoBehindGui(graphics, mouseX, mouseY, partialTick);
        int x = this.leftPos;
        int y = this.topPos;
        graphics.blit(RenderPipelines.GUI_TEXTURED, GUI_BACKGROUND, x, y, 0.0F, 0.0F, 176, 166, 176, 166);
        // Side panel backdrop behind the energy frame.
        graphics.blit(RenderPipelines.GUI_TEXTURED, SIDE_BG, x + 13, y + 21, 0.0F, 0.0F, 16, 32, 16, 32);
        // Energy fill drawn BEHIND the frame glasse so it shows through the transparent pixels.
        renderEnergyFill(graphics, x, y);
        // Frame and glass are drawn after the energy fill so they cover it and the fill shows only
        // through transparent pixels.
        graphics.blit(RenderPipelines.GUI_TEXTURED, ENERGY_SPRITE, x + 9, y + 18, 0.0F, 0.0F, 24, 48, 24, 48);
        graphics.blit(RenderPipelines.GUI_TEXTURED, GLASSE, x + 14, y + 23, 0.0F, 0.0F, 14, 31, 14, 31);
        // Slot textures: 24×24, drawn 4 px up/left of the slot position.
        int sOffX = -4, sOffY = -4, sw = 24, sh = 24;
        // Frame offsets of -4 centre a 24 px frame on a 16 px slot, leaving 4 px on each side.
        graphics.blit(RenderPipelines.GUI_TEXTURED, SLOT_TEX, x + 53 + sOffX, y + 21 + sOffY, 0.0F, 0.0F, sw, sh, sw, sh);
        graphics.blit(RenderPipelines.GUI_TEXTURED, SLOT_TEX, x + 53 + sOffX, y + 47 + sOffY, 0.0F, 0.0F, sw, sh, sw, sh);
        graphics.blit(RenderPipelines.GUI_TEXTURED, SLOT_TEX, x + 105 + sOffX, y + 34 + sOffY, 0.0F, 0.0F, sw, sh, sw, sh);
        // Processor slot decoration, drawn beneath any item placed in the slot.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TieredMachineGuiLayout.PROCESSOR_DECOR_TEXTURE, x + 13, y + 66, 0.0F, 0.0F, 16, 16, 16, 16);
        // The empty arrow is drawn first; renderProgress then overlays the full arrow at the same
        // position.
        graphics.blit(RenderPipelines.GUI_TEXTURED, PROGRESSION, x + 76, y + 33, 0.0F, 0.0F, 24, 18, 24, 18);
        renderProgress(graphics, x, y);
        ProcessorMissingBanner.renderIfNeededDualInput(
                graphics,
                this.font,
                this.menu,
                this.menu.getMachineBlockEntity().getProcessorSlotIndex(),
                this.leftPos,
                this.topPos,
                this.imageWidth);
        // Called last so slots, items and labels are drawn above every texture in this method.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void renderEnergyFill(GuiGraphicsExtractor graphics, int x, int y) {
        net.minecraft.world.inventory.ContainerData d = this.menu.getMachineBlockEntity().getData();
        int amount = d.get(3);
        // A capacity of 0 is raised to 1 so the division below never divides by zero.
        int cap = Math.max(1, d.get(5));
        // Rounded up, so any nonzero charge shows at least 1 px: amount 500 of 1000 gives 500 * 42
        // / 1000 = 21 px, and amount 1 of 1000 gives 0.042, which rounds up to 1 px.
        int filledPx = Mth.clamp(Mth.ceil((float) (amount * ENERGY_INNER_H) / (float) cap), 0, ENERGY_INNER_H);
        if (filledPx <= 0) return;

        int px = x + 10 + ENERGY_FILL_INSET;
        int py = y + 19 + ENERGY_FILL_INSET;
        int bottom = py + ENERGY_INNER_H;
        // The fill grows upward from the bottom, so the clip's top edge moves up as the charge
        // grows.
        int clipTop = bottom - filledPx;

        graphics.enableScissor(px, clipTop, px + ENERGY_INNER_W, bottom);
        // The whole 16×32 texture is stretched to 18×42; the scissor keeps only the bottom
        // filledPx rows.
        graphics.blit(RenderPipelines.GUI_TEXTURED, ENERGY_BAR_FILL, px, py, 0.0F, 0.0F,
                ENERGY_INNER_W, ENERGY_INNER_H, ENERGY_BAR_TEX_W, ENERGY_BAR_TEX_H, ENERGY_BAR_TEX_W, ENERGY_BAR_TEX_H);
        graphics.disableScissor();
    }

    private void renderProgress(GuiGraphicsExtractor graphics, int x, int y) {
        net.minecraft.world.inventory.ContainerData d = this.menu.getMachineBlockEntity().getData();
        int progress = d.get(0);
        int maxP = Math.max(1, d.get(1));
        // A progress of zero or less draws nothing, leaving only the empty arrow.
        if (progress <= 0) return;

        int px = x + 76;
        int py = y + 33;
        final int W = 24;
        final int H = 18;
        // Progress 50 of 200 gives 50 * 24 / 200 = 6 px. The clamp caps the width at 24 when
        // progress goes past the maximum.
        int filledW = Mth.clamp(Mth.ceil((float) (progress * W) / (float) maxP), 0, W);
        if (filledW <= 0) return;

        // The clip starts at the left edge, so the arrow fills from left to right.
        graphics.enableScissor(px, py, px + filledW, py + H);
        graphics.blit(RenderPipelines.GUI_TEXTURED, PROGRESSION_FULL, px, py, 0.0F, 0.0F, W, H, W, H);
        graphics.disableScissor();
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        net.minecraft.world.inventory.ContainerData d = this.menu.getMachineBlockEntity().getData();
        if (showEnergyBarTooltip(
                graphics,
                mouseX,
                mouseY,
                java.util.List.of(
                        Component.translatable("gui.electrical_power.energy_storage", Integer.toString(d.get(3)), Integer.toString(d.get(5))),
                        Component.translatable("gui.electrical_power.energy_usage", Integer.toString(d.get(4)))
                )
        )) {
            return;
        }
        // Reached only when the energy tooltip was not shown. If the mouse is still over the bar
        // area, the processor slot tooltip is turned off before the base tooltip runs.
        if (isMouseOverEnergyBarArea(mouseX, mouseY)) {
            suppressProcessorSlotTooltip();
        }
        super.extractTooltip(graphics, mouseX, mouseY);
    }
}
