package BraneFen.client.screen.io;

import BraneFen.machine.io.MachineIoConfigurable;
import BraneFen.machine.io.MachineRedstoneMode;
import BraneFen.network.MachineRedstoneControlPayload;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Redstone control panel for machine screens.
 * Renders a "rs" toggle on the screen's left edge (fixed v offset). Clicking it shows a panel extending to the left.
 * Selecting a mode updates the client-side machine and sends the choice to the server.
 */
public final class MachineRedstonePanel {
	// 20 high and 25 wide
	private static final Identifier BUTTON =
			Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/config_button.png");
	// 125 x 72: 120 wide panel plus a 5 wide tab at u = 120
	private static final Identifier PANEL =
			Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/rs_config_panel.png");

	// rs icon
	private static final Identifier REDSTONE_ICON =
			Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/rs_icon.png");

	// rs icon highlighted
	private static final Identifier REDSTONE_ICON_HIGHLIGHT =
			Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/rs_icon_highlight.png");

	private static final SpriteId MODE_REDSTONE_ICON =
			new SpriteId(TextureAtlas.LOCATION_ITEMS, Identifier.withDefaultNamespace("item/redstone"));
	private static final SpriteId TORCH_OFF_ICON =
			new SpriteId(TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("block/redstone_torch_off"));
	private static final SpriteId TORCH_ON_ICON =
			new SpriteId(TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("block/redstone_torch"));

	private static final int BUTTON_SIZE = 20;
	// Width of the tab strip drawn at the GUI's left edge.
	private static final int BUTTON_TAB = 5;

	private static final int BUTTON_TEX_W = 25;
	private static final int BUTTON_TEX_H = 20;
	public static final int BUTTON_Y_OFFSET = 20;

	// Width of the panel when fully open.
	private static final int PANEL_MAX_W = 120;
	private static final int PANEL_TEX_H = 72;
	private static final int PANEL_TEX_W = 125;
	private static final int ICON_SIZE = 14;

	// Height of the tab strip; its width is BUTTON_TAB.
	private static final int PANEL_TAB_H = 18;
	// Gap between the toggle and the panel.
	private static final int PANEL_Y_OFFSET = 1;
	private static final int RED_TINT = 0xFFFF0000;

	// Per-frame open animation step (0..1).
	private static final float OPEN_SPEED = 0.12f;
	private static final int ROW_H = 16;
	private static final int ROW_PAD_X = 8;
	// Vertical offset of the first row from the panel top.
	private static final int ROW_START_Y = 22;
	private static final int MODE_ICON = 12;
	private static final int MODE_ICON_GAP = 4;

	private final BlockPos machinePos;
	private final IntSupplier leftPos;
	private final IntSupplier topPos;

	private boolean open;
	// Opening Animation
	// 0 = toggle button,
	// interpolates to 1 = full panel, triggers contents rendering
	private float openProgress;

	@Nullable
	private Runnable onOpened;
	/** When true, the panel is not drawn and is kept closed. */
	private BooleanSupplier hidden = () -> false;

	public MachineRedstonePanel(AbstractContainerScreen<?> screen, BlockPos machinePos,
								IntSupplier leftPos, IntSupplier topPos) {
		this.machinePos = machinePos;
		this.leftPos = leftPos;
		this.topPos = topPos;
	}

	public void setOnOpened(@Nullable Runnable onOpened) {
		this.onOpened = onOpened;
	}

	/** Keeps the panel closed whenever the hiding condition is true. */
	public void setHiddenWhen(BooleanSupplier hidden) {
		// A null condition means the panel is never hidden.
		this.hidden = hidden != null ? hidden : () -> false;
	}

	public void close() {
		this.open = false;
	}

	public boolean isOpen() {
		return open;
	}

	private boolean isHidden() {
		return hidden.getAsBoolean();
	}

