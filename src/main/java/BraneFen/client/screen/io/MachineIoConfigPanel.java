/*
 * Adds a collapsible side panel to a machine's container screen for editing per-face, per-channel
 * I/O modes of the block entity at a fixed position, which is looked up again from the client
 * level on every call. The owning screen forwards renderBehindGui, render and the mouse callbacks
 * to it. renderBehindGui also advances the open animation, and the interactive parts appear only
 * once the eased progress reaches 0.85. Right-clicking an item slot or the fluid bar toggles which
 * channels are selected. A right-click on a face of the rotating 3D preview cycles that face's
 * mode for every selected channel, locally and by a payload to the server. The preview uses a
 * local frame in which the machine's facing is turned to north, so faces are converted between
 * world and local directions on the way in and out.
 */
package BraneFen.client.screen.io;

import BraneFen.client.jei.MultiblockJeiRecipe;
import BraneFen.client.jei.preview.MultiblockPreviewScreenCoords;
import BraneFen.client.jei.preview.MultiblockStructurePreviewMath;
import BraneFen.machine.io.MachineIoChannel;
import BraneFen.machine.io.MachineIoColors;
import BraneFen.machine.io.MachineIoConfig;
import BraneFen.machine.io.MachineIoConfigurable;
import BraneFen.machine.io.MachineIoFaceMode;
import BraneFen.network.MachineIoConfigPayload;
import BraneFen.registry.ModBlocks;
import BraneFen.world.block.NetworkConduitBlock;
import BraneFen.world.blockentity.LaserDrillControllerBlockEntity;
import BraneFen.world.menu.ProcessorSlot;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * In-container I/O configurator. A small edge toggle opens / closes a panel anchored to the side of the
 * screen, so the GUI grows only while the panel is open.
 */
public final class MachineIoConfigPanel {
    /**
     * Texture locations in the electrical_power namespace; the icon, ghost and auto-button sheets
     * stack their state frames vertically and are indexed by a V offset in the render methods.
     */
    private static final Identifier BUTTON = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/config_button.png");
    private static final Identifier IO_ICON = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/io_icon.png");
    private static final Identifier PANEL = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/io_config_panel.png");
    private static final Identifier GHOST_BUTTON = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/io_ghost_button.png");
    private static final Identifier AUTO_INPUT = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/auto_input.png");
    private static final Identifier AUTO_EJECT = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/auto_output.png");
    /** Max panel width (texture-native pixels) once fully opened. */
    public static final int PANEL_MAX_W = 120;
    /** Size of the 3D preview viewport inside the panel. */
    public static final int PREVIEW_W = 88;
    public static final int PREVIEW_H = 84;
    /**
     * Panel texture height; also the cap on the animated panel height, which panelMaxHeight may
     * lower further to the screen's own image height.
     */
    private static final int PANEL_TEX_H = 116;
    /**
     * Texture width: columns 0 to 119 hold the panel body, and the last BUTTON_TAB columns,
     * starting at u = PANEL_MAX_W, hold the small tab drawn at the screen's left edge.
     */
    private static final int PANEL_TEX_W = 125;
    /**
     * Toggle hit box side length, and also the width and height the panel animates from, so a
     * barely open panel starts at button size.
     */
    private static final int BUTTON_SIZE = 20;
    /**
     * Width and height of the tab slice cut from the right end of the panel texture.
     */
    private static final int BUTTON_TAB = 5;
    private static final int PANEL_TAB_H = 18;
    /** Width of the toggle button texture. */
    private static final int BUTTON_TEX_W = 25;
    /** Height of the toggle button texture. */
    private static final int BUTTON_TEX_H = 20;
    /** Width of one I/O icon frame. */
    private static final int ICON_W = 11;
    /** Height of one I/O icon frame. */
    private static final int ICON_H = 10;
    /** Full icon atlas height: hover frame over normal frame. */
    private static final int ICON_TEX_H = 30;
    /**
     * V offsets into the icon sheet: the hover frame starts at 0 and the normal frame at 20,
     * skipping the 10-pixel band between them.
     */
    private static final int ICON_HOVER_V = 0;
    private static final int ICON_NORMAL_V = ICON_H * 2;
    /**
     * Auto buttons use 16-pixel frames, four stacked in a 64-pixel sheet, drawn shrunk to 12
     * pixels, with a 10-pixel gap between the two buttons and 2 pixels below the preview.
     */
    private static final int AUTO_BTN_TEX = 16;
    private static final int AUTO_BTN_TEX_H = 64;
    private static final int AUTO_BTN = 12;
    private static final int AUTO_BTN_GAP = 10;
    private static final int AUTO_BTN_PAD = 2;
    /**
     * Ghost toggle uses 8-pixel frames, four stacked in a 32-pixel sheet.
     */
    private static final int GHOST_BUTTON_SIZE = 8;
    private static final int GHOST_BUTTON_TEX_H = 32;
    /**
     * Added to or taken from openProgress on each tick() call, so a full open or close takes nine
     * calls (eight steps reach 0.96, the ninth clamps to 1).
     */
    private static final float OPEN_SPEED = 0.12f;
    private static final int PANEL_Y_OFFSET = 1;

    /**
     * Smoothstep easing, 3t² − 2t³: maps 0, 0.5 and 1 to themselves with zero slope at both ends;
     * e.g. openProgress 0.72 gives about 0.81 and 0.84 gives about 0.93.
     */
    private static float ease(float t) {
        return t * t * (3f - 2f * t);
    }

    /**
     * Owning screen, used only to walk its menu's slots for channel overlays and selection.
     */
    private final AbstractContainerScreen<?> screen;
    /**
     * The block entity is re-read from this position on every call through machine(), so the panel
     * holds no reference to it.
     */
    private final BlockPos machinePos;
    /**
     * Position suppliers are queried on each use, so the panel follows the screen if its layout
     * changes after construction.
     */
    private final IntSupplier leftPos;
    private final IntSupplier topPos;
    private final IntSupplier imageHeight;

    /**
     * Fully open height: the texture height, or less on a shorter screen; e.g. an image height of
     * 166 still gives 116, while 100 gives 100.
     */
    private int panelMaxHeight() {
        return Math.min(screenImageHeight(), PANEL_TEX_H);
    }

    /**
     * open is the target state set by clicks; openProgress in [0, 1] trails it through tick(), and
     * geometry and visibility checks read the progress rather than the flag.
     */
    private boolean open;
    private float openProgress;

    /** Current preview rotation; starts turned half a turn around Z. */
    private final Quaternionf orbit = defaultOrbit();

