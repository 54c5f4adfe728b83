package BraneFen.client.screen;

import BraneFen.network.PipeFaceFilterActionPayload;
import BraneFen.world.blockentity.ConduitFilterMode;
import BraneFen.world.menu.PipeFaceFilterMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Conduit face filter GUI: scrollable 3×9 ghost filter grid, mode / NBT toggle buttons and
 * memory load/save side buttons.
 * <p>Filter cells that are not unlocked are darkened and cannot be edited.
 */
public class PipeFaceFilterScreen extends AbstractContainerScreen<PipeFaceFilterMenu> {

    private static final Identifier GUI_BACKGROUND = Identifier.fromNamespaceAndPath(
            "electrical_power",
            "textures/gui/common/gui_background_filter.png");
    /** {@code filter_mode_button}: 16×64 atlas — rows: 0 whitelist normal, 16 hover, 32 blacklist, 48 blacklist+hover; 12×12 draw. */
    private static final Identifier MODE_BUTTON_TEX = Identifier.fromNamespaceAndPath(
            "electrical_power",
            "textures/gui/common/filter_mode_button.png");
    /** {@code filter_nbt_button}: same atlas layout as mode (16×64). */
    private static final Identifier NBT_BUTTON_TEX = Identifier.fromNamespaceAndPath(
            "electrical_power",
            "textures/gui/common/filter_nbt_button.png");
    /** {@code load.png} / {@code save.png}: 16×32 atlas — 0 normal, 16 hover; 16×16 draw. */
    private static final Identifier LOAD_BUTTON_TEX = Identifier.fromNamespaceAndPath(
            "electrical_power",
            "textures/gui/common/load.png");
    private static final Identifier SAVE_BUTTON_TEX = Identifier.fromNamespaceAndPath(
            "electrical_power",
            "textures/gui/common/save.png");
    private static final int GUI_MAIN_W = 176;
    /** gui_background_filter.png texture width. */
    private static final int GUI_TEX_W = 198;
    private static final int GUI_H = 176;

    /** Hover highlight size — matches the slot cell so it covers exactly one cell. */
    private static final int SLOT_HOVER_W = 16;
    private static final int SLOT_HOVER_H = 17;

    /** Translucent white hover highlight (0x80FFFFFF as signed int). */
    private static final int SLOT_HOVER_COLOR = 0x80FFFFFF;

    /** Drawn size of the mode / NBT buttons. */
    private static final int MODE_BTN_SIZE = 12;
    private static final int MODE_ATLAS_W = 16;
    private static final int MODE_ATLAS_H = 64;
    /** Each load/save atlas cell is 16×16; full texture is 16×32. */
    private static final int SIDE_ATLAS_H = 32;

    private FilterModeButton modeButton;
    private FilterNbtButton nbtButton;

    /** Filter scrollbar (right inside edge of the filter area). */
    private static final int SCROLLBAR_X = 169;
    private static final int SCROLLBAR_Y = 17;
    private static final int SCROLLBAR_H = 55;

