/*
 * Draws the crusher screen: the panel, an energy gauge filled from ContainerData indices 3
 * (stored) and 5 (capacity), three slot frames with the last using the secondary texture, and a
 * progress arrow filled left to right from indices 0 and 1. extractRenderState draws the IO layer
 * first, the energy fill before its frame and glass, the empty arrow before its full overlay, and
 * the superclass last. extractTooltip tries the energy tooltip (with usage from index 4), then an
 * explanation for an empty secondary slot, then the default tooltip.
 */
package BraneFen.client.screen;

import BraneFen.client.gui.ProcessorMissingBanner;
import BraneFen.world.menu.CrusherMenu;
import BraneFen.world.menu.TieredMachineGuiLayout;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;

public class CrusherScreen extends AbstractTieredMachineScreen<CrusherMenu> {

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
    private static final Identifier SLOT_SECONDARY =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/slot_secondary.png");
    private static final Identifier PROGRESSION =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/progression.png");
    private static final Identifier PROGRESSION_FULL =
            Identifier.fromNamespaceAndPath(
                    "electrical_power", "textures/gui/common/progression_full.png");

    /**
     * The inner energy area starts 2 px in from (x + 10, y + 19) and measures 18×42; the 16×32
     * fill texture is stretched across it.
     */
    private static final int ENERGY_FILL_INSET = 2;
    private static final int ENERGY_INNER_W = 16 + 1 + 1;
    private static final int ENERGY_INNER_H = 32 + 5 + 5;
    private static final int ENERGY_BAR_TEX_W = 16;
    private static final int ENERGY_BAR_TEX_H = 32;

    /**
     * The arrow origin is (86, 31), between the frames centred on the slots at x = 62 and x = 118.
     */
    private static final int PROG_X = 62 + 24;
    private static final int PROG_Y = 34 - 3;
    private static final int PROG_W = 24;
    private static final int PROG_H = 18;
    private static final int PROG_FULL_TEX_W = 24;
    private static final int PROG_FULL_TEX_H = 18;

    public CrusherScreen(CrusherMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        // inventoryLabelY is also passed to ProcessorMissingBanner, so moving the label moves the
        // banner.
        this.inventoryLabelY = 72;
    }

    @Override
    protected void init() {
        super.init();
        // Set here because it needs the font's text width; with an imageWidth of 176 and a 60 px
        // title the label starts at x = 58.
        this.inventoryLabelX = (this.imageWidth - this.font.width(this.playerInventoryTitle)) / 2;
    }

