/*
 * Shows a battery's stored energy and status from its block entity's ContainerData. The energy
 * gauge is drawn in layers: a side background, a scissored fill proportional to stored over
 * capacity, a frame sprite, then a glass overlay. The superclass render follows, then the text
 * lines. Stored energy and capacity are 64-bit values split across two int slots each (0-1 and
 * 2-3). Index 7 is a validity flag, 4 input, 5 output and 6 member count. When the flag is zero,
 * the gauge has no fill and the text shows an incomplete line and members instead of input and
 * output. formatFe and formatFeSigned turn values into compact strings with K/M/G suffixes.
 */
package BraneFen.client.screen;

import BraneFen.world.menu.BatteryMenu;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;

public class BatteryScreen extends AbstractContainerScreen<BatteryMenu> {
    private static final Identifier GUI_BACKGROUND = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/gui_background.png");
    private static final Identifier SIDE_BG = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/background.png");
    private static final Identifier ENERGY_SPRITE = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/energy.png");
    private static final Identifier ENERGY_BAR_FILL = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/energy_bar_fill.png");
    private static final Identifier GLASSE = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/glasse.png");

    private static final int ENERGY_FILL_INSET = 2;
    private static final int ENERGY_INNER_W = 18;
    private static final int ENERGY_INNER_H = 42;
    private static final int ENERGY_BAR_TEX_W = 16;
    private static final int ENERGY_BAR_TEX_H = 32;

    private static final int TEXT_LEFT = 40;
    private static final int TEXT_TOP = 20;
    private static final int LINE_H = 11;

    public BatteryScreen(BatteryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The inventory label's X is left for init, because centring it needs the font.
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelY = 72;
    }

    @Override
    protected void init() {
        super.init();
        // Centres the label across the image width. Example: width 176 and a 50px title give (176
        // - 50) / 2 = 63.
        this.inventoryLabelX = (this.imageWidth - this.font.width(this.playerInventoryTitle)) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = leftPos;
        int y = topPos;
        // The full 176x166 texture is drawn 1:1 as the GUI panel.
        graphics.blit(RenderPipelines.GUI_TEXTURED, GUI_BACKGROUND,
                x, y, 0.0F, 0.0F, 176, 166, 176, 166);
        graphics.blit(RenderPipelines.GUI_TEXTURED, SIDE_BG,
                x + 13, y + 21, 0.0F, 0.0F, 16, 32, ENERGY_BAR_TEX_W, ENERGY_BAR_TEX_H);
        // The fill sits between the side background and the frame sprite, so the frame and glass
        // cover its edges.
        renderEnergyFill(graphics, x, y);
        graphics.blit(RenderPipelines.GUI_TEXTURED, ENERGY_SPRITE,
                x + 9, y + 18, 0.0F, 0.0F, 24, 48, 24, 48);
        graphics.blit(RenderPipelines.GUI_TEXTURED, GLASSE,
                x + 14, y + 23, 0.0F, 0.0F, 14, 31, 14, 31);

        // The superclass runs before the text, so the text lines draw on top of its output.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        int tx = x + TEXT_LEFT;
        int ty = y + TEXT_TOP;

        long energy = readLong(d, 0);
        long capacity = readLong(d, 2);
        // A nonzero value at index 7 marks the battery as valid; zero switches to the incomplete
        // layout below.
        boolean valid = d.get(7) != 0;

        drawLine(graphics, tx, ty, Component.translatable("gui.electrical_power.battery.stored",
                formatFe(energy), formatFe(capacity)), 0xFFE0E0E0);

        if (!valid) {
            drawLine(graphics, tx, ty + LINE_H, Component.translatable("gui.electrical_power.battery.incomplete"), 0xFFFF5555);
            drawLine(graphics, tx, ty + LINE_H * 2, Component.translatable("gui.electrical_power.battery.members", d.get(6)), 0xFFA0A0A0);
            // Returning early leaves the input and output lines undrawn for an invalid battery.
            return;
        }

        drawLine(graphics, tx, ty + LINE_H, Component.translatable("gui.electrical_power.battery.input",
                formatFe(d.get(4))), 0xFF90EE90);
        drawLine(graphics, tx, ty + LINE_H * 2, Component.translatable("gui.electrical_power.battery.output",
                formatFe(d.get(5))), 0xFFFFB060);
        drawLine(graphics, tx, ty + LINE_H * 3, Component.translatable("gui.electrical_power.battery.members", d.get(6)), 0xFFA0A0A0);
    }

