/*
 * Draws a machine screen with a background, an energy bar filled from the bottom, three slot
 * frames, a processor decoration and a progress arrow that fills from left to right. The values
 * come from the machine block entity's ContainerData, read as index 0 progress, 1 maximum
 * progress, 3 stored energy, 4 energy usage and 5 energy capacity. extractRenderState draws the IO
 * layer first, then each texture from back to front, then the dual-input processor banner, and the
 * superclass pass last. extractTooltip tries the energy bar tooltip first and otherwise falls back
 * to the default handling.
 */
package BraneFen.client.screen;

import BraneFen.client.gui.ProcessorMissingBanner;
import BraneFen.world.menu.HydraulicPressMenu;
import BraneFen.world.menu.TieredMachineGuiLayout;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;

public class HydraulicPressScreen extends AbstractTieredMachineScreen<HydraulicPressMenu> {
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

    /**
     * The energy bar interior lies 2 px inside a frame whose origin is (10, 19), so the fill
     * covers x 12 to 30 and y 21 to 63 of the image.
     */
    private static final int ENERGY_FILL_INSET = 2;
    private static final int ENERGY_INNER_W = 18;
    private static final int ENERGY_INNER_H = 42;
    /**
     * Source size of the fill texture, which the blit in renderEnergyFill stretches to the 18 x 42
     * interior.
     */
    private static final int ENERGY_BAR_TEX_W = 16;
    private static final int ENERGY_BAR_TEX_H = 32;

    public HydraulicPressScreen(HydraulicPressMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelY = 72;
    }

    @Override
    protected void init() {
        super.init();
        this.inventoryLabelX = (this.imageWidth - this.font.width(this.playerInventoryTitle)) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn first, so every layer below paints over it.
        renderIoBehindGui(graphics, mouseX, mouseY, partialTick);
        int x = this.leftPos;
        int y = this.topPos;
        graphics.blit(RenderPipelines.GUI_TEXTURED, GUI_BACKGROUND, x, y, 0, 0, 176, 166, 176, 166);
        graphics.blit(RenderPipelines.GUI_TEXTURED, SIDE_BG, x + 13, y + 21, 0, 0, 16, 32, 16, 32);
        // The fill goes between the backdrop and the energy frame sprite, so the frame and the
        // glass are layered over it.
        renderEnergyFill(graphics, x, y);
        graphics.blit(RenderPipelines.GUI_TEXTURED, ENERGY_SPRITE, x + 9, y + 18, 0, 0, 24, 48, 24, 48);
        graphics.blit(RenderPipelines.GUI_TEXTURED, GLASSE, x + 14, y + 23, 0, 0, 14, 31, 14, 31);
        // Slot frames are 24 px squares shifted by -4 px, so each one extends 4 px past a 16 px
        // slot at the given position on every side.
        int sOffX = -4;
        int sOffY = -4;
        int sw = 24;
        int sh = 24;
        graphics.blit(RenderPipelines.GUI_TEXTURED, SLOT_TEX, x + 53 + sOffX, y + 21 + sOffY, 0, 0, sw, sh, sw, sh);
        graphics.blit(RenderPipelines.GUI_TEXTURED, SLOT_TEX, x + 53 + sOffX, y + 47 + sOffY, 0, 0, sw, sh, sw, sh);
        graphics.blit(RenderPipelines.GUI_TEXTURED, SLOT_TEX, x + 105 + sOffX, y + 34 + sOffY, 0, 0, sw, sh, sw, sh);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TieredMachineGuiLayout.PROCESSOR_DECOR_TEXTURE, x + 13, y + 66, 0, 0, 16, 16, 16, 16);
        // The empty arrow comes first, and renderProgress then paints the full arrow over it up to
        // the current progress.
        graphics.blit(RenderPipelines.GUI_TEXTURED, PROGRESSION, x + 76, y + 33, 0, 0, 24, 18, 24, 18);
        renderProgress(graphics, x, y);
        ProcessorMissingBanner.renderIfNeededDualInput(
                graphics,
                this.font,
                this.menu,
                this.menu.getMachineBlockEntity().getProcessorSlotIndex(),
                this.leftPos,
                this.topPos,
                this.imageWidth);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void renderEnergyFill(GuiGraphicsExtractor graphics, int x, int y) {
        ContainerData d = this.menu.getMachineBlockEntity().getData();
        int amount = d.get(3);
        int cap = Math.max(1, d.get(5));
        // Capacity is floored at 1 to avoid dividing by zero, and the result is rounded up: 2500
        // of 10000 gives ceil(10.5) = 11 px, and amounts above capacity clamp to 42.
        int filledPx = Mth.clamp(Mth.ceil((float) (amount * ENERGY_INNER_H) / cap), 0, ENERGY_INNER_H);
        if (filledPx <= 0) {
            return;
        }
        int px = x + 10 + ENERGY_FILL_INSET;
        int py = y + 19 + ENERGY_FILL_INSET;
        int bottom = py + ENERGY_INNER_H;
        int clipTop = bottom - filledPx;
        // Only the bottom filledPx rows of the stretched texture are kept, so the bar rises from
        // the bottom without being rescaled.
        graphics.enableScissor(px, clipTop, px + ENERGY_INNER_W, bottom);
        graphics.blit(RenderPipelines.GUI_TEXTURED, ENERGY_BAR_FILL, px, py, 0, 0, ENERGY_INNER_W, ENERGY_INNER_H, ENERGY_BAR_TEX_W, ENERGY_BAR_TEX_H, ENERGY_BAR_TEX_W, ENERGY_BAR_TEX_H);
        graphics.disableScissor();
    }

    private void renderProgress(GuiGraphicsExtractor graphics, int x, int y) {
        ContainerData d = this.menu.getMachineBlockEntity().getData();
        int progress = d.get(0);
        int maxP = Math.max(1, d.get(1));
        // Zero or negative progress leaves only the empty arrow visible.
        if (progress <= 0) {
            return;
        }
        int px = x + 76;
        int py = y + 33;
        // The width grows from left to right: progress 50 of 200 gives ceil(6.0) = 6 of the 24 px,
        // and any positive progress gives at least 1 px.
        int filledW = Mth.clamp(Mth.ceil((float) (progress * 24) / maxP), 0, 24);
        if (filledW <= 0) {
            return;
        }
        graphics.enableScissor(px, py, px + filledW, py + 18);
        graphics.blit(RenderPipelines.GUI_TEXTURED, PROGRESSION_FULL, px, py, 0, 0, 24, 18, 24, 18);
        graphics.disableScissor();
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        ContainerData d = this.menu.getMachineBlockEntity().getData();
        // When the helper reports it handled the pointer, nothing else is shown this frame.
        if (showEnergyBarTooltip(graphics, mouseX, mouseY, List.of(
                Component.translatable(
                        "gui.electrical_power.energy_storage",
                        Integer.toString(d.get(3)),
                        Integer.toString(d.get(5))),
                Component.translatable("gui.electrical_power.energy_usage", Integer.toString(d.get(4)))
        ))) {
            return;
        }
        // Over the energy bar area without an energy tooltip, the processor slot tooltip is
        // suppressed before the default handling runs.
        if (isMouseOverEnergyBarArea(mouseX, mouseY)) {
            suppressProcessorSlotTooltip();
        }
        super.extractTooltip(graphics, mouseX, mouseY);
    }

    private static boolean inside(int mx, int my, int rx, int ry, int rw, int rh) {
        return mx >= rx && mx < rx + rw && my >= ry && my < ry + rh;
    }
}
