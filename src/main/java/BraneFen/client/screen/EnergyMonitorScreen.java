package BraneFen.client.screen;

import BraneFen.client.EnergyMonitorClientTexts;
import BraneFen.network.EnergyMonitorConfigPayload;
import BraneFen.world.blockentity.EnergyMonitorBlockEntity;
import BraneFen.world.menu.EnergyMonitorMenu;
import BraneFen.world.monitor.EnergyMonitorDisplayPrefs;
import BraneFen.world.monitor.LinkedRelaySnapshot;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Energy monitor settings screen: a preview of what the wall shows, buttons for each display
 * setting, the memory card slot and the hotbar. Every setting change is sent to the server at once
 * as one {@link EnergyMonitorConfigPayload} carrying all settings.
 */
public class EnergyMonitorScreen extends AbstractContainerScreen<EnergyMonitorMenu> {
    private static final int GUI_W = 176;
    /** The hotbar row sits at y 151, so 175 leaves an 8 px margin under it. */
    private static final int GUI_H = 175;

    /** Preview area, in GUI-local coordinates. */
    private static final int PREVIEW_X = 8;
    private static final int PREVIEW_Y = 18;
    private static final int PREVIEW_W = 160;
    private static final int PREVIEW_H = 66;
    private static final int LINE_H = 10;

    private static final int BUTTON_H = 12;
    private static final int BUTTON_ROW_1 = 88;
    private static final int BUTTON_ROW_2 = 102;
    private static final int BUTTON_ROW_3 = 116;

    private static final int PANEL_COLOR = 0xFFC6C6C6;
    private static final int PREVIEW_COLOR = 0xFF101418;
    private static final int SLOT_COLOR = 0xFF8B8B8B;

    /** Theme colours the theme button cycles through, starting from the default light grey. */
    private static final int[] THEMES = {
            0xFFE0E0E0, 0xFF55FFFF, 0xFF55FF55, 0xFFFFFF55, 0xFFFFAA00, 0xFFFF55FF, 0xFF5555FF
    };
    private static final int SORT_MODES = 3;

    /** Local copy of the settings; edited by the buttons and sent whole on every change. */
    private final EnergyMonitorDisplayPrefs prefs = new EnergyMonitorDisplayPrefs();
    private int meterScrollStart;

