/*
 * Draws the lithography machine's GUI on top of the tiered machine screen base and picks which
 * tooltip to show. extractRenderState paints from back to front: background, bar panels, water and
 * energy fills, frames, glass, slot frames and the progress arrow, then the base class draws slots
 * and items. All gauges read the block entity's ContainerData: index 0/1 is progress and maximum,
 * 2/3 is water amount and capacity, and 4/5 is energy amount and capacity. Each gauge draws a full
 * texture and clips it with a scissor rectangle sized by amount over capacity. extractTooltip
 * shows one tooltip per frame, checked in this order: energy, a hovered item, water, then the
 * base.
 */
package BraneFen.client.screen;

import BraneFen.client.gui.ProcessorMissingBanner;
import BraneFen.world.menu.LithographyMachineMenu;
import BraneFen.world.menu.TieredMachineGuiLayout;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;

/**
 * 光刻机 GUI（类名 {@link LithographyMachineScreen}）。左侧能量条，中间上下两个输入槽与一个输出槽，右侧为水管。
 */
public class LithographyMachineScreen extends AbstractTieredMachineScreen<LithographyMachineMenu> {

    private static final Identifier GUI_BACKGROUND =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/gui_background.png");
    private static final Identifier SIDE_BG = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/background.png");
    private static final Identifier ENERGY_SPRITE = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/energy.png");
    /** 能量条内部填充（全贴图） */
    private static final Identifier ENERGY_BAR_FILL =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/energy_bar_fill.png");
    private static final Identifier WATER_SPRITE = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/coal_generator/water.png");
    private static final Identifier GLASSE = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/glasse.png");
    private static final Identifier SLOT_TEX = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/slot.png");
    private static final Identifier PROGRESSION = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/progression.png");
    /** 加工进度条填充层 */
    private static final Identifier PROGRESSION_FULL =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/progression_full.png");
    /**
     * Vanilla still-water sprite from the block atlas; renderWaterTubeFilled looks it up each
     * frame and tints it with WATER_TUBE_TINT.
     */
    private static final SpriteId WATER_STILL_ATLAS = new SpriteId(
            TextureAtlas.LOCATION_BLOCKS,
            Identifier.withDefaultNamespace("block/water_still"));
    /** 水管固定着色（不随群系变化） */
    private static final int WATER_TUBE_TINT = 0xFF4AB3FF;
    private static final int WATER_TUBE_W = 16;
    private static final int WATER_TUBE_H = 32;
    private static final int ENERGY_FILL_INSET = 2;
    /**
     * 16 + 2 = 18, so the energy fill area is 18×42 px.
     */
    private static final int ENERGY_INNER_W = WATER_TUBE_W + ENERGY_FILL_INSET;
    private static final int ENERGY_INNER_H = 42;
    /**
     * Size of the source energy fill texture; renderEnergyFill stretches this 16×32 region to the
     * 18×42 inner area.
     */
    private static final int ENERGY_BAR_TEX_W = 16;
    private static final int ENERGY_BAR_TEX_H = 32;
    private static final int PROG_FULL_TEX_W = 24;
    private static final int PROG_FULL_TEX_H = 18;

    public LithographyMachineScreen(LithographyMachineMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelY = 72;
    }