    @Override
    public void extractRenderState(
            GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn first so the panel and its overlays cover it.
        renderIoBehindGui(graphics, mouseX, mouseY, partialTick);

        int x = this.leftPos;
        int y = this.topPos;

        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                GUI_BACKGROUND,
                x,
                y,
                0.0F,
                0.0F,
                176,
                166,
                176,
                166);

        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                SIDE_BG,
                x + 10 + 3,
                y + 19 + 2,
                0.0F,
                0.0F,
                16,
                32,
                16,
                32);

        // Drawn before ENERGY_SPRITE so the frame covers the edges of the fill.
        renderEnergyFill(graphics, x, y);

        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                ENERGY_SPRITE,
                x + 8 + 1,
                y + 17 + 1,
                0.0F,
                0.0F,
                24,
                48,
                24,
                48);
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                GLASSE,
                x + 14,
                y + 21 + 2,
                0.0F,
                0.0F,
                14,
                31,
                14,
                31);

        // Each slot frame is 24×24 with its origin 4 px up and left of the slot position, here
        // (62, 32).
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                SLOT_TEX,
                x + 62 - 4,
                y + 32 - 4,
                0.0F,
                0.0F,
                24,
                24,
                24,
                24);

        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                SLOT_TEX,
                x + 118 - 4,
                y + 32 - 4,
                0.0F,
                0.0F,
                24,
                24,
                24,
                24);

        // The third frame uses the secondary slot texture, matching the slot whose empty tooltip
        // extractTooltip explains.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                SLOT_SECONDARY,
                x + 146 - 4,
                y + 32 - 4,
                0.0F,
                0.0F,
                24,
                24,
                24,
                24);
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                TieredMachineGuiLayout.PROCESSOR_DECOR_TEXTURE,
                x + 13,
                y + 66,
                0.0F,
                0.0F,
                16,
                16,
                16,
                16);

        // The empty arrow goes down first; renderProgress then overlays the filled part.
        graphics.blit(RenderPipelines.GUI_TEXTURED, PROGRESSION, x + PROG_X, y + PROG_Y, 0.0F, 0.0F, 24, 18, 24, 18);
        renderProgress(graphics, x, y);
        // The banner needs the processor slot index to check that slot and inventoryLabelY to
        // place itself.
        ProcessorMissingBanner.renderIfNeeded(
                graphics,
                this.font,
                this.menu,
                this.menu.getMachineBlockEntity().getProcessorSlotIndex(),
                this.leftPos,
                this.topPos,
                this.imageWidth,
                this.inventoryLabelY);

        // Called last so whatever the superclass draws goes over the panel and gauges.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void renderEnergyFill(GuiGraphicsExtractor graphics, int x, int y) {
        ContainerData d = this.menu.getMachineBlockEntity().getData();
        int amount = d.get(3);
        // Capacity is floored at 1 so a reported capacity of 0 cannot divide by zero.
        int cap = Math.max(1, d.get(5));
        int filledPx =
                Mth.clamp(Mth.ceil((float) (amount * ENERGY_INNER_H) / cap), 0, ENERGY_INNER_H);
        if (filledPx <= 0) {
            return;
        }
        int px = x + 10 + ENERGY_FILL_INSET;
        int py = y + 19 + ENERGY_FILL_INSET;
        int bottom = py + ENERGY_INNER_H;
        int clipTop = bottom - filledPx;
        // The scissor covers only the bottom filledPx rows, so the bar rises from its base.
        graphics.enableScissor(px, clipTop, px + ENERGY_INNER_W, bottom);
        // This overload stretches the whole 16×32 texture to 18×42; the scissor trims it to the
        // filled rows.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                ENERGY_BAR_FILL,
                px,
                py,
                0.0F,
                0.0F,
                ENERGY_INNER_W,
                ENERGY_INNER_H,
                ENERGY_BAR_TEX_W,
                ENERGY_BAR_TEX_H,
                ENERGY_BAR_TEX_W,
                ENERGY_BAR_TEX_H);
        // Turned off straight away so later blits are not clipped.
        graphics.disableScissor();
    }

    private void renderProgress(GuiGraphicsExtractor graphics, int x, int y) {
        ContainerData d = this.menu.getMachineBlockEntity().getData();
        int progress = d.get(0);
        // The maximum is floored at 1 so a 0 cannot divide by zero; no progress draws no overlay.
        int maxP = Math.max(1, d.get(1));
        if (progress <= 0) {
            return;
        }
        int px = x + PROG_X;
        int py = y + PROG_Y;
        // With progress 50 of 200, 50 × 24 / 200 = 6, so the left 6 of the 24 columns are filled;
        // ceil makes any nonzero progress show at least one column.
        int filledW = Mth.clamp(Mth.ceil((float) (progress * PROG_W) / maxP), 0, PROG_W);
        if (filledW <= 0) {
            return;
        }
        // The clip runs horizontally: full height and only the first filledW columns.
        graphics.enableScissor(px, py, px + filledW, py + PROG_H);
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                PROGRESSION_FULL,
                px,
                py,
                0.0F,
                0.0F,
                PROG_FULL_TEX_W,
                PROG_FULL_TEX_H,
                PROG_FULL_TEX_W,
                PROG_FULL_TEX_H);
        graphics.disableScissor();
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        ContainerData d = this.menu.getMachineBlockEntity().getData();
        // Stored and maximum energy come from indices 3 and 5 and usage from index 4, passed as
        // strings; the helper's true result means its tooltip was shown.
        if (showEnergyBarTooltip(
                graphics,
                mouseX,
                mouseY,
                List.of(
                        Component.translatable(
                                "gui.electrical_power.energy_storage",
                                Integer.toString(d.get(3)),
                                Integer.toString(d.get(5))),
                        Component.translatable(
                                "gui.electrical_power.energy_usage",
                                Integer.toString(d.get(4)))))) {
            return;
        }
        // Over the energy bar with no energy tooltip shown, the processor slot tooltip is still
        // suppressed.
        if (isMouseOverEnergyBarArea(mouseX, mouseY)) {
            suppressProcessorSlotTooltip();
        }
        // Empty secondary output slot explains what can land there.
        if (this.hoveredSlot != null
                && this.hoveredSlot.index == 2
                && !this.hoveredSlot.hasItem()) {
            graphics.setComponentTooltipForNextFrame(
                    this.font,
                    List.of(
                            Component.translatable("gui.electrical_power.crusher.secondary_slot.title"),
                            Component.translatable("gui.electrical_power.crusher.secondary_slot.detail")),
                    mouseX,
                    mouseY);
            // Returning skips the superclass tooltip so the explanation is the only one shown.
            return;
        }
        super.extractTooltip(graphics, mouseX, mouseY);
    }

    private static boolean inside(int mx, int my, int rx, int ry, int rw, int rh) {
        return mx >= rx && mx < rx + rw && my >= ry && my < ry + rh;
    }
}