    /**
     * Rotation the preview is reset to every time the panel opens; it only turns about the view
     * axis, so a click at the centre of a fresh preview still picks the local north face.
     */
    private static Quaternionf defaultOrbit() {
        return new Quaternionf().rotateZ((float) Math.PI);
    }
    /**
     * Snapshot of orbit taken on drag start; mouseDragged rebuilds orbit from it using the total
     * mouse offset, so rotation does not pile up per event.
     */
    private final Quaternionf orbitAtDragStart = new Quaternionf();
    /**
     * Preview zoom, changed by mouseScrolled within [0.55, 2.2]; renderPreview passes zoom × 0.72
     * to the scale computation.
     */
    private float zoom = 1.15f;
    /** Pixels per block the preview was last drawn with; face picking uses the same scale. */
    private float previewScale;
    /** Alpha of the neighbouring blocks in the preview while ghosts are shown. */
    private static final float NEIGHBOR_ALPHA = 0.35f;
    /** Mouse pixels to camera-orbit angle ratio. */
    private static final float ORBIT_SENSITIVITY = 0.58f;
    /**
     * A press must move at least this far, compared as a squared distance of 16, before it counts
     * as an orbit drag rather than a click.
     */
    private static final int DRAG_THRESHOLD_PX = 4;

    /**
     * dragging spans press to release inside the preview; dragMoved flips once the threshold is
     * passed and then stops the release from editing a face.
     */
    private boolean dragging;
    private boolean dragMoved;
    /**
     * Axis chosen once per drag; orbiting stays locked to it until release.
     */
    private OrbitDragAxis orbitDragAxis = OrbitDragAxis.NONE;

    /**
     * Most recently toggled or edited channel; ensureSelection moves it to the lowest selected
     * channel whenever it falls out of range or off the selection.
     */
    private int activeChannelIndex;
    /** Channels selected for face editing; defaults to the first channel until the user toggles one. */
    private final BitSet selectedChannels = new BitSet();
    /**
     * Set on the first manual toggle; after that an empty selection stays empty instead of falling
     * back to channel 0.
     */
    private boolean selectionTouched;
    /**
     * Press position; drag offsets and the threshold are measured from here, not from the previous
     * event.
     */
    private double dragOriginX;
    private double dragOriginY;
    private boolean ghostButtonPressed;
    /** Session-scoped ghost visibility toggled by the button inside the preview. */
    private boolean ghostsEnabled = true;

    /** Local-space face picked on right-button press; cleared once the press turns into a drag or is released. */
    private @Nullable Direction pendingFaceClick;

    /**
     * Run each time a click opens the panel, not when it closes.
     */
    private @Nullable Runnable onOpened;

    public MachineIoConfigPanel(AbstractContainerScreen<?> screen, BlockPos machinePos,
                                IntSupplier leftPos, IntSupplier topPos, IntSupplier imageHeight) {
        this.screen = screen;
        this.machinePos = machinePos;
        this.leftPos = leftPos;
        this.topPos = topPos;
        this.imageHeight = imageHeight;
    }

    public void setOnOpened(@Nullable Runnable onOpened) {
        this.onOpened = onOpened;
    }