    @Override
    protected void init() {
        super.init();
        // Centres the inventory label using the width of the rendered text, for example (176 - 40)
        // / 2 = 68 for a 40 px label.
        this.inventoryLabelX = (this.imageWidth - this.font.width(this.playerInventoryTitle)) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn first, so every blit below paints over it.
        this.renderIoBehindGui(graphics, mouseX, mouseY, partialTick);
        int x = this.leftPos;
        int y = this.topPos;
        // 176×166 region at its native texture size, so it is not scaled.
        graphics.blit(RenderPipelines.GUI_TEXTURED, GUI_BACKGROUND, x, y, 0, 0, 176, 166, 176, 166);
        // Backing panels for the energy bar (left, at 13,21) and the water tube (right, at
        // 147,21), drawn before their fills.
        graphics.blit(RenderPipelines.GUI_TEXTURED, SIDE_BG, x + 13, y + 21, 0, 0, WATER_TUBE_W, WATER_TUBE_H, WATER_TUBE_W, WATER_TUBE_H);
        graphics.blit(RenderPipelines.GUI_TEXTURED, SIDE_BG, x + 147, y + 21, 0, 0, 16, 32, 16, 32);
        /* 右侧水管填充，先于水管外框绘制 */
        this.renderWaterTubeFilled(graphics, x + 147, y + 21);
        /* 先画能量填充，再画外框纹理。内框相对 (10,19) 内缩 2 像素。 */
        this.renderEnergyFill(graphics, x, y);
        // The frames are drawn after the fills so their borders cover the fill edges; the energy
        // frame spans (9,18) to (33,66), which encloses the inner fill at (12,21) to (30,63).
        graphics.blit(RenderPipelines.GUI_TEXTURED, ENERGY_SPRITE, x + 9, y + 18, 0, 0, 24, 48, 24, 48);
        graphics.blit(RenderPipelines.GUI_TEXTURED, WATER_SPRITE, x + 143, y + 18, 0, 0, 24, 48, 24, 48);
        // Glass overlays go over both gauges, after their frames.
        graphics.blit(RenderPipelines.GUI_TEXTURED, GLASSE, x + 14, y + 23, 0, 0, 14, 31, 14, 31);
        graphics.blit(RenderPipelines.GUI_TEXTURED, GLASSE, x + 148, y + 23, 0, 0, 14, 31, 14, 31);
        /* 槽位贴图 24×24，相对槽坐标偏移 -4/-4 */
        int sOffX = -4;
        int sOffY = -4;
        int sw = 24;
        int sh = 24;
        // A 24 px frame offset by -4 centres on a 16 px slot with 4 px of border each side; there
        // are two inputs at (53,21) and (53,47) and one output at (105,34).
        graphics.blit(RenderPipelines.GUI_TEXTURED, SLOT_TEX, x + 53 + sOffX, y + 21 + sOffY, 0, 0, sw, sh, sw, sh);
        graphics.blit(RenderPipelines.GUI_TEXTURED, SLOT_TEX, x + 53 + sOffX, y + 47 + sOffY, 0, 0, sw, sh, sw, sh);
        graphics.blit(RenderPipelines.GUI_TEXTURED, SLOT_TEX, x + 105 + sOffX, y + 34 + sOffY, 0, 0, sw, sh, sw, sh);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TieredMachineGuiLayout.PROCESSOR_DECOR_TEXTURE, x + 13, y + 66, 0, 0, 16, 16, 16, 16);
        // The empty arrow is drawn first and the filled part is clipped over it.
        graphics.blit(RenderPipelines.GUI_TEXTURED, PROGRESSION, x + 76, y + 33, 0, 0, 24, 18, 24, 18);
        this.renderLithographyProgress(graphics, x, y);
        ProcessorMissingBanner.renderIfNeededDualInput(graphics, this.font, this.menu, this.menu.getBlockEntity().getProcessorSlotIndex(), this.leftPos, this.topPos, this.imageWidth);
        // Slots, items and labels are drawn last, over all the artwork above.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void renderWaterTubeFilled(GuiGraphicsExtractor graphics, int tubeX, int tubeY) {
        Minecraft mc = Minecraft.getInstance();
        // With no client level loaded, the water fill is skipped.
        if (mc.level == null) {
            return;
        }
        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        int amount = d.get(2);
        // Raising capacity to at least 1 avoids division by zero when it reads 0.
        int cap = Math.max(1, d.get(3));
        // Ceil shows a trace amount as at least 1 px: 500 of 1000 gives 16 px, and 1 of 1000 gives
        // 0.032, which rounds up to 1 px.
        int filledPx = Mth.clamp((int) Mth.ceil((float) (amount * WATER_TUBE_H) / cap), 0, WATER_TUBE_H);
        if (filledPx <= 0) {
            return;
        }
        TextureAtlasSprite sprite = mc.getAtlasManager().get(WATER_STILL_ATLAS);
        int bottom = tubeY + WATER_TUBE_H;
        // The fill rises from the tube bottom: with 16 px filled, the clip runs from tubeY+16 to
        // tubeY+32.
        int clipTop = bottom - filledPx;
        graphics.enableScissor(tubeX, clipTop, tubeX + WATER_TUBE_W, bottom);
        // The sprite is drawn at full tube height and the scissor keeps only the bottom rows, so
        // the texture never stretches with the level.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, tubeX, tubeY, WATER_TUBE_W, WATER_TUBE_H, WATER_TUBE_TINT);
        graphics.disableScissor();
    }

    /**
     * 能量条自底向上按存量比例填充；16×32 贴图缩放到 {@link #ENERGY_INNER_W}×{@link #ENERGY_INNER_H} 后按填充像素裁切。
     */
    private void renderEnergyFill(GuiGraphicsExtractor graphics, int x, int y) {
        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        int amount = d.get(4);
        int cap = Math.max(1, d.get(5));
        // For example, 2500 of 10000 energy gives 2500*42/10000 = 10.5, which ceil makes 11 px.
        int filledPx = Mth.clamp((int) Mth.ceil((float) (amount * ENERGY_INNER_H) / cap), 0, ENERGY_INNER_H);
        if (filledPx <= 0) {
            return;
        }
        // The inner area starts 2 px inside the panel corner (10,19), at (12,21).
        int px = x + 10 + ENERGY_FILL_INSET;
        int py = y + 19 + ENERGY_FILL_INSET;
        int bottom = py + ENERGY_INNER_H;
        int clipTop = bottom - filledPx;
        graphics.enableScissor(px, clipTop, px + ENERGY_INNER_W, bottom);
        // The 16×32 texture region is stretched to 18×42, then clipped to the filled height.
        graphics.blit(RenderPipelines.GUI_TEXTURED, ENERGY_BAR_FILL, px, py, 0, 0, ENERGY_INNER_W, ENERGY_INNER_H, ENERGY_BAR_TEX_W, ENERGY_BAR_TEX_H, ENERGY_BAR_TEX_W, ENERGY_BAR_TEX_H);
        graphics.disableScissor();
    }

    private void renderLithographyProgress(GuiGraphicsExtractor graphics, int x, int y) {
        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        int progress = d.get(0);
        int maxP = Math.max(1, d.get(1));
        // A progress of zero or less draws no fill, leaving only the empty arrow.
        if (progress <= 0) {
            return;
        }
        /* 背景在槽口 76,33 尺寸 24×18；按进度从左向右展开 progression_full（后画不被 slot 盖） */
        int px = x + 76;
        int py = y + 33;
        int w = 24;
        int h = 18;
        // For example, progress 50 of 200 gives 50*24/200 = 6 px revealed from the left.
        int filledW = Mth.clamp((int) Mth.ceil((float) (progress * w) / maxP), 0, w);
        if (filledW <= 0) {
            return;
        }
        // The clip grows from left to right, unlike the bars, which grow from the bottom up.
        graphics.enableScissor(px, py, px + filledW, py + h);
        graphics.blit(RenderPipelines.GUI_TEXTURED, PROGRESSION_FULL, px, py, 0, 0, w, h, PROG_FULL_TEX_W, PROG_FULL_TEX_H);
        graphics.disableScissor();
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        // showEnergyBarTooltip returns true when it has shown the energy tooltip, which takes
        // priority over everything else.
        if (this.showEnergyBarTooltip(graphics, mouseX, mouseY,
                java.util.List.of(Component.translatable("gui.electrical_power.energy_storage",
                        d.get(4), d.get(5))))) {
            return;
        }
        /* 悬停槽位有物品时优先显示槽位 tooltip；否则鼠标在水箱区域时显示水量 */
        if (this.hoveredSlot != null && this.hoveredSlot.hasItem()) {
            // When the pointer is also over the energy bar area, the processor slot tooltip is
            // suppressed before the base draws.
            if (this.isMouseOverEnergyBarArea(mouseX, mouseY)) {
                this.suppressProcessorSlotTooltip();
            }
            super.extractTooltip(graphics, mouseX, mouseY);
            return;
        }
        // The hit area matches the water frame blit: 24×48 at (143,18).
        if (inside(mouseX, mouseY, this.leftPos + 143, this.topPos + 18, 24, 48)) {
            int mb = d.get(2);
            int capMb = d.get(3);
            graphics.setComponentTooltipForNextFrame(this.font,
                    java.util.List.of(
                            Component.translatable("gui.electrical_power.lithography.water", mb, capMb)),
                    mouseX, mouseY);
            return;
        }
        if (this.isMouseOverEnergyBarArea(mouseX, mouseY)) {
            this.suppressProcessorSlotTooltip();
        }
        super.extractTooltip(graphics, mouseX, mouseY);
    }

    /**
     * The rectangle is half-open, so the right and bottom edges are excluded; rx 143 with rw 24
     * covers x 143 to 166.
     */
    private static boolean inside(int mx, int my, int rx, int ry, int rw, int rh) {
        return mx >= rx && mx < rx + rw && my >= ry && my < ry + rh;
    }
}