    private static long readLong(ContainerData d, int lowIndex) {
        // The high word comes from lowIndex + 1. Masking the low word stops sign extension: a low
        // value of -1 with high 0 reads as 4294967295, not -1.
        return ((long) d.get(lowIndex + 1) << 32) | (d.get(lowIndex) & 0xFFFFFFFFL);
    }

    private void drawLine(GuiGraphicsExtractor graphics, int x, int y, Component line, int color) {
        graphics.text(this.font, line, x, y, color, false);
    }

    /**
     * Uses the absolute value, so the sign is dropped. Below 10,000 the value is printed whole;
     * 9999 gives "9999", 12500 gives "12.5K", 1,000,000 gives "1M".
     */
    public static String formatFe(long value) {
        long v = Math.abs(value);
        if (v < 10_000L) {
            return Long.toString(v);
        }
        if (v < 1_000_000L) {
            return trimDecimal(v / 1_000.0) + "K";
        }
        if (v < 1_000_000_000L) {
            return trimDecimal(v / 1_000_000.0) + "M";
        }
        return trimDecimal(v / 1_000_000_000.0) + "G";
    }

    public static String formatFeSigned(long value) {
        // Adds an explicit sign to formatFe's unsigned text, e.g. -2500 gives "-2500", 2500 gives
        // "+2500", and zero gives "0".
        if (value < 0L) return "-" + formatFe(-value);
        if (value > 0L) return "+" + formatFe(value);
        return "0";
    }

    private static String trimDecimal(double value) {
        // Locale.ROOT keeps the '.' separator regardless of the user's locale, which the trimming
        // below relies on.
        String s = String.format(java.util.Locale.ROOT, "%.2f", value);
        // Trailing zeros are stripped and then a bare dot, so "3.00" becomes "3" and "12.50"
        // becomes "12.5".
        if (s.indexOf('.') >= 0) {
            while (s.endsWith("0")) s = s.substring(0, s.length() - 1);
            if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    private void renderEnergyFill(GuiGraphicsExtractor graphics, int x, int y) {
        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        // An invalid battery draws no fill at all.
        if (d.get(7) == 0) return;

        long amount = readLong(d, 0);
        long cap = Math.max(1L, readLong(d, 2));
        // Ceiling means any nonzero charge shows at least one pixel: 1 of 1000 gives 42 / 1000 =
        // 0.042, rounded up to 1. Clamping keeps the result within 0 to 42.
        int filledPx = net.minecraft.util.Mth.clamp(
                net.minecraft.util.Mth.ceil((double) (amount * ENERGY_INNER_H) / (double) cap),
                0,
                ENERGY_INNER_H);
        if (filledPx <= 0) return;

        // The fill area starts 2px inside the gauge at (12, 21) from the GUI origin.
        int px = x + 10 + ENERGY_FILL_INSET;
        int py = y + 19 + ENERGY_FILL_INSET;
        int bottom = py + ENERGY_INNER_H;
        int clipTop = bottom - filledPx;

        // The scissor reveals only the bottom filledPx rows, so the fill rises from the bottom
        // without squashing the texture.
        graphics.enableScissor(px, clipTop, px + ENERGY_INNER_W, bottom);
        // The whole 16x32 texture is stretched over the 18x42 inner area, and the scissor then
        // crops it.
        graphics.blit(RenderPipelines.GUI_TEXTURED, ENERGY_BAR_FILL,
                px, py, 0.0F, 0.0F, ENERGY_INNER_W, ENERGY_INNER_H, ENERGY_BAR_TEX_W, ENERGY_BAR_TEX_H, ENERGY_BAR_TEX_W, ENERGY_BAR_TEX_H);
        graphics.disableScissor();
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // A hovered item keeps its own tooltip; outside the gauge rectangle the default tooltip
        // handling runs.
        if ((this.hoveredSlot != null && this.hoveredSlot.hasItem())
                || !inside(mouseX, mouseY, leftPos + 9, topPos + 18, 24, 48)) {
            super.extractTooltip(graphics, mouseX, mouseY);
            return;
        }
        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        // The raw long values are passed as arguments, not formatFe strings, so this tooltip shows
        // unabbreviated numbers.
        graphics.setComponentTooltipForNextFrame(this.font,
                List.of(Component.translatable("gui.electrical_power.energy_storage",
                        readLong(d, 0), readLong(d, 2))),
                mouseX, mouseY);
    }

    /**
     * Half-open bounds: the right and bottom edges fall outside.
     */
    private static boolean inside(int mx, int my, int rx, int ry, int rw, int rh) {
        return mx >= rx && mx < rx + rw && my >= ry && my < ry + rh;
    }
}