    public PipeFaceFilterScreen(PipeFaceFilterMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, GUI_MAIN_W, GUI_H);
        this.titleLabelX = 8;
        this.titleLabelY = 5;
        this.inventoryLabelY = 76;
    }

    @Override
    protected void init() {
        super.init();
        // Re-centres vertically on GUI_H after super.init(); for example, a 256-high window gives
        // (256 − 176) / 2 = 40.
        this.topPos = (this.height - GUI_H) / 2;
        // Centres the inventory label over the 176-wide main panel; a 50-px title starts at (176 −
        // 50) / 2 = 63.
        this.inventoryLabelX = (this.imageWidth - this.font.width(this.playerInventoryTitle)) / 2;

        // Mode and NBT buttons sit on the inventory label row.
        int btnY = this.topPos + this.inventoryLabelY - 1;
        int btnX = this.leftPos + 8;
        this.modeButton = this.addRenderableWidget(new FilterModeButton(
                btnX,
                btnY,
                MODE_BTN_SIZE,
                MODE_BTN_SIZE,
                currentMode(),
                b -> ClientPacketDistributor.sendToServer(PipeFaceFilterActionPayload.cycleMode(
                        this.menu.getBlockPos(), this.menu.getFace()))));
        // Placed 2 px right of the mode button, at btnX + 14.
        this.nbtButton = this.addRenderableWidget(new FilterNbtButton(
                btnX + MODE_BTN_SIZE + 2,
                btnY,
                MODE_BTN_SIZE,
                MODE_BTN_SIZE,
                this.menu.matchNbt(),
                b -> ClientPacketDistributor.sendToServer(PipeFaceFilterActionPayload.toggleNbt(
                        this.menu.getBlockPos(), this.menu.getFace()))));
        // Side buttons sit left of leftPos, inside the 22-px strip drawn by the 198-wide
        // background (198 − 176 = 22).
        this.addRenderableWidget(new SideIconButton(
                this.leftPos - 14,
                this.topPos + 8,
                16,
                16,
                LOAD_BUTTON_TEX,
                "gui.electrical_power.pipe_filter.memory_load",
                b -> ClientPacketDistributor.sendToServer(PipeFaceFilterActionPayload.loadFilter(
                        this.menu.getBlockPos(), this.menu.getFace()))));
        this.addRenderableWidget(new SideIconButton(
                this.leftPos - 14,
                this.topPos + 46,
                16,
                16,
                SAVE_BUTTON_TEX,
                "gui.electrical_power.pipe_filter.memory_save",
                b -> ClientPacketDistributor.sendToServer(PipeFaceFilterActionPayload.saveFilter(
                        this.menu.getBlockPos(), this.menu.getFace()))));
    }

    /**
     * An out-of-range ordinal falls back to WHITELIST, so the button always has a valid state to
     * draw.
     */
    private ConduitFilterMode currentMode() {
        int ord = this.menu.filterModeOrdinal();
        ConduitFilterMode[] modes = ConduitFilterMode.values();
        if (ord < 0 || ord >= modes.length) {
            return ConduitFilterMode.WHITELIST;
        }
        return modes[ord];
    }

    /**
     * Ghost filter slots bypass the vanilla pickup path: clicking with a carried stack sets a
     * one-item copy, clicking with an empty cursor clears the cell — but only when the cell
     * isn't locked. Other menu slots are delegated to vanilla.
     */
    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        // Ghost cells never go through vanilla pickup, so the carried stack is never moved into or
        // out of them.
        if (slot instanceof PipeFaceFilterMenu.GhostFilterSlot ghost) {
            int absolute = ghost.absoluteIndex();
            if (!ghost.isUnlocked()) {
                if (this.minecraft != null && this.minecraft.player != null) {
                    this.minecraft.player.sendOverlayMessage(
                            Component.translatable("gui.electrical_power.pipe_filter.slot_locked"));
                }
                // A locked cell only shows the overlay message; no local change and no packet.
                return;
            }
            ItemStack carried = this.menu.getCarried();
            ItemStack toSet;
            if (!carried.isEmpty()) {
                // Stores a one-item copy; the cursor stack is left as it is.
                toSet = carried.copyWithCount(1);
            } else if (ghost.hasItem()) {
                toSet = ItemStack.EMPTY;
            } else {
                // An empty cursor on an empty cell is a no-op and sends nothing.
                return;
            }
            // If the menu rejects the value the cell is left untouched and nothing is sent.
            if (!this.menu.setGhostSlot(absolute, toSet)) {
                if (this.minecraft != null && this.minecraft.player != null) {
                    this.minecraft.player.sendOverlayMessage(Component.translatable(
                            "gui.electrical_power.pipe_filter.need_fluid"));
                }
                return;
            }
            // Sent only after the local menu accepts the value, so client and server get the same
            // change.
            ClientPacketDistributor.sendToServer(PipeFaceFilterActionPayload.setSlot(
                    this.menu.getBlockPos(), this.menu.getFace(), absolute, toSet));
            return;
        }
        // Ignore other clicks on the 3x9 filter display slots.
        if (slotId >= 0 && slotId < 27) {
            return;
        }
        super.slotClicked(slot, slotId, button, input);
    }

    /**
     * Scroll wheel inside the 3×9 filter area moves the view one row per notch. Out-of-area
     * wheel events fall through to vanilla. Clamping is delegated to
     * {@link PipeFaceFilterMenu#scrollBy(int)}. The new row goes to the server's menu too, so the
     * ghost slots it syncs are the entries shown here.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // signum gives exactly one row per event, whatever the wheel magnitude: 3.0 and 0.2 both
        // scroll one row. Wheel up (positive) moves the view up. If scrollBy reports no movement,
        // the event goes on to vanilla.
        if (this.isOverFilterArea(mouseX, mouseY) && this.menu.maxScrollRow() > 0
                && this.menu.scrollBy(-(int) Math.signum(scrollY))) {
            ClientPacketDistributor.sendToServer(PipeFaceFilterActionPayload.scroll(
                    this.menu.getBlockPos(), this.menu.getFace(), this.menu.getScrollRow()));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Hit test covers the full filter area plus 1 px of padding, so the wheel still works when
     * the cursor sits on the edge of the grid.
     */
    private boolean isOverFilterArea(double mouseX, double mouseY) {
        // Bounds are half-open. x1 = leftPos + 170, while the ninth cell ends at 8 + 8 × 18 + 16 =
        // 168. y1 is the bottom of the third row plus 1.
        int x0 = this.leftPos + 8 - 1;
        int y0 = this.topPos + PipeFaceFilterMenu.FILTER_ROW_Y[0] - 1;
        int x1 = this.leftPos + 8 + 9 * 18;
        int y1 = this.topPos + PipeFaceFilterMenu.FILTER_ROW_Y[2] + 17 + 1;
        return mouseX >= x0 && mouseX < x1 && mouseY >= y0 && mouseY < y1;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        // Drawn from leftPos − 22, so the full 198-wide texture covers leftPos − 22 to leftPos +
        // 176, including the side button strip.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                GUI_BACKGROUND,
                this.leftPos - 22,
                this.topPos,
                0.0F,
                0.0F,
                GUI_TEX_W,
                GUI_H,
                GUI_TEX_W,
                GUI_H);
        // Darken visible filter cells that are not unlocked.
        for (int view = 0; view < 27; view++) {
            int absolute = this.menu.absoluteFilterIndex(view);
            // Only absolute indices below 63 are checked; a view cell that maps to 63 or more is
            // never darkened.
            if (absolute < 63
                    && !this.menu.isFilterSlotUnlocked(absolute)) {
                // Example: view 13 gives row 1, col 4, so sx = leftPos + 8 + 72 = leftPos + 80.
                int row = view / 9;
                int col = view % 9;
                int sx = this.leftPos + 8 + col * 18;
                int sy = this.topPos + PipeFaceFilterMenu.FILTER_ROW_Y[row];
                // The 16×17 shade matches the hover highlight size, so it covers exactly one cell.
                graphics.fill(sx, sy, sx + 16, sy + 17, 0x99000000);
            }
        }
        // Background, shading and scrollbar are drawn before super, so slot items and widgets
        // render on top of them.
        this.renderScrollbar(graphics);
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        // Re-synced every frame, so mode or NBT changes made on the server show up without
        // reopening. The setters rebuild the tooltip only when the value changes. The null checks
        // cover a frame drawn before init().
        if (this.modeButton != null) {
            this.modeButton.setMode(this.currentMode());
        }
        if (this.nbtButton != null) {
            this.nbtButton.setMatchNbt(this.menu.matchNbt());
        }
    }

    /** Draws a 16×17 highlight over the hovered slot after the regular contents. */
    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        if (this.hoveredSlot != null) {
            int hx = this.leftPos + this.hoveredSlot.x;
            int hy = this.topPos + this.hoveredSlot.y;
            // Drawn after the contents, so the translucent highlight lies over the slot's item.
            graphics.fill(hx, hy, hx + SLOT_HOVER_W, hy + SLOT_HOVER_H, SLOT_HOVER_COLOR);
        }
    }

    /**
     * Scrollbar on the right inside edge of the filter area.
     * Hidden when no scrolling is possible; otherwise draws a 4-wide track (full 55 px) and a
     * thumb positioned by the current scroll row.
     */
    private void renderScrollbar(GuiGraphicsExtractor graphics) {
        int max = this.menu.maxScrollRow();
        // Nothing is drawn when the whole list fits in view.
        if (max <= 0) {
            return;
        }
        int trackX = this.leftPos + SCROLLBAR_X;
        int trackY = this.topPos + SCROLLBAR_Y;
        graphics.fill(trackX, trackY, trackX + 4, trackY + SCROLLBAR_H, 0x55000000);
        // Thumb size scales with how much of the filter list is visible (visible_rows / total_rows).
        int thumbH = Math.max(8, (SCROLLBAR_H * 3) / (3 + max));
        int thumbTravel = SCROLLBAR_H - thumbH;
        // Example: max = 4, thumbH = 23, travel = 32. Scroll row 2 gives an offset of 32 × 2 / 4 =
        // 16.
        int thumbY = trackY + (max == 0 ? 0 : (thumbTravel * this.menu.getScrollRow() / max));
        graphics.fill(trackX, thumbY, trackX + 4, thumbY + thumbH, 0xFFAAAAAA);
    }

    /**
     * Shows a hint for locked ghost cells and for empty upgrade / memory card slots; everything
     * else uses the vanilla tooltip.
     */
    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The locked-cell hint is checked first, so it wins over the other hints and the vanilla
        // tooltip.
        if (this.hoveredSlot instanceof PipeFaceFilterMenu.GhostFilterSlot ghost && !ghost.isUnlocked()) {
            graphics.setComponentTooltipForNextFrame(this.font,
                    List.of(Component.translatable("gui.electrical_power.pipe_filter.slot_locked")), mouseX, mouseY);
            return;
        }
        if (this.hoveredSlot instanceof PipeFaceFilterMenu.UpgradeSlot && !this.hoveredSlot.hasItem()) {
            graphics.setComponentTooltipForNextFrame(this.font,
                    List.of(Component.translatable("gui.electrical_power.pipe_filter.upgrade_slot")), mouseX, mouseY);
            return;
        }
        if (this.hoveredSlot instanceof PipeFaceFilterMenu.MemoryCardSlot && !this.hoveredSlot.hasItem()) {
            graphics.setComponentTooltipForNextFrame(this.font,
                    List.of(Component.translatable("gui.electrical_power.pipe_filter.memory_slot")), mouseX, mouseY);
            return;
        }
        super.extractTooltip(graphics, mouseX, mouseY);
    }

    /**
     * 12×12 button that cycles blacklist / whitelist. Sprite = {@link #MODE_BUTTON_TEX} — a 16×64 atlas
     * where each state occupies a 16×16 cell, drawn scaled down to the button size.
     */
    private static final class FilterModeButton extends Button {

        /**
         * Always overwritten by the constructor.
         */
        private ConduitFilterMode mode = ConduitFilterMode.WHITELIST;

        FilterModeButton(int x, int y, int width, int height, ConduitFilterMode initialMode, OnPress onPress) {
            super(x, y, width, height, Component.empty(), onPress, DEFAULT_NARRATION);
            this.mode = initialMode;
            this.refreshTooltip();
        }

        void setMode(ConduitFilterMode mode) {
            // Called every frame from extractRenderState; the equality check avoids creating a new
            // Tooltip each frame.
            if (this.mode != mode) {
                this.mode = mode;
                this.refreshTooltip();
            }
        }

        private void refreshTooltip() {
            String key = mode == ConduitFilterMode.BLACKLIST
                    ? "gui.electrical_power.pipe_filter.mode.blacklist"
                    : "gui.electrical_power.pipe_filter.mode.whitelist";
            this.setTooltip(Tooltip.create(Component.translatable(key)));
        }

        /**
         * Picks the atlas row: 0 normal, 16 hover, 32 blacklist, 48 blacklist with hover. The
         * hover test is half-open on the right and bottom edges.
         */
        private int atlasV(int mouseX, int mouseY) {
            boolean blacklist = mode == ConduitFilterMode.BLACKLIST;
            boolean hover = mouseX >= this.getX()
                    && mouseY >= this.getY()
                    && mouseX < this.getX() + this.getWidth()
                    && mouseY < this.getY() + this.getHeight();
            if (blacklist) {
                return hover ? 48 : 32;
            }
            return hover ? 16 : 0;
        }

        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Samples a 16×16 region at row atlasV and scales it down to the 12×12 widget size.
            graphics.blit(
                    RenderPipelines.GUI_TEXTURED,
                    MODE_BUTTON_TEX,
                    this.getX(),
                    this.getY(),
                    0.0F,
                    atlasV(mouseX, mouseY),
                    this.getWidth(),
                    this.getHeight(),
                    16,
                    16,
                    MODE_ATLAS_W,
                    MODE_ATLAS_H);
        }
    }

    /**
     * 12×12 button that toggles NBT matching. Sprite = {@link #NBT_BUTTON_TEX}
     * with the same 16×64 atlas as the mode glyph.
     */
    private static final class FilterNbtButton extends Button {

        private boolean matchNbt;

        FilterNbtButton(int x, int y, int width, int height, boolean initialMatchNbt, OnPress onPress) {
            super(x, y, width, height, Component.empty(), onPress, DEFAULT_NARRATION);
            this.matchNbt = initialMatchNbt;
            this.refreshTooltip();
        }

        void setMatchNbt(boolean matchNbt) {
            if (this.matchNbt != matchNbt) {
                this.matchNbt = matchNbt;
                this.refreshTooltip();
            }
        }

        private void refreshTooltip() {
            String key = matchNbt
                    ? "gui.electrical_power.pipe_filter.nbt.on"
                    : "gui.electrical_power.pipe_filter.nbt.off";
            this.setTooltip(Tooltip.create(Component.translatable(key)));
        }

        private int atlasV(int mouseX, int mouseY) {
            boolean hover = mouseX >= this.getX()
                    && mouseY >= this.getY()
                    && mouseX < this.getX() + this.getWidth()
                    && mouseY < this.getY() + this.getHeight();
            // NBT matching on uses the lower pair of rows (32/48), the same layout as blacklist on
            // the mode button.
            if (matchNbt) {
                return hover ? 48 : 32;
            }
            return hover ? 16 : 0;
        }

        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            graphics.blit(
                    RenderPipelines.GUI_TEXTURED,
                    NBT_BUTTON_TEX,
                    this.getX(),
                    this.getY(),
                    0.0F,
                    atlasV(mouseX, mouseY),
                    this.getWidth(),
                    this.getHeight(),
                    16,
                    16,
                    MODE_ATLAS_W,
                    MODE_ATLAS_H);
        }
    }

    /**
     * 16×16 side button used for filter memory load/save. Texture atlas uses two 16×16 rows:
     * normal on top, hover on bottom.
     */
    private static final class SideIconButton extends Button {

        private final Identifier texture;

        SideIconButton(int x, int y, int width, int height, Identifier texture, String tooltipKey, OnPress onPress) {
            super(x, y, width, height, Component.empty(), onPress, DEFAULT_NARRATION);
            this.texture = texture;
            this.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        }

        /**
         * Row 0 normal, row 16 hover; the hover test uses the same half-open bounds as the other
         * buttons.
         */
        private int atlasV(int mouseX, int mouseY) {
            boolean hover = mouseX >= this.getX()
                    && mouseY >= this.getY()
                    && mouseX < this.getX() + this.getWidth()
                    && mouseY < this.getY() + this.getHeight();
            return hover ? 16 : 0;
        }

        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // The texture size is given as MODE_ATLAS_W × SIDE_ATLAS_H, that is 16×32, so the two
            // 16-px rows map 1:1.
            graphics.blit(
                    RenderPipelines.GUI_TEXTURED,
                    this.texture,
                    this.getX(),
                    this.getY(),
                    0.0F,
                    atlasV(mouseX, mouseY),
                    this.getWidth(),
                    this.getHeight(),
                    16,
                    16,
                    MODE_ATLAS_W,
                    SIDE_ATLAS_H);
        }
    }
}
