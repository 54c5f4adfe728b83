/*
 * Draws the coal steam generator's screen from layered textures and live values in the block
 * entity's ContainerData: burn time at indices 0 and 1, water at 2 and 3, energy at 4 and 5, and
 * an assembled flag at 6. extractRenderState draws the IO layer first, then the panel, then each
 * gauge's fill before its frame and glass so the frames overlap the fill edges, and calls the
 * superclass last. The three fill helpers share one pattern: scale current over capacity to a
 * pixel height, scissor-clip to the bottom rows, and blit the whole texture. extractTooltip
 * hit-tests the same rectangles the energy and water frames are drawn at.
 */
package BraneFen.client.screen;

import BraneFen.client.gui.ProcessorMissingBanner;
import BraneFen.world.menu.CoalSteamGeneratorMenu;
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
 * Uses AbstractTieredMachineScreen for the IO layer, the energy tooltip helper and processor slot
 * tooltip suppression, each called from the overridden render and tooltip methods below.
 */
public class CoalSteamGeneratorScreen extends AbstractTieredMachineScreen<CoalSteamGeneratorMenu> {

    private static final Identifier GUI_BACKGROUND =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/gui_background.png");
    private static final Identifier SIDE_BG =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/background.png");
    private static final Identifier ENERGY_SPRITE =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/energy.png");
    private static final Identifier ENERGY_BAR_FILL =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/energy_bar_fill.png");
    private static final Identifier WATER_SPRITE =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/coal_generator/water.png");
    private static final Identifier GLASSE =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/glasse.png");
    private static final Identifier SLOT_TEX =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/slot.png");
    private static final Identifier FIRE_FILL =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/coal_generator/fire_fill.png");
    private static final Identifier FIRE_SPRITE =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/fire.png");

    /**
     * Vanilla still-water sprite in the block atlas, looked up on each frame in
     * renderWaterTubeFilled through the atlas manager.
     */
    private static final SpriteId WATER_STILL_ATLAS = new SpriteId(
            TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("block/water_still"));
    /**
     * ARGB colour passed to blitSprite to tint the water sprite; the leading FF byte keeps it
     * fully opaque.
     */
    private static final int WATER_TUBE_TINT = 0xFF4AB3FF;
    /** Size of the water column drawn inside the right tube (16×32). */
    private static final int WATER_TUBE_W = 16;
    private static final int WATER_TUBE_H = 32;

    /**
     * The inner energy area starts 2 px right of and below (x + 10, y + 19) and measures 18×42;
     * the 16×32 fill texture is stretched across it.
     */
    private static final int ENERGY_FILL_INSET = 2;
    private static final int ENERGY_INNER_W = 16 + 1 + 1;
    private static final int ENERGY_INNER_H = 32 + 5 + 5;
    private static final int ENERGY_BAR_TEX_W = 16;
    private static final int ENERGY_BAR_TEX_H = 32;
    /**
     * Fire origin relative to the panel is (79, 56), just below the fuel slot frame, which covers
     * rows 29 to 52.
     */
    private static final int FIRE_GUI_X = 80 - 1;
    private static final int FIRE_GUI_Y = 52 + 4;
    private static final int FIRE_GUI_W = 17;
    private static final int FIRE_GUI_H = 16;
    /**
     * The fill height of 16 is also the scale for the burn-time fraction in renderFireLayers.
     */
    private static final int FIRE_FILL_TEX_W = 17;
    private static final int FIRE_FILL_TEX_H = 16;

    public CoalSteamGeneratorScreen(
            CoalSteamGeneratorMenu menu, Inventory playerInventory, Component title) {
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
        // Set here rather than in the constructor because it needs the font's text width; with an
        // imageWidth of 176 and a 60 px title the label starts at x = 58.
        this.inventoryLabelX = (this.imageWidth - this.font.width(this.playerInventoryTitle)) / 2;
    }

    @Override
    public void extractRenderState(
            GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // IO sits behind the panel; the background and its overlays are drawn over it.
        renderIoBehindGui(graphics, mouseX, mouseY, partialTick);

        // Every blit below is offset from the panel's top-left corner.
        int x = this.leftPos;
        int y = this.topPos;

        // Panel drawn 1:1 from a 176×166 texture of the same size.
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

        // Backdrop behind the energy gauge; the energy fill is drawn over it next.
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
        // Backdrop behind the water tube, at the same origin later passed to
        // renderWaterTubeFilled.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                SIDE_BG,
                x + 146 + 1,
                y + 19 + 2,
                0.0F,
                0.0F,
                16,
                32,
                16,
                32);