    public EnergyMonitorScreen(EnergyMonitorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, GUI_W, GUI_H);
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = EnergyMonitorMenu.HOTBAR_Y - 11;
        // The client block entity holds the master's settings from its last update.
        this.prefs.copyFrom(menu.getBlockEntity().getDisplayPrefs());
    }

    @Override
    protected void init() {
        super.init();
        int x = this.leftPos;
        int y = this.topPos;
        this.addRenderableWidget(new LabelButton(x + 8, y + BUTTON_ROW_1, 78, BUTTON_H,
                () -> onOff("gui.electrical_power.energy_monitor.show_totals", prefs.showTotals),
                b -> {
                    prefs.showTotals = !prefs.showTotals;
                    sendPrefs();
                }));
        this.addRenderableWidget(new LabelButton(x + 90, y + BUTTON_ROW_1, 78, BUTTON_H,
                () -> onOff("gui.electrical_power.energy_monitor.show_names", prefs.showNames),
                b -> {
                    prefs.showNames = !prefs.showNames;
                    sendPrefs();
                }));
        this.addRenderableWidget(new LabelButton(x + 8, y + BUTTON_ROW_2, 78, BUTTON_H,
                () -> Component.literal(prefs.useFePerSecond ? "FE/s" : "FE/t"),
                b -> {
                    prefs.useFePerSecond = !prefs.useFePerSecond;
                    sendPrefs();
                }));
        this.addRenderableWidget(new LabelButton(x + 90, y + BUTTON_ROW_2, 78, BUTTON_H,
                () -> Component.translatable("gui.electrical_power.energy_monitor.sort." + sortKey(prefs.sortMode)),
                b -> {
                    // Modes 0 (name), 1 (output) and 2 (input), as the block entity sorts them.
                    prefs.sortMode = (Math.floorMod(prefs.sortMode, SORT_MODES) + 1) % SORT_MODES;
                    sendPrefs();
                }));
        this.addRenderableWidget(new LabelButton(x + 8, y + BUTTON_ROW_3, 14, BUTTON_H,
                () -> Component.literal("-"),
                b -> changeFontScale(-1)));
        this.addRenderableWidget(new LabelButton(x + 58, y + BUTTON_ROW_3, 14, BUTTON_H,
                () -> Component.literal("+"),
                b -> changeFontScale(1)));
        this.addRenderableWidget(new LabelButton(x + 90, y + BUTTON_ROW_3, 52, BUTTON_H,
                () -> Component.translatable("gui.electrical_power.energy_monitor.theme"),
                b -> {
                    prefs.themeColor = THEMES[(themeIndex(prefs.themeColor) + 1) % THEMES.length];
                    sendPrefs();
                }));
    }

    private static String sortKey(int sortMode) {
        return switch (sortMode) {
            case 1 -> "output";
            case 2 -> "input";
            default -> "name";
        };
    }

    private static Component onOff(String key, boolean on) {
        return Component.translatable(key, Component.translatable(on ? "options.on" : "options.off"));
    }

    /** A colour outside the palette counts as index -1, so the next press picks the first theme. */
    private static int themeIndex(int color) {
        for (int i = 0; i < THEMES.length; i++) {
            if (THEMES[i] == color) {
                return i;
            }
        }
        return -1;
    }

    /** One step is a tenth; held to the 5..30 range the server also enforces. */
    private void changeFontScale(int deltaTenths) {
        int next = Mth.clamp(prefs.fontScaleTenths + deltaTenths, 5, 30);
        if (next == prefs.fontScaleTenths) {
            return;
        }
        prefs.fontScaleTenths = next;
        sendPrefs();
    }

    private void sendPrefs() {
        ClientPacketDistributor.sendToServer(new EnergyMonitorConfigPayload(
                this.menu.getBlockEntity().getBlockPos(),
                prefs.showTotals,
                prefs.showNames,
                prefs.useFePerSecond,
                prefs.sortMode,
                prefs.fontScaleTenths,
                prefs.themeColor));
    }

    /** Meter lines that fit under the totals at the current font scale. */
    private int maxMeterLines() {
        float lineH = LINE_H * prefs.fontScale();
        int rows = Math.max(1, (int) (PREVIEW_H / lineH));
        return Math.max(1, rows - (prefs.showTotals ? 3 : 0));
    }

    private int maxScroll(List<LinkedRelaySnapshot> relays) {
        return Math.max(0, relays.size() - maxMeterLines());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.leftPos;
        int y = this.topPos;
        graphics.fill(x, y, x + GUI_W, y + GUI_H, PANEL_COLOR);
        graphics.fill(x + PREVIEW_X - 1, y + PREVIEW_Y - 1, x + PREVIEW_X + PREVIEW_W + 1, y + PREVIEW_Y + PREVIEW_H + 1, 0xFF373737);
        graphics.fill(x + PREVIEW_X, y + PREVIEW_Y, x + PREVIEW_X + PREVIEW_W, y + PREVIEW_Y + PREVIEW_H, PREVIEW_COLOR);
        // Slot backs for the card and the hotbar, drawn under the items.
        drawSlotBack(graphics, x + EnergyMonitorMenu.CARD_SLOT_X, y + EnergyMonitorMenu.CARD_SLOT_Y);
        for (int i = 0; i < 9; i++) {
            drawSlotBack(graphics, x + 8 + i * 18, y + EnergyMonitorMenu.HOTBAR_Y);
        }
        renderPreview(graphics, x + PREVIEW_X, y + PREVIEW_Y);
        // The font scale sits between its two buttons, e.g. "1.5x".
        graphics.centeredText(this.font, Component.literal(prefs.fontScale() + "x"), x + 47, y + BUTTON_ROW_3 + 2, 0xFF404040);
        graphics.fill(x + 146, y + BUTTON_ROW_3, x + 146 + BUTTON_H, y + BUTTON_ROW_3 + BUTTON_H, prefs.themeColor);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private static void drawSlotBack(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x - 1, y - 1, x + 17, y + 17, SLOT_COLOR);
    }

    private void renderPreview(GuiGraphicsExtractor graphics, int x, int y) {
        EnergyMonitorBlockEntity monitor = this.menu.getBlockEntity();
        List<LinkedRelaySnapshot> relays = monitor.getSortedRelaysForDisplay(prefs);
        // The list can shrink while the screen is open, so the scroll is pulled back every frame.
        meterScrollStart = Mth.clamp(meterScrollStart, 0, maxScroll(relays));
        ContainerData data = monitor.getDataAccess();
        EnergyMonitorClientTexts.DisplayLines lines = monitor.isPowered()
                ? EnergyMonitorClientTexts.buildLines(prefs, relays, data.get(0), data.get(1),
                        maxMeterLines(), meterScrollStart, monitor.hasMemoryCard())
                : EnergyMonitorClientTexts.noPowerLines(prefs.themeColor);
        float scale = prefs.fontScale();
        graphics.enableScissor(x, y, x + PREVIEW_W, y + PREVIEW_H);
        graphics.pose().pushMatrix();
        graphics.pose().translate(x + 2, y + 2);
        graphics.pose().scale(scale, scale);
        int lineY = 0;
        for (EnergyMonitorClientTexts.DisplayLine line : lines.lines()) {
            graphics.text(this.font, line.text(), 0, lineY, line.color(), false);
            lineY += LINE_H;
        }
        graphics.pose().popMatrix();
        graphics.disableScissor();
        // A small bar on the right shows where the visible meters sit in the whole list.
        int max = maxScroll(relays);
        if (max > 0) {
            int thumbH = Math.max(6, PREVIEW_H * maxMeterLines() / relays.size());
            int thumbY = y + (PREVIEW_H - thumbH) * meterScrollStart / max;
            graphics.fill(x + PREVIEW_W - 3, thumbY, x + PREVIEW_W - 1, thumbY + thumbH, 0xFFAAAAAA);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
        graphics.text(this.font, Component.translatable("gui.electrical_power.energy_monitor.font_scale"),
                8, BUTTON_ROW_3 - 1 + BUTTON_H + 2, 0xFF404040, false);
    }

    /** One meter per wheel notch, only over the preview. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        double mx = mouseX - this.leftPos;
        double my = mouseY - this.topPos;
        if (scrollY != 0.0D && mx >= PREVIEW_X && mx < PREVIEW_X + PREVIEW_W && my >= PREVIEW_Y && my < PREVIEW_Y + PREVIEW_H) {
            List<LinkedRelaySnapshot> relays = this.menu.getBlockEntity().getSortedRelaysForDisplay(prefs);
            meterScrollStart = Mth.clamp(meterScrollStart - (int) Math.signum(scrollY), 0, maxScroll(relays));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // An empty card slot explains what goes in it.
        if (this.hoveredSlot != null && this.hoveredSlot.index == 0 && !this.hoveredSlot.hasItem()) {
            graphics.setComponentTooltipForNextFrame(this.font,
                    List.of(Component.translatable("gui.electrical_power.energy_monitor.card_slot")), mouseX, mouseY);
            return;
        }
        super.extractTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Button whose label is read each frame, so it always shows the current setting.
     */
    private static final class LabelButton extends Button {
        private final Supplier<Component> label;

        LabelButton(int x, int y, int width, int height, Supplier<Component> label, OnPress onPress) {
            super(x, y, width, height, Component.empty(), onPress, DEFAULT_NARRATION);
            this.label = label;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            boolean hover = this.isMouseOver(mouseX, mouseY);
            graphics.fill(this.getX(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(),
                    hover ? 0xFF7F7F9F : 0xFF5F5F5F);
            graphics.centeredText(net.minecraft.client.Minecraft.getInstance().font, label.get(),
                    this.getX() + this.getWidth() / 2, this.getY() + (this.getHeight() - 8) / 2, 0xFFFFFFFF);
        }
    }
}