    /**
     * Only clears the target; the panel still animates shut through tick().
     */
    public void close() {
        this.open = false;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * True while any part of the animation is showing, including while closing, whereas isOpen
     * reports only the target.
     */
    public boolean isPanelVisible() {
        return openProgress > 0.001f;
    }

    /**
     * Null without a client level or when the block entity at machinePos does not implement
     * MachineIoConfigurable; every public entry point treats that, or an empty channel list, as
     * nothing to show or handle.
     */
    private @Nullable MachineIoConfigurable machine() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return null;
        }
        BlockEntity be = mc.level.getBlockEntity(machinePos);
        return (be instanceof MachineIoConfigurable cfg) ? cfg : null;
    }

    /**
     * Moves openProgress one OPEN_SPEED step towards the target and clamps it so it never
     * overshoots 0 or 1; renderBehindGui calls it, so the speed follows how often that method
     * runs.
     */
    public void tick() {
        float target = open ? 1f : 0f;
        if (openProgress < target) {
            openProgress = Math.min(target, openProgress + OPEN_SPEED);
        } else if (openProgress > target) {
            openProgress = Math.max(target, openProgress - OPEN_SPEED);
        }
    }

    /** Extra horizontal space the panel currently claims (0 when fully closed). */
    public int panelWidth() {
        // Zero only when fully closed; otherwise at least the button width, since animWidth starts
        // from BUTTON_SIZE.
        return openProgress <= 0f ? 0 : animWidth();
    }

    /** Current animated width: eases from toggle-button width out to the full panel width. */
    private int animWidth() {
        // Example: openProgress 0.5 eases to 0.5, giving round(lerp(0.5, 20, 120)) = 70 pixels.
        float t = ease(openProgress);
        return Math.max(1, Math.round(Mth.lerp(t, BUTTON_SIZE, PANEL_MAX_W)));
    }

    private int animHeight() {
        // Same easing as the width but ending at panelMaxHeight, so width and height reach full
        // size together.
        float t = ease(openProgress);
        return Math.max(1, Math.round(Mth.lerp(t, BUTTON_SIZE, panelMaxHeight())));
    }

    /** True once the open animation is far enough along to render interactive content. */
    private boolean isContentReady() {
        // With the 0.12 step this first holds at openProgress 0.84 (eased about 0.93; 0.72 eases
        // to only 0.81), i.e. after seven tick() calls from closed.
        return ease(openProgress) >= 0.85f;
    }

    /** Toggle button sits just left of the machine screen, aligned with its top edge. */
    private int toggleX(int leftPos) { return leftPos - BUTTON_SIZE; }

    private int toggleY(int topPos) { return topPos; }

    /**
     * The panel grows leftwards: its right edge stays on the screen's left edge while its left
     * edge moves out by animWidth.
     */
    private int panelX(int leftPos) { return leftPos - animWidth(); }

    private int panelY(int topPos) { return topPos + PANEL_Y_OFFSET; }

    /**
     * Advances the animation first, so the rest of the frame sees the new progress. Then it draws
     * the panel tab at the screen's left edge, and draws the toggle button until the eased
     * progress reaches 0.92.
     */
    public void renderBehindGui(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        tick();
        MachineIoConfigurable machine = machine();
        // Without a machine or channels nothing is drawn at all, not even the toggle.
        if (machine == null || machine.ioChannels().isEmpty()) {
            return;
        }
        int left = screenLeft();
        int top = screenTop();

        if (openProgress > 0.001f) {
            // The source rectangle starts at u = PANEL_MAX_W, which is the tab slice to the right
            // of the panel body in the same texture.
            graphics.blit(RenderPipelines.GUI_TEXTURED, PANEL, left, panelY(top), PANEL_MAX_W, 0,
                    BUTTON_TAB, PANEL_TAB_H, BUTTON_TAB, PANEL_TAB_H, PANEL_TEX_W, PANEL_TEX_H);
        }

        if (ease(openProgress) < 0.92f) {
            int bx = toggleX(left);
            int by = toggleY(top);
            graphics.blit(RenderPipelines.GUI_TEXTURED, BUTTON, bx, by, 0, 0, BUTTON_TEX_W, BUTTON_TEX_H, BUTTON_TEX_W, BUTTON_TEX_H);
        }
    }

    /** I/O icon, swapping between its normal and hover frame while the toggle is hovered. */
    private void renderIoIcon(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int bx = toggleX(screenLeft());
        int by = toggleY(screenTop());
        // Centred on the button, then shifted 3 pixels right; with these sizes the icon lands at
        // bx + 7, by + 5.
        int iconX = bx + (BUTTON_SIZE - ICON_W) / 2 + 3;
        int iconY = by + (BUTTON_TEX_H - ICON_H) / 2;
        // Hover uses the top frame at v 0, otherwise the frame at v 20.
        int atlasV = isOverToggle(mouseX, mouseY) ? ICON_HOVER_V : ICON_NORMAL_V;
        graphics.blit(RenderPipelines.GUI_TEXTURED, IO_ICON, iconX, iconY, 0, atlasV, ICON_W, ICON_H, ICON_W, ICON_TEX_H);
    }

    /**
     * Right-aligns the translated title so it ends 4 pixels left of the I/O icon on the toggle
     * row; hidden until the content is ready.
     */
    private void renderIoTitle(GuiGraphicsExtractor graphics) {
        if (!isContentReady()) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        Component title = Component.translatable("gui.electrical_power.io.title");
        int left = screenLeft();
        int top = screenTop();
        int iconX = toggleX(left) + (BUTTON_SIZE - ICON_W) / 2 + 3;
        int textRight = iconX - 4;
        int textY = toggleY(top) + 6;
        int textX = textRight - font.width(title);
        graphics.text(font, title, textX, textY, 0xFFFFFFFF, false);
    }

    /**
     * Draws in this order: the animated panel body, then the preview, ghost and auto buttons once
     * content is ready, then title, icon, slot and fluid overlays. Last comes a single tooltip,
     * with the multi-select hint taking precedence over the toggle tooltip.
     */
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        MachineIoConfigurable machine = machine();
        if (machine == null || machine.ioChannels().isEmpty()) {
            return;
        }
        int left = screenLeft();
        int top = screenTop();
        int px = panelX(left);
        int py = panelY(top);
        int pw = animWidth();
        int ph = animHeight();

        if (openProgress > 0.001f) {
            // The whole 120×116 panel region of the texture is drawn into the current pw×ph
            // rectangle, so while animating the artwork is squeezed rather than cropped.
            graphics.blit(RenderPipelines.GUI_TEXTURED, PANEL, px, py, 0, 0, pw, ph, PANEL_MAX_W, PANEL_TEX_H, PANEL_TEX_W, PANEL_TEX_H);
            if (isContentReady()) {
                int previewX = previewX(px);
                int previewY = previewY(py);
                renderPreview(graphics, machine, previewX, previewY, mouseX, mouseY);
                renderGhostToggle(graphics, previewX, previewY, mouseX, mouseY);
                renderAutoButtons(graphics, machine, previewX, previewY, mouseX, mouseY);
            }
        }

        renderIoTitle(graphics);
        renderIoIcon(graphics, mouseX, mouseY);
        renderSlotOverlays(graphics, machine);
        renderFluidBarOverlays(graphics, machine);

        if (isContentReady() && isOverChannelWidget(machine, mouseX, mouseY)) {
            graphics.setComponentTooltipForNextFrame(
                    Minecraft.getInstance().font,
                    java.util.List.of(Component.translatable("gui.electrical_power.io.multi_select_hint")),
                    mouseX,
                    mouseY
            );
        } else if (isOverToggle(mouseX, mouseY)) {
            // The open hint shows only while the panel is targeted closed and at most half
            // animated; otherwise the close hint shows, including midway through opening.
            graphics.setComponentTooltipForNextFrame(
                    Minecraft.getInstance().font,
                    java.util.List.of(Component.translatable(!open && openProgress <= 0.5f
                            ? "gui.electrical_power.io.toggle"
                            : "gui.electrical_power.io.close")),
                    mouseX,
                    mouseY
            );
        }
    }

    /**
     * Same hit areas as selectChannelAtWidget: the fluid bar counts only when a fluid channel
     * exists, and slots count only when they are not ProcessorSlots and map to an item channel.
     */
    private boolean isOverChannelWidget(MachineIoConfigurable machine, double mouseX, double mouseY) {
        List<MachineIoChannel> channels = machine.ioChannels();
        if (firstFluidChannel(channels) >= 0 && isOverFluidBar(mouseX, mouseY)) {
            return true;
        }
        for (Slot slot : screen.getMenu().slots) {
            if (slot instanceof ProcessorSlot || channelForSlot(channels, slot) < 0) {
                continue;
            }
            if (inside(mouseX, mouseY, screenLeft() + slot.x, screenTop() + slot.y, 16, 16)) {
                return true;
            }
        }
        return false;
    }

    private int screenLeft() {
        return leftPos.getAsInt();
    }

    private int screenTop() {
        return topPos.getAsInt();
    }

    private int screenImageHeight() {
        return imageHeight.getAsInt();
    }

    /**
     * Builds the preview scene each frame from the machine and its non-air neighbours in local
     * coordinates, the face markers and the hovered face. It then submits them as a
     * picture-in-picture render state clipped to the current scissor.
     */
    private void renderPreview(GuiGraphicsExtractor graphics, MachineIoConfigurable machine, int x, int y, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        List<MultiblockJeiRecipe.BlockPlacement> blocks = collectPreviewBlocks(mc);
        Vector3f translation = new Vector3f(-0.5f, -0.5f, -0.5f);
        Quaternionf rotation = new Quaternionf(orbit);
        float scale = MultiblockStructurePreviewMath.scale(blocks, blocks, false, zoom * 0.72f);
        // Stored so pickFace converts mouse pixels to blocks with the same scale the cube was last
        // drawn at.
        previewScale = scale;
        java.util.List<MachineIoPictureInPictureRenderState.FaceMarker> markers = buildFaceMarkers(machine);

        // The hover highlight is skipped while dragging, outside the viewport and over the ghost
        // button; the face is picked in local space, checked for configurability in world space,
        // and passed on in local space.
        Direction hovered = null;
        if (!dragging
                && inside(mouseX, mouseY, x, y, PREVIEW_W, PREVIEW_H)
                && !isOverGhostButton(x, y, mouseX, mouseY)) {
            Direction local = pickFace(mouseX, mouseY, x, y);
            if (local != null) {
                Direction world = localToWorld(local, machineFacing(mc.level.getBlockState(machinePos)));
                if (machine.isIoFaceConfigurable(world)) {
                    hovered = local;
                }
            }
        }

        // Opaque backdrop behind the 3D view.
        graphics.fill(x, y, x + PREVIEW_W, y + PREVIEW_H, 0xFF2A2E36);
        MultiblockPreviewScreenCoords.Rect screenRect = MultiblockPreviewScreenCoords.toScreen(graphics, x, y, x + PREVIEW_W, y + PREVIEW_H);
        ScreenRectangle scissor = graphics.peekScissorStack();
        ScreenRectangle bounds = PictureInPictureRenderState.getBounds(
                screenRect.x0(),
                screenRect.y0(),
                screenRect.x1(),
                screenRect.y1(),
                scissor
        );
        MultiblockStructurePreviewMath.bindScreenLiftForNextRender(0.5f);
        // Neighbours are faded to NEIGHBOR_ALPHA when ghosts are on and given alpha 0 when off;
        // the machine itself is always in the block list.
        graphics.submitPictureInPictureRenderState(
                new MachineIoPictureInPictureRenderState(
                        blocks,
                        markers,
                        translation,
                        rotation,
                        screenRect.x0(),
                        screenRect.y0(),
                        screenRect.x1(),
                        screenRect.y1(),
                        scale,
                        ghostsEnabled ? NEIGHBOR_ALPHA : 0f,
                        hovered,
                        scissor,
                        bounds
                )
        );
    }

    /**
     * Picks one of four 8-pixel rows: 0 shown, 8 hidden, 16 shown and hovered, 24 hidden and
     * hovered.
     */
    private void renderGhostToggle(GuiGraphicsExtractor graphics, int previewX, int previewY, int mouseX, int mouseY) {
        int bx = ghostButtonX(previewX);
        int by = ghostButtonY(previewY);
        boolean hovered = isOverGhostButton(previewX, previewY, mouseX, mouseY);
        int atlasV;
        if (hovered) {
            atlasV = ghostsEnabled ? 2 * GHOST_BUTTON_SIZE : 3 * GHOST_BUTTON_SIZE;
        } else {
            atlasV = ghostsEnabled ? 0 : GHOST_BUTTON_SIZE;
        }
        graphics.blit(RenderPipelines.GUI_TEXTURED, GHOST_BUTTON, bx, by, 0, atlasV,
                GHOST_BUTTON_SIZE, GHOST_BUTTON_SIZE, GHOST_BUTTON_SIZE, GHOST_BUTTON_TEX_H);
        if (hovered) {
            graphics.setComponentTooltipForNextFrame(
                    Minecraft.getInstance().font,
                    java.util.List.of(Component.translatable(
                            ghostsEnabled
                                    ? "gui.electrical_power.io.ghost_hide"
                                    : "gui.electrical_power.io.ghost_show")),
                    mouseX,
                    mouseY
            );
        }
    }

    /**
     * Centres the 88-pixel preview in the full 120-pixel panel width, i.e. 16 pixels in from
     * panelX.
     */
    private static int previewX(int panelX) {
        return panelX + (PANEL_MAX_W - PREVIEW_W) / 2;
    }

    /**
     * 13 pixels below the panel top.
     */
    private static int previewY(int top) {
        return top + 13;
    }

    /**
     * Bottom-right corner of the preview, inset by one pixel: previewX + 79, previewY + 75.
     */
    private static int ghostButtonX(int previewX) {
        return previewX + PREVIEW_W - GHOST_BUTTON_SIZE - 1;
    }

    private static int ghostButtonY(int previewY) {
        return previewY + PREVIEW_H - GHOST_BUTTON_SIZE - 1;
    }

    /**
     * The two auto buttons sit in a row 2 pixels below the preview, just outside its viewport.
     */
    private static int autoButtonsRowY(int previewY) {
        return previewY + PREVIEW_H + AUTO_BTN_PAD;
    }

    /**
     * Centres the pair: the total width is 12 + 12 + 10 = 34, so the input button sits at previewX
     * + 27 and the eject button at previewX + 49.
     */
    private static int autoInputButtonX(int previewX) {
        int total = AUTO_BTN * 2 + AUTO_BTN_GAP;
        return previewX + (PREVIEW_W - total) / 2;
    }

    private static int autoEjectButtonX(int previewX) {
        return autoInputButtonX(previewX) + AUTO_BTN + AUTO_BTN_GAP;
    }

    private static boolean isOverGhostButton(int previewX, int previewY, double mouseX, double mouseY) {
        return inside(mouseX, mouseY, ghostButtonX(previewX), ghostButtonY(previewY), GHOST_BUTTON_SIZE, GHOST_BUTTON_SIZE);
    }

    private static boolean isOverAutoInput(int previewX, int previewY, double mouseX, double mouseY) {
        return inside(mouseX, mouseY, autoInputButtonX(previewX), autoButtonsRowY(previewY), AUTO_BTN, AUTO_BTN);
    }

    private static boolean isOverAutoEject(int previewX, int previewY, double mouseX, double mouseY) {
        return inside(mouseX, mouseY, autoEjectButtonX(previewX), autoButtonsRowY(previewY), AUTO_BTN, AUTO_BTN);
    }

    /**
     * Draws both buttons from the machine's current flags, then sets a tooltip for whichever is
     * hovered; the two rectangles do not overlap, so at most one matches.
     */
    private void renderAutoButtons(GuiGraphicsExtractor graphics, MachineIoConfigurable machine,
                                   int previewX, int previewY, int mouseX, int mouseY) {
        int rowY = autoButtonsRowY(previewY);
        renderAutoButton(graphics, AUTO_INPUT, autoInputButtonX(previewX), rowY,
                machine.isAutoInputEnabled(), isOverAutoInput(previewX, previewY, mouseX, mouseY));
        renderAutoButton(graphics, AUTO_EJECT, autoEjectButtonX(previewX), rowY,
                machine.isAutoOutputEnabled(), isOverAutoEject(previewX, previewY, mouseX, mouseY));
        if (isOverAutoInput(previewX, previewY, mouseX, mouseY)) {
            graphics.setComponentTooltipForNextFrame(
                    Minecraft.getInstance().font,
                    java.util.List.of(Component.translatable(
                            machine.isAutoInputEnabled()
                                    ? "gui.electrical_power.io.auto_input_on"
                                    : "gui.electrical_power.io.auto_input_off")),
                    mouseX, mouseY
            );
        } else if (isOverAutoEject(previewX, previewY, mouseX, mouseY)) {
            graphics.setComponentTooltipForNextFrame(
                    Minecraft.getInstance().font,
                    java.util.List.of(Component.translatable(
                            machine.isAutoOutputEnabled()
                                    ? "gui.electrical_power.io.auto_output_on"
                                    : "gui.electrical_power.io.auto_output_off")),
                    mouseX, mouseY
            );
        }
    }

    /**
     * Rows in the 64-pixel sheet: 0 off, 16 off and hovered, 32 on, 48 on and hovered; the
     * 16-pixel frame is drawn at 12 pixels.
     */
    private static void renderAutoButton(GuiGraphicsExtractor graphics, Identifier texture, int x, int y,
                                         boolean enabled, boolean hovered) {
        int atlasV;
        if (enabled) {
            atlasV = (hovered ? 3 : 2) * AUTO_BTN_TEX;
        } else {
            atlasV = (hovered ? 1 : 0) * AUTO_BTN_TEX;
        }
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0, atlasV,
                AUTO_BTN, AUTO_BTN, AUTO_BTN_TEX, AUTO_BTN_TEX, AUTO_BTN_TEX, AUTO_BTN_TEX_H);
    }

    /**
     * The machine goes at the origin with its facing forced to north. Each non-air neighbour goes
     * at the offset of its world direction turned into the local frame, with its state rotated the
     * same way. For a machine facing east, a block to its east lands at local north, offset (0, 0,
     * -1).
     */
    private List<MultiblockJeiRecipe.BlockPlacement> collectPreviewBlocks(Minecraft mc) {
        List<MultiblockJeiRecipe.BlockPlacement> blocks = new ArrayList<>();
        BlockPos previewPos = ioPreviewWorldPos(mc);
        BlockState machineState = mc.level.getBlockState(previewPos);
        // Facing is read from the preview block's own state before withCanonicalFacing overwrites
        // it.
        Direction facing = machineFacing(machineState);
        BlockState renderState = withCanonicalFacing(machineState);
        blocks.add(new MultiblockJeiRecipe.BlockPlacement(0, 0, 0, renderState));

        for (Direction worldDir : Direction.values()) {
            BlockPos neighborPos = previewPos.relative(worldDir);
            BlockState neighbor = mc.level.getBlockState(neighborPos);
            if (neighbor.isAir()) {
                continue;
            }
            Direction local = worldToLocal(worldDir, facing);
            BlockState localNeighbor = neighborStateToLocal(neighbor, facing);
            blocks.add(new MultiblockJeiRecipe.BlockPlacement(
                    local.getStepX(), local.getStepY(), local.getStepZ(), localNeighbor));
        }
        return blocks;
    }

    /**
     * For a laser drill controller with a mineral extractor directly above, the preview shows the
     * extractor and its surroundings; in every other case it shows machinePos.
     */
    private BlockPos ioPreviewWorldPos(Minecraft mc) {
        if (mc.level == null) {
            return machinePos;
        }
        if (machine() instanceof LaserDrillControllerBlockEntity) {
            BlockPos above = machinePos.above();
            if (mc.level.getBlockState(above).is(ModBlocks.MINERAL_EXTRACTOR.get())) {
                return above;
            }
        }
        return machinePos;
    }

    /**
     * Makes one marker per configurable world face and per selected channel whose mode there is
     * not AUTO. Each marker carries its position i among the n such channels on that face. A face
     * where every selected channel is AUTO gets no marker. Faces are handed over in local space.
     */
    private java.util.List<MachineIoPictureInPictureRenderState.FaceMarker> buildFaceMarkers(MachineIoConfigurable machine) {
        MachineIoConfig config = machine.ioConfig();
        List<MachineIoChannel> channels = machine.ioChannels();
        if (channels.isEmpty()) {
            return java.util.List.of();
        }
        ensureSelection(channels.size());
        Minecraft mc = Minecraft.getInstance();
        // Falls back to north without a level, which leaves faces unrotated.
        Direction facing = mc.level != null ? machineFacing(mc.level.getBlockState(machinePos)) : Direction.NORTH;
        List<Integer> selected = selectedChannelIndices(channels.size());
        java.util.List<MachineIoPictureInPictureRenderState.FaceMarker> markers = new java.util.ArrayList<>();
        for (Direction worldFace : machine.configurableIoFaces()) {
            List<Integer> visible = new java.util.ArrayList<>();
            for (int ch : selected) {
                MachineIoFaceMode mode = config.get(worldFace, ch);
                if (mode != MachineIoFaceMode.AUTO) {
                    visible.add(ch);
                }
            }
            int n = visible.size();
            Direction localFace = worldToLocal(worldFace, facing);
            for (int i = 0; i < n; i++) {
                int ch = visible.get(i);
                markers.add(new MachineIoPictureInPictureRenderState.FaceMarker(
                        localFace, config.get(worldFace, ch), MachineIoColors.color(ch), i, n));
            }
        }
        return markers;
    }

    /**
     * Keeps the selection consistent with the channel count: drops bits at or past it, seeds
     * channel 0 if nothing was ever toggled, and moves activeChannelIndex onto a selected channel.
     * Example: 3 channels, bits {1, 4} and active 4 become bits {1} and active 1. An empty
     * selection after a manual toggle is left empty.
     */
    private void ensureSelection(int channelCount) {
        if (channelCount <= 0) {
            selectedChannels.clear();
            activeChannelIndex = 0;
            return;
        }
        // length() is the highest set bit plus one, so this holds only when some bit at or past
        // channelCount is set.
        if (selectedChannels.length() > channelCount) {
            selectedChannels.clear(channelCount, selectedChannels.length());
        }
        if (!selectionTouched && selectedChannels.isEmpty()) {
            selectedChannels.set(0);
            activeChannelIndex = 0;
        } else if (!selectedChannels.isEmpty()
                && (activeChannelIndex < 0 || activeChannelIndex >= channelCount || !selectedChannels.get(activeChannelIndex))) {
            activeChannelIndex = selectedChannels.nextSetBit(0);
        }
    }

    /**
     * Indices come out in ascending order, so the last entry is the highest selected channel.
     */
    private List<Integer> selectedChannelIndices(int channelCount) {
        ensureSelection(channelCount);
        List<Integer> out = new java.util.ArrayList<>();
        // Also bounded by channelCount, though ensureSelection has already cleared the higher
        // bits.
        for (int i = selectedChannels.nextSetBit(0); i >= 0 && i < channelCount; i = selectedChannels.nextSetBit(i + 1)) {
            out.add(i);
        }
        return out;
    }

    /**
     * A negative channel counts as unselected; BitSet.get would throw for it.
     */
    private boolean isChannelSelected(int channel) {
        return channel >= 0 && selectedChannels.get(channel);
    }

    /**
     * Marks the channel active even when the toggle just deselected it; ensureSelection moves it
     * off again on its next run.
     */
    private void toggleChannelSelection(int channel) {
        if (channel < 0) {
            return;
        }
        selectionTouched = true;
        if (selectedChannels.get(channel)) {
            selectedChannels.clear(channel);
        } else {
            selectedChannels.set(channel);
        }
        activeChannelIndex = channel;
    }

    /**
     * Horizontal facing of the machine, or north when it has none or faces up or down; this is the
     * direction worldToLocal and localToWorld turn around.
     */
    private static Direction machineFacing(BlockState state) {
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        }
        if (state.hasProperty(BlockStateProperties.FACING)) {
            Direction facing = state.getValue(BlockStateProperties.FACING);
            return facing.getAxis().isHorizontal() ? facing : Direction.NORTH;
        }
        return Direction.NORTH;
    }

    /**
     * Renders the machine in its north-facing variant so the drawn model matches the local frame,
     * in which the facing is north; vertical FACING values are left as they are.
     */
    private static BlockState withCanonicalFacing(BlockState state) {
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return state.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
        }
        if (state.hasProperty(BlockStateProperties.FACING)) {
            Direction facing = state.getValue(BlockStateProperties.FACING);
            if (facing.getAxis().isHorizontal()) {
                return state.setValue(BlockStateProperties.FACING, Direction.NORTH);
            }
        }
        return state;
    }

    /**
     * Turns counterclockwise once for each clockwise quarter-turn from north to facing, so the
     * facing direction always maps to local north. Facing south takes two turns, sending world
     * south to north and world east to west. Up and down pass through unchanged.
     */
    private static Direction worldToLocal(Direction world, Direction facing) {
        if (!world.getAxis().isHorizontal() || !facing.getAxis().isHorizontal()) {
            return world;
        }
        Direction local = world;
        for (Direction f = facing; f != Direction.NORTH; f = f.getCounterClockWise()) {
            local = local.getCounterClockWise();
        }
        return local;
    }

    /**
     * Inverse of worldToLocal: turns clockwise as many times as it takes to go from north to
     * facing; for facing east, local north maps to world east.
     */
    private static Direction localToWorld(Direction local, Direction facing) {
        if (!local.getAxis().isHorizontal() || !facing.getAxis().isHorizontal()) {
            return local;
        }
        Direction world = local;
        for (Direction f = Direction.NORTH; f != facing; f = f.getClockWise()) {
            world = world.getClockWise();
        }
        return world;
    }

    /**
     * Rotates a neighbour's direction-dependent properties into the preview frame so connections
     * and orientations still line up once the machine is turned to north. Covered are cardinal
     * connection flags, the conduit's foreign flags, a horizontal AXIS, HORIZONTAL_FACING and
     * horizontal FACING. A north-facing machine needs no change.
     */
    private static BlockState neighborStateToLocal(BlockState state, Direction machineFacing) {
        if (machineFacing == Direction.NORTH) {
            return state;
        }
        BlockState out = state;
        out = remapCardinalBooleans(out, machineFacing,
                BlockStateProperties.NORTH, BlockStateProperties.EAST,
                BlockStateProperties.SOUTH, BlockStateProperties.WEST);
        out = remapCardinalBooleans(out, machineFacing,
                NetworkConduitBlock.NORTH_FOREIGN, NetworkConduitBlock.EAST_FOREIGN,
                NetworkConduitBlock.SOUTH_FOREIGN, NetworkConduitBlock.WEST_FOREIGN);
        if (out.hasProperty(BlockStateProperties.AXIS)) {
            net.minecraft.core.Direction.Axis axis = out.getValue(BlockStateProperties.AXIS);
            if (axis.isHorizontal()) {
                // A horizontal axis is turned by rotating one direction along it; with the machine
                // facing east, east goes to north, so AXIS X becomes Z.
                net.minecraft.core.Direction along = axis == net.minecraft.core.Direction.Axis.X
                        ? net.minecraft.core.Direction.EAST
                        : net.minecraft.core.Direction.SOUTH;
                out = out.setValue(BlockStateProperties.AXIS, worldToLocal(along, machineFacing).getAxis());
            }
        }
        if (out.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            out = out.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    worldToLocal(out.getValue(BlockStateProperties.HORIZONTAL_FACING), machineFacing));
        }
        if (out.hasProperty(BlockStateProperties.FACING)) {
            net.minecraft.core.Direction facing = out.getValue(BlockStateProperties.FACING);
            if (facing.getAxis().isHorizontal()) {
                out = out.setValue(BlockStateProperties.FACING, worldToLocal(facing, machineFacing));
            }
        }
        return out;
    }

    /**
     * Reads the four flags in world order and writes each true one to its rotated slot; for a
     * machine facing east, a true NORTH flag ends up on WEST. A state without the north property
     * is returned untouched; the other three are read as if present alongside it.
     */
    private static BlockState remapCardinalBooleans(BlockState state, Direction machineFacing,
                                                    BooleanProperty north, BooleanProperty east,
                                                    BooleanProperty south, BooleanProperty west) {
        if (!state.hasProperty(north)) {
            return state;
        }
        boolean[] local = new boolean[4];
        putCardinal(local, worldToLocal(Direction.NORTH, machineFacing), state.getValue(north));
        putCardinal(local, worldToLocal(Direction.EAST, machineFacing), state.getValue(east));
        putCardinal(local, worldToLocal(Direction.SOUTH, machineFacing), state.getValue(south));
        putCardinal(local, worldToLocal(Direction.WEST, machineFacing), state.getValue(west));
        return state.setValue(north, local[0])
                .setValue(east, local[1])
                .setValue(south, local[2])
                .setValue(west, local[3]);
    }

    /**
     * Only true values are written, into a fresh all-false array ordered north, east, south, west,
     * so each slot ends true exactly when its source flag was true.
     */
    private static void putCardinal(boolean[] nesw, Direction local, boolean value) {
        if (!value) {
            return;
        }
        switch (local) {
            case NORTH -> nesw[0] = true;
            case EAST -> nesw[1] = true;
            case SOUTH -> nesw[2] = true;
            case WEST -> nesw[3] = true;
            default -> {
            }
        }
    }

    /**
     * Drawn from 5% progress: each non-processor slot that maps to an item channel gets that
     * channel's overlay colour, plus a white one-pixel frame if the channel is selected.
     */
    private void renderSlotOverlays(GuiGraphicsExtractor graphics, MachineIoConfigurable machine) {
        if (openProgress < 0.05f) {
            return;
        }
        List<MachineIoChannel> channels = machine.ioChannels();
        for (Slot slot : screen.getMenu().slots) {
            if (slot instanceof ProcessorSlot) {
                continue;
            }
            int channel = channelForSlot(channels, slot);
            if (channel < 0) {
                continue;
            }
            int sx = screenLeft() + slot.x;
            int sy = screenTop() + slot.y;
            graphics.fill(sx, sy, sx + 16, sy + 16, MachineIoColors.overlay(channel));
            if (isChannelSelected(channel)) {
                drawWhiteFrame(graphics, sx, sy, 16, 16);
            }
        }
    }

    /**
     * Only the first fluid channel is shown, over a fixed 14×38 rectangle at (148, 23) from the
     * screen origin; isOverFluidBar uses the same rectangle, so both must change together.
     */
    private void renderFluidBarOverlays(GuiGraphicsExtractor graphics, MachineIoConfigurable machine) {
        if (openProgress < 0.05f) {
            return;
        }
        int channel = firstFluidChannel(machine.ioChannels());
        if (channel < 0) {
            return;
        }
        int fx = screenLeft() + 148;
        int fy = screenTop() + 23;
        int fw = 14;
        int fh = 38;
        graphics.fill(fx, fy, fx + fw, fy + fh, MachineIoColors.overlay(channel));
        if (isChannelSelected(channel)) {
            drawWhiteFrame(graphics, fx, fy, fw, fh);
        }
    }

    /**
     * Four one-pixel strips along the inside edges of the rectangle.
     */
    private static void drawWhiteFrame(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        int white = 0xFFFFFFFF;
        graphics.fill(x, y, x + w, y + 1, white);
        graphics.fill(x, y + h - 1, x + w, y + h, white);
        graphics.fill(x, y, x + 1, y + h, white);
        graphics.fill(x + w - 1, y, x + w, y + h, white);
    }

    /**
     * Returns the first ITEM channel whose index() equals slot.index, or -1 when none does.
     */
    private static int channelForSlot(List<MachineIoChannel> channels, Slot slot) {
        int inv = slot.index;
        for (int i = 0; i < channels.size(); i++) {
            MachineIoChannel ch = channels.get(i);
            if (ch.kind() == MachineIoChannel.Kind.ITEM && ch.index() == inv) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Acts on button 1 (the right button in GLFW numbering), and button 3 can also start a preview
     * drag. The toggle is checked before the readiness gate, so it works mid-animation. Channel
     * widgets come next, then the ghost button, which lies inside the viewport and so must be
     * tested before the drag start.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        MachineIoConfigurable machine = machine();
        if (machine == null || machine.ioChannels().isEmpty()) {
            return false;
        }
        if (isOverToggle(mouseX, mouseY) && button == 1) {
            open = !open;
            if (open) {
                // Every opening resets the view to the default orbit; zoom is kept.
                orbit.set(defaultOrbit());
                if (onOpened != null) {
                    onOpened.run();
                }
            }
            return true;
        }
        if (!isContentReady()) {
            return false;
        }
        // Selection toggles on press and consumes the click, so no drag starts from a slot.
        if (button == 1 && selectChannelAtWidget(machine, mouseX, mouseY)) {
            return true;
        }
        int left = screenLeft();
        int top = screenTop();
        int px = panelX(left);
        int py = panelY(top);
        int previewX = previewX(px);
        int previewY = previewY(py);
        if (isOverGhostButton(previewX, previewY, mouseX, mouseY)
                && button == 1) {
            ghostsEnabled = !ghostsEnabled;
            return true;
        }
        if (button == 1
                && isOverAutoInput(previewX, previewY, mouseX, mouseY)) {
            // Flips the flag locally first so the button updates at once, then sends a payload
            // built from the position alone so the server toggles it too.
            machine.setAutoInputEnabled(!machine.isAutoInputEnabled());
            ClientPacketDistributor.sendToServer(MachineIoConfigPayload.toggleAutoInput(machinePos));
            return true;
        }
        if (button == 1
                && isOverAutoEject(previewX, previewY, mouseX, mouseY)) {
            machine.setAutoOutputEnabled(!machine.isAutoOutputEnabled());
            ClientPacketDistributor.sendToServer(MachineIoConfigPayload.toggleAutoOutput(machinePos));
            return true;
        }
        if (!inside(mouseX, mouseY, previewX, previewY, PREVIEW_W, PREVIEW_H)) {
            return false;
        }
        // A press starts a possible drag; mouseReleased later uses dragMoved to decide whether it
        // was a click.
        if (button == 1 || button == 3) {
            dragging = true;
            dragMoved = false;
            orbitDragAxis = OrbitDragAxis.NONE;
            orbitAtDragStart.set(orbit);
            dragOriginX = mouseX;
            dragOriginY = mouseY;
            pendingFaceClick = button == 1
                    ? pickFace(mouseX, mouseY, previewX, previewY)
                    : null;
            return true;
        }
        return false;
    }

    /**
     * Checks the fluid bar first, then the slots in menu order; the first hit toggles its channel.
     */
    private boolean selectChannelAtWidget(MachineIoConfigurable machine, double mouseX, double mouseY) {
        List<MachineIoChannel> channels = machine.ioChannels();
        int fluidChannel = firstFluidChannel(channels);
        if (fluidChannel >= 0 && isOverFluidBar(mouseX, mouseY)) {
            toggleChannelSelection(fluidChannel);
            return true;
        }
        for (Slot slot : screen.getMenu().slots) {
            if (slot instanceof ProcessorSlot) {
                continue;
            }
            int channel = channelForSlot(channels, slot);
            if (channel < 0) {
                continue;
            }
            int sx = screenLeft() + slot.x;
            int sy = screenTop() + slot.y;
            if (inside(mouseX, mouseY, sx, sy, 16, 16)) {
                toggleChannelSelection(channel);
                return true;
            }
        }
        return false;
    }

    private boolean isOverFluidBar(double mouseX, double mouseY) {
        return inside(
                mouseX,
                mouseY,
                screenLeft() + 148,
                screenTop() + 23,
                14,
                38
        );
    }

    /**
     * Index in the channel list of the first FLUID channel, or -1.
     */
    private static int firstFluidChannel(List<MachineIoChannel> channels) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).kind() == MachineIoChannel.Kind.FLUID) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Consumes any button 1 or 3 release that ends a drag started in the preview. A release that
     * never passed the drag threshold counts as a click on the face under the release point. That
     * face is converted to world space, ignored if not configurable, and cycled once for every
     * selected channel, locally and with one payload per channel.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button != 1 && button != 3) {
            return false;
        }
        if (!dragging) {
            return false;
        }
        boolean wasDrag = dragMoved;
        dragging = false;
        dragMoved = false;
        orbitDragAxis = OrbitDragAxis.NONE;
        pendingFaceClick = null;
        if (!wasDrag && button == 1) {
            int left = screenLeft();
            int top = screenTop();
            int px = panelX(left);
            int py = panelY(top);
            int previewX = previewX(px);
            int previewY = previewY(py);
            // A press begun elsewhere in the preview and released on the ghost button does not
            // also edit a face.
            if (isOverGhostButton(previewX, previewY, mouseX, mouseY)) {
                return true;
            }
            Direction localFace = pickFace(mouseX, mouseY, previewX, previewY);
            MachineIoConfigurable machine = machine();
            Minecraft mc = Minecraft.getInstance();
            if (localFace != null && machine != null && mc.level != null) {
                Direction worldFace = localToWorld(localFace, machineFacing(mc.level.getBlockState(machinePos)));
                if (!machine.isIoFaceConfigurable(worldFace)) {
                    return true;
                }
                List<Integer> selected = selectedChannelIndices(machine.ioChannels().size());
                for (int channel : selected) {
                    machine.applyIoCycle(worldFace, channel);
                    ClientPacketDistributor.sendToServer(MachineIoConfigPayload.cycle(machinePos, worldFace, channel));
                }
                if (!selected.isEmpty()) {
                    // The highest selected channel becomes the active one.
                    activeChannelIndex = selected.get(selected.size() - 1);
                }
            }
        }
        return true;
    }

    /**
     * Once the offset from the press passes the threshold, the drag locks to the dominant axis,
     * with ties going horizontal. Each event rebuilds orbit from the start snapshot and the total
     * offset. The extra turn is multiplied in on the left, so it acts about the view's axes rather
     * than the cube's own.
     */
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!dragging) {
            return false;
        }
        double dx = mouseX - dragOriginX;
        double dy = mouseY - dragOriginY;
        double distSq = dx * dx + dy * dy;
        if (!dragMoved && distSq >= DRAG_THRESHOLD_PX * DRAG_THRESHOLD_PX) {
            dragMoved = true;
            pendingFaceClick = null;
            orbitDragAxis = Math.abs(dx) >= Math.abs(dy) ? OrbitDragAxis.HORIZONTAL : OrbitDragAxis.VERTICAL;
        }
        if (dragMoved && orbitDragAxis != OrbitDragAxis.NONE) {
            orbit.set(orbitAtDragStart);
            if (orbitDragAxis == OrbitDragAxis.HORIZONTAL) {
                // 0.58 degrees per pixel; e.g. a 50-pixel horizontal drag turns 29 degrees about
                // Y.
                float yawDelta = (float) Math.toRadians(dx * ORBIT_SENSITIVITY);
                new Quaternionf().rotateY(yawDelta).mul(orbit, orbit);
            } else {
                // Screen y grows downward, so dy is negated before it becomes a pitch about X.
                float pitchDelta = (float) Math.toRadians(-dy * ORBIT_SENSITIVITY);
                new Quaternionf().rotateX(pitchDelta).mul(orbit, orbit);
            }
            // Keeps the quaternion a unit rotation.
            orbit.normalize();
        }
        return true;
    }

    /**
     * Zooms only over the preview and not over the ghost button; each unit of vertical scroll
     * changes zoom by 0.12, so one notch up from the default 1.15 gives 1.27.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (!isContentReady()) {
            return false;
        }
        int left = screenLeft();
        int top = screenTop();
        int px = panelX(left);
        int py = panelY(top);
        int previewX = previewX(px);
        int previewY = previewY(py);
        if (isOverGhostButton(previewX, previewY, mouseX, mouseY)) {
            return false;
        }
        if (!inside(mouseX, mouseY, previewX, previewY, PREVIEW_W, PREVIEW_H)) {
            return false;
        }
        zoom = Mth.clamp(zoom + (float) deltaY * 0.12f, 0.55f, 2.2f);
        return true;
    }

    private boolean isOverToggle(double mouseX, double mouseY) {
        return inside(mouseX, mouseY, toggleX(screenLeft()), toggleY(screenTop()), BUTTON_SIZE, BUTTON_SIZE);
    }

    /**
     * Casts a parallel ray for the mouse position. The point in the viewport becomes normalised
     * coordinates in [-1, 1] with y up, scaled to blocks by half the viewport size over
     * previewScale. The ray is then carried into the cube's frame by the inverse orbit. At
     * previewScale 40, the right edge lies 88 / 2 / 40 = 1.1 blocks from centre.
     */
    private @Nullable Direction pickFace(double mouseX, double mouseY, int previewX, int previewY) {
        float ndcX = (float) ((mouseX - previewX) / PREVIEW_W * 2.0 - 1.0);
        float ndcY = (float) (1.0 - (mouseY - previewY) / PREVIEW_H * 2.0);
        // Half the preview, turned into blocks at the scale the cube is drawn with.
        Vector3f origin = new Vector3f(ndcX * PREVIEW_W / 2f / previewScale, ndcY * PREVIEW_H / 2f / previewScale, 2.5f);
        Vector3f dir = new Vector3f(0, 0, -1);
        // After the flips the ray starts 2.5 blocks out at z = -2.5 and runs towards +z.
        origin.z = -origin.z;
        dir.z = -dir.z;

        Matrix4f invR = new Matrix4f().rotation(orbit).invert();
        invR.transformPosition(origin);
        invR.transformDirection(dir);
        dir.normalize();

        // At the centre of the view with the default orbit, a turn about Z only, the ray stays
        // along +z and first meets the z = -0.5 plane, so NORTH is picked.
        return raycastCube(origin, dir);
    }

    /**
     * Tests the six faces of the unit cube centred on the origin, spanning -0.5 to 0.5 on each
     * axis, and returns the face with the smallest forward hit distance, or null on a miss.
     * Example: origin (0, 0, -2.5), direction (0, 0, 1). NORTH's plane z = -0.5 is hit at t = 2
     * and SOUTH's z = 0.5 at t = 3. The X and Y faces are parallel and skipped, so NORTH wins.
     */
    private static @Nullable Direction raycastCube(Vector3f origin, Vector3f dir) {
        float tMin = 0f;
        float tMax = 100f;
        Direction hitFace = null;
        float bestT = Float.MAX_VALUE;
        for (Direction face : Direction.values()) {
            float n = face.getAxis() == Direction.Axis.X ? face.getStepX()
                    : face.getAxis() == Direction.Axis.Y ? face.getStepY() : face.getStepZ();
            float plane = 0.5f * n;
            float o = face.getAxis() == Direction.Axis.X ? origin.x
                    : face.getAxis() == Direction.Axis.Y ? origin.y : origin.z;
            float d = face.getAxis() == Direction.Axis.X ? dir.x
                    : face.getAxis() == Direction.Axis.Y ? dir.y : dir.z;
            // A ray parallel to this face's plane cannot hit it; skipping it also avoids dividing
            // by a near-zero value.
            if (Math.abs(d) < 1e-6f) {
                continue;
            }
            float t = (plane - o) / d;
            // Rejects hits behind the origin or no nearer than a hit already found.
            if (t < tMin || t > bestT) {
                continue;
            }
            Vector3f p = new Vector3f(origin).fma(t, dir);
            // The small tolerance keeps hits on edges and corners from being lost to rounding.
            if (Math.abs(p.x) > 0.501f || Math.abs(p.y) > 0.501f || Math.abs(p.z) > 0.501f) {
                continue;
            }
            boolean onFace = switch (face.getAxis()) {
                case X -> Math.abs(p.x - plane) < 0.02f && Math.abs(p.y) <= 0.5f && Math.abs(p.z) <= 0.5f;
                case Y -> Math.abs(p.y - plane) < 0.02f && Math.abs(p.x) <= 0.5f && Math.abs(p.z) <= 0.5f;
                case Z -> Math.abs(p.z - plane) < 0.02f && Math.abs(p.x) <= 0.5f && Math.abs(p.y) <= 0.5f;
            };
            if (onFace && t < bestT) {
                bestT = t;
                hitFace = face;
            }
        }
        return hitFace;
    }

    /**
     * Half-open: the left and top edges are inside, the right and bottom edges are not.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    /**
     * NONE until the drag threshold is passed, then fixed for the rest of that drag.
     */
    private enum OrbitDragAxis {
        NONE,
        HORIZONTAL,
        VERTICAL
    }
}