        // Water fill inside the right tube.
        renderWaterTubeFilled(graphics, x + 146 + 1, y + 19 + 2);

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
        // Water frame at (143, 18), 24×48; extractTooltip tests this same rectangle.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                WATER_SPRITE,
                x + 144 - 1,
                y + 17 + 1,
                0.0F,
                0.0F,
                24,
                48,
                24,
                48);
        // Glass overlays are drawn after both fills so they sit on top of the water and energy.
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
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                GLASSE,
                x + 148,
                y + 21 + 2,
                0.0F,
                0.0F,
                14,
                31,
                14,
                31);

        // Fuel slot frame: 24×24 square with its origin 4 px up-left of the slot.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                SLOT_TEX,
                x + 80 - 4,
                y + 33 - 4,
                0.0F,
                0.0F,
                24,
                24,
                24,
                24);

        // Drawn after the slot frame so the fire icon and its fill are not covered by it.
        renderFireLayers(graphics, x, y);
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
        // The banner needs the processor slot index to check that slot and inventoryLabelY to
        // place itself.
        ProcessorMissingBanner.renderIfNeeded(
                graphics,
                this.font,
                this.menu,
                this.menu.getBlockEntity().getProcessorSlotIndex(),
                this.leftPos,
                this.topPos,
                this.imageWidth,
                this.inventoryLabelY);

        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        // The count check keeps index 6 from being read when the data holds fewer values; a value
        // of 0 there shows the red "incomplete" notice 16 px below the panel top.
        if (d.getCount() > 6 && d.get(6) == 0) {
            Component incomplete = Component.translatable("gui.electrical_power.steam_generator.incomplete");
            graphics.centeredText(
                    this.font, incomplete, this.leftPos + this.imageWidth / 2, this.topPos + 16, 0xFFFF5555);
        }

        // Called last so whatever the superclass draws goes over the panel and gauges.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Fills tube from bottom toward mouth: water height = tube interior × (current / max), using the
     * tinted still-water atlas sprite.
     */
    private void renderWaterTubeFilled(GuiGraphicsExtractor graphics, int tubeX, int tubeY) {
        var mc = Minecraft.getInstance();
        // Without a loaded level the atlas lookup is skipped and nothing is drawn.
        if (mc.level == null) {
            return;
        }
        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        int amount = d.get(2);
        // Capacity is floored at 1 so a reported capacity of 0 cannot divide by zero.
        int cap = Math.max(1, d.get(3));
        // With 500 of 1000 water, 500 × 32 / 1000 = 16, so the bottom 16 of the 32 rows are shown;
        // the result is clamped to 0 to 32.
        int filledPx = Mth.clamp(Mth.ceil((float) (amount * WATER_TUBE_H) / cap), 0, WATER_TUBE_H);
        if (filledPx <= 0) {
            return;
        }
        TextureAtlasSprite sprite = mc.getAtlasManager().get(WATER_STILL_ATLAS);
        int bottom = tubeY + WATER_TUBE_H;
        int clipTop = bottom - filledPx;
        // The scissor covers only the bottom filledPx rows, so drawing the full-height sprite
        // reveals the water from the tube's base upward without shifting the texture.
        graphics.enableScissor(tubeX, clipTop, tubeX + WATER_TUBE_W, bottom);
        graphics.blitSprite(
                RenderPipelines.GUI_TEXTURED,
                sprite,
                tubeX,
                tubeY,
                WATER_TUBE_W,
                WATER_TUBE_H,
                WATER_TUBE_TINT);
        // Turned off straight away so later blits are not clipped to the tube.
        graphics.disableScissor();
    }

    /** Bottom-up fill, (stored / capacity) of the inner bar height. */
    private void renderEnergyFill(GuiGraphicsExtractor graphics, int x, int y) {
        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        int amount = d.get(4);
        // Capacity is floored at 1 so a reported capacity of 0 cannot divide by zero.
        int cap = Math.max(1, d.get(5));
        // With 1000 of 4000 energy, 1000 × 42 / 4000 = 10.5, which ceil rounds to 11 rows; any
        // nonzero amount shows at least one row.
        int filledPx =
                Mth.clamp(Mth.ceil((float) (amount * ENERGY_INNER_H) / cap), 0, ENERGY_INNER_H);
        if (filledPx <= 0) {
            return;
        }
        int px = x + 10 + ENERGY_FILL_INSET;
        int py = y + 19 + ENERGY_FILL_INSET;
        int bottom = py + ENERGY_INNER_H;
        int clipTop = bottom - filledPx;
        graphics.enableScissor(px, clipTop, px + ENERGY_INNER_W, bottom);
        // This overload draws the whole 16×32 texture stretched to 18×42, and the scissor trims it
        // to the filled rows.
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
        graphics.disableScissor();
    }

    /** Static fire icon, then the fill revealed bottom-up by remaining / total burn time. */
    private void renderFireLayers(GuiGraphicsExtractor graphics, int x, int y) {
        int fx = x + FIRE_GUI_X;
        int fy = y + FIRE_GUI_Y;
        // The fire icon is drawn even when nothing is burning; only the fill depends on burn time.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                FIRE_SPRITE,
                fx,
                fy,
                0.0F,
                0.0F,
                FIRE_GUI_W,
                FIRE_GUI_H,
                FIRE_FILL_TEX_W,
                FIRE_FILL_TEX_H);

        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        int remaining = d.get(0);
        // Zero or negative remaining time draws no fill.
        if (remaining <= 0) {
            return;
        }
        // Total burn time is floored at 1 so a 0 cannot divide by zero.
        int total = Math.max(1, d.get(1));
        // With 400 of 1600 ticks left, 400 × 16 / 1600 = 4, so the bottom 4 rows of the flame
        // show; the flame drops as the fuel burns down.
        int filledPx =
                Mth.clamp(
                        Mth.ceil((float) (remaining * FIRE_FILL_TEX_H) / total),
                        0,
                        FIRE_FILL_TEX_H);
        if (filledPx <= 0) {
            return;
        }

        int bottom = fy + FIRE_FILL_TEX_H;
        int clipTop = bottom - filledPx;
        // Clips to the bottom filledPx rows of the fire area so the full fill texture is revealed
        // from the bottom up.
        graphics.enableScissor(fx, clipTop, fx + FIRE_FILL_TEX_W, bottom);
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                FIRE_FILL,
                fx,
                fy,
                0.0F,
                0.0F,
                FIRE_FILL_TEX_W,
                FIRE_FILL_TEX_H,
                FIRE_FILL_TEX_W,
                FIRE_FILL_TEX_H);
        graphics.disableScissor();
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Left: energy bar. The output line is shown only while energy is being produced.
        if ((this.hoveredSlot == null || !this.hoveredSlot.hasItem())
                && inside(mouseX, mouseY, this.leftPos + 9, this.topPos + 18, 24, 48)) {
            ContainerData d = this.menu.getBlockEntity().getDataAccess();
            int fe = d.get(4);
            int capFe = d.get(5);
            // Output per tick comes straight from the block entity rather than from the
            // ContainerData.
            int fePerTick = this.menu.getBlockEntity().getFePerTick();
            if (fePerTick > 0) {
                showEnergyBarTooltip(
                        graphics,
                        mouseX,
                        mouseY,
                        List.of(
                                Component.translatable("gui.electrical_power.energy_storage", fe, capFe),
                                Component.translatable("gui.electrical_power.steam_generator.energy_output", fePerTick)));
            } else {
                showEnergyBarTooltip(
                        graphics,
                        mouseX,
                        mouseY,
                        List.of(Component.translatable("gui.electrical_power.energy_storage", fe, capFe)));
            }
            // Returning here skips the superclass tooltip, so only one tooltip shows per frame.
            return;
        }
        if ((this.hoveredSlot == null || !this.hoveredSlot.hasItem())
                && inside(mouseX, mouseY, this.leftPos + 144 - 1, this.topPos + 17 + 1, 24, 48)) {
            ContainerData d = this.menu.getBlockEntity().getDataAccess();
            int mb = d.get(2);
            int capMb = d.get(3);
            graphics.setComponentTooltipForNextFrame(
                    this.font,
                    List.of(
                            Component.translatable("gui.electrical_power.steam_generator.water", mb, capMb)),
                    mouseX,
                    mouseY);
            return;
        }
        super.extractTooltip(graphics, mouseX, mouseY);
        // Runs after the superclass tooltip so the processor slot's tooltip can be suppressed.
        suppressProcessorSlotTooltip();
    }

    /**
     * Half-open test: with rx = 9 and rw = 24, x values 9 to 32 are inside and 33 is not.
     */
    private static boolean inside(int mx, int my, int rx, int ry, int rw, int rh) {
        return mx >= rx && mx < rx + rw && my >= ry && my < ry + rh;
    }
}