	@Nullable
	private MachineIoConfigurable machine() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null) return null;
		// The block entity is looked up again on every call. The result is null when there is no
		// client level or the entity is not MachineIoConfigurable.
		BlockEntity be = mc.level.getBlockEntity(machinePos);
		return be instanceof MachineIoConfigurable cfg ? cfg : null;
	}

	public void tick() {
		float target = open ? 1f : 0f;
		if (openProgress < target) {
			openProgress = Math.min(target, openProgress + OPEN_SPEED);
		} else if (openProgress > target) {
			openProgress = Math.max(target, openProgress - OPEN_SPEED);
		}
	}

	/** Smoothstep ease-in-out for the open animation. */
	private static float ease(float t) {
		// Maps 0..1 onto 0..1 with flat ends. For example, ease(0.5) = 0.5 and ease(0.25) =
		// 0.15625.
		return t * t * (3f - 2f * t);
	}

	/** Animated panel width: toggle width (20) when closed, full width (120) when fully open. */
	private int animWidth() {
		float t = ease(openProgress);
		// At eased t = 0.5 the width is lerp(20, 120) = 70. Math.max keeps it at least 1.
		return Math.max(1, Math.round(Mth.lerp(t, BUTTON_SIZE, PANEL_MAX_W)));
	}

	private int animHeight() {
		float t = ease(openProgress);
		// At eased t = 0.5 the height is lerp(20, 72) = 46.
		return Math.max(1, Math.round(Mth.lerp(t, BUTTON_SIZE, PANEL_TEX_H)));
	}

	/** Contents (title + options) only render past this eased progress. */
	private boolean isContentReady() {
		return ease(openProgress) >= 0.85f;
	}

	// The redstone button is rendered just outside the left edge of the screen.
	// The panel's right edge stays at the screen's left edge and it extends to the left during
	//      its animation.
	//The panel is used for configuring the redstone state for this machine
	//The panel has the following options with icons next to them
	//"ignore redstone" => redstone icon
	//"On with redstone" => redstone torch
	//"On without redstone" => redstone torch disabled

	private int screenLeft() {
		return leftPos.getAsInt();
	}

	private int screenTop() {
		return topPos.getAsInt();
	}

	// Toggle button sits just outside the left edge of the GUI.
	private int toggleX() {
		return screenLeft() - BUTTON_SIZE;
	}

	private int toggleY() {
		return screenTop() + BUTTON_Y_OFFSET;
	}

	// The panel's right edge stays anchored at the GUI's left edge, growing left as it opens.
	private int panelX() {
		return screenLeft() - animWidth();
	}

	// One pixel below the toggle button.
	private int panelY() {
		return toggleY() + 1;
	}

	/** Background layer: advances the animation and draws the panel tab and the toggle button. */
	public void renderBehindGui(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// The animation advances once per background render, so its speed follows the frame rate.
		// At 0.12 per call, a full open takes 9 calls, with the last one clamped to 1.
		tick();
		if (isHidden()) {
			// Force a closed, zero-size panel and its drained animation. Reopens animate from a true zero size.
			open = false;
			openProgress = 0f;
			return;
		}
		MachineIoConfigurable machine = machine();
		if (machine == null || machine.ioChannels().isEmpty()) return;

		int left = screenLeft();

		if (openProgress > 0.001f) {
			// Tab strip at the GUI's left edge, next to the panel.
			graphics.blit(RenderPipelines.GUI_TEXTURED, PANEL, left, panelY(), PANEL_MAX_W, 0,
					BUTTON_TAB, PANEL_TAB_H, BUTTON_TAB, PANEL_TAB_H, 125, 72, RED_TINT);
		}
		// Toggle button
		if (ease(openProgress) < 0.92f) {
			graphics.blit(RenderPipelines.GUI_TEXTURED, BUTTON, toggleX(), toggleY(), 0f, 0f,
					BUTTON_TEX_W, BUTTON_TEX_H, BUTTON_TEX_W, BUTTON_TEX_H, RED_TINT);
		}
	}

	/**
	 * Foreground layer: panel background and contents, toggle icon, and tooltips.
	 */
	public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		if (isHidden()) return;
		MachineIoConfigurable machine = machine();
		// No machine or no IO channels: nothing to show
		if (machine == null || machine.ioChannels().isEmpty()) return;

		int px = panelX();
		int py = panelY();
		int pw = animWidth();
		int ph = animHeight();

		if (openProgress > 0.001f) {
			// The full 120x72 panel region is scaled into the current pw x ph, so the texture is
			// squeezed rather than cropped while animating.
			graphics.blit(RenderPipelines.GUI_TEXTURED, PANEL, px, py, 0f, 0f, pw, ph,
					PANEL_MAX_W, PANEL_TEX_H, PANEL_TEX_W, PANEL_TEX_H, RED_TINT);
			// Only render the contents once the panel is nearly open.
			if (isContentReady()) {
				renderTitle(graphics);
				renderModes(graphics, machine, mouseX, mouseY);
			}
		}

		// Foreground: the rs icon on top of the toggle button.
		renderRedstoneIcon(graphics, mouseX, mouseY);

		// Tooltip for whichever button is under the cursor.
		if (isOverToggle(mouseX, mouseY)) {
			graphics.setComponentTooltipForNextFrame(Minecraft.getInstance().font,
					List.of(Component.translatable(!open && !(openProgress > 0.5f)
							? "gui.electrical_power.redstone.toggle"
							: "gui.electrical_power.redstone.close")), mouseX, mouseY);
		} else if (isContentReady()) {
			MachineRedstoneMode hovered = modeAt(mouseX, mouseY);
			if (hovered != null) {
				graphics.setComponentTooltipForNextFrame(Minecraft.getInstance().font,
						List.of(hovered.label()), mouseX, mouseY);
			}
		}
	}

	private void renderTitle(GuiGraphicsExtractor graphics) {
		Font font = Minecraft.getInstance().font;
		Component title = Component.translatable("gui.electrical_power.redstone.title");
		// The title is right-aligned to end 2 px right of the toggle's left edge, at left - 18.
		int textRight = toggleX() + 2;
		int textY = toggleY() + 6;
		int textX = textRight - font.width(title);
		graphics.text(font, title, textX, textY, 0xFFFFFFFF, false);
	}

	private void renderRedstoneIcon(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		int ix = toggleX() + 3 + 2;
		// 3 px top inset centers the 14 px icon in the 20 px button (3 + 14 + 3).
		int iy = toggleY() + 3;
		Identifier tex = isOverToggle(mouseX, mouseY) ? REDSTONE_ICON_HIGHLIGHT : REDSTONE_ICON;
		graphics.blit(RenderPipelines.GUI_TEXTURED, tex, ix, iy, 0f, 0f, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
	}

	private void renderModes(GuiGraphicsExtractor graphics, MachineIoConfigurable machine,
							 int mouseX, int mouseY) {
		Font font = Minecraft.getInstance().font;
		AtlasManager atlas = Minecraft.getInstance().getAtlasManager();
		MachineRedstoneMode current = machine.redstoneMode();
		int px = panelX();
		int py = panelY();

		for (MachineRedstoneMode mode : MachineRedstoneMode.values()) {
			int rowY = rowY(py, mode);
			boolean selected = mode == current;
			boolean hovered = isOverRow(mouseX, mouseY, mode);
			// Selection wins over hover. Zero means no fill.
			int bg = selected
					? 0x66_FF0000
					: hovered ? 0x44_FFFFFF : 0;
			if (bg != 0) {
				graphics.fill(px + ROW_PAD_X - 2, rowY - 1, px + PANEL_MAX_W - ROW_PAD_X + 2,
						rowY + ROW_H - 1, bg);
			}
			int iconX = px + ROW_PAD_X;
			int iconY = rowY + 2 - 1;
			TextureAtlasSprite icon = atlas.get(modeIcon(mode));
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, icon, iconX, iconY, MODE_ICON, MODE_ICON);
			graphics.text(font, mode.label(), iconX + MODE_ICON + MODE_ICON_GAP,
					rowY + 3, selected ? 0xFFFF0000 : 0xFFE0E0E0, false);
		}
	}

	private static SpriteId modeIcon(MachineRedstoneMode mode) {
		// This switch has no default, so adding a MachineRedstoneMode constant will not compile
		// until it gets an icon here.
		return switch (mode) {
			case IGNORED -> MODE_REDSTONE_ICON;
			case HIGH -> TORCH_ON_ICON;
			case LOW -> TORCH_OFF_ICON;
		};
	}

	private int rowY(int panelY, MachineRedstoneMode mode) {
		// Rows are placed by enum ordinal, so reordering MachineRedstoneMode constants reorders
		// the rows. Example: ordinal 2 gives panelY + 22 + 2 * 16 = panelY + 54.
		return panelY + ROW_START_Y + mode.ordinal() * ROW_H;
	}

	private boolean isOverRow(double mouseX, double mouseY, MachineRedstoneMode mode) {
		int px = panelX();
		int py = panelY();
		int rowY = rowY(py, mode);
		// The hit box matches the highlight fill in renderModes: x from px + 6 to px + 114 (width
		// 120 - 16 + 4 = 108), y from rowY - 1 for 16 rows of pixels.
		return inside(mouseX, mouseY, px + ROW_PAD_X - 2, rowY - 1,
				PANEL_MAX_W - ROW_PAD_X * 2 + 4, ROW_H);
	}

	@Nullable
	private MachineRedstoneMode modeAt(double mouseX, double mouseY) {
		for (MachineRedstoneMode mode : MachineRedstoneMode.values()) {
			// Returns the first matching row. Rows do not overlap, so at most one can match.
			if (isOverRow(mouseX, mouseY, mode)) return mode;
		}
		return null;
	}

	/** Call from {@link net.minecraft.client.gui.screens.Screen#mouseClicked}; consume when this returns true. */
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		if (isHidden()) return false;
		MachineIoConfigurable machine = machine();
		// Only button 1 is handled; every other button returns false so the screen keeps
		// processing the click.
		if (machine == null || machine.ioChannels().isEmpty() || button != 1) return false;

		// Toggle button opens/closes the panel.
		if (isOverToggle(mouseX, mouseY)) {
			// This can flip mid-animation; tick then moves progress back toward the new target
			// from where it stands.
			open = !open;
			// The callback runs only on opening, never on closing.
			if (open && onOpened != null) onOpened.run();
			return true;
		}

		// Panel rows: set the mode locally and send it to the server.
		if (!isContentReady()) return false;

		MachineRedstoneMode clicked = modeAt(mouseX, mouseY);
		if (clicked != null) {
			// The mode is set on the client copy first, so the highlight updates immediately,
			// before the server applies the payload.
			machine.setRedstoneMode(clicked);
			ClientPacketDistributor.sendToServer(MachineRedstoneControlPayload.set(machinePos, clicked));
			return true;
		}
		return false;
	}

	private boolean isOverToggle(double mouseX, double mouseY) {
		return inside(mouseX, mouseY, toggleX(), toggleY(), BUTTON_SIZE, BUTTON_SIZE);
	}

	private static boolean inside(double mx, double my, int x, int y, int w, int h) {
		// Bounds are half-open, so a point on the shared edge of two adjacent rows matches only
		// one of them.
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}
}
