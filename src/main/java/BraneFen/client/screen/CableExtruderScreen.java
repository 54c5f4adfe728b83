/*
 * Draws the cable extruder screen as layered textures: a 176x166 panel, an energy gauge on the
 * left, a rubber gauge on the right, two slot frames, the processor decoration and a progress
 * arrow. After all of that come the missing-processor banner and the superclass pass. Each gauge
 * or arrow fill is a full-size texture clipped by a scissor rectangle sized from synced values.
 * Machine data index 3 is stored energy, 5 capacity, 4 usage, and 0 and 1 are progress and its
 * maximum. The extruder's fluid display data gives rubber amount (0) and capacity (1). Tooltips
 * are tried in order: energy bar, rubber gauge, progress arrow, then the superclass default.
 */
package BraneFen.client.screen;

import BraneFen.client.gui.ProcessorMissingBanner;
import BraneFen.world.menu.CableExtruderMenu;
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

public class CableExtruderScreen extends AbstractTieredMachineScreen<CableExtruderMenu> {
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
	private static final Identifier PROGRESSION =
		Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/progression.png");
	private static final Identifier PROGRESSION_FULL =
		Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/progression_full.png");

	/**
	 * Vanilla still-water sprite from the block atlas, tinted light grey and drawn as the rubber
	 * fill.
	 */
	private static final SpriteId WATER_STILL_ATLAS = new SpriteId(
		TextureAtlas.LOCATION_BLOCKS,
		Identifier.withDefaultNamespace("block/water_still")
	);

	/** Light grey tint applied to the still-water sprite drawn as rubber. */
	private static final int RUBBER_TUBE_TINT = 0xFFF5F5F5;

	/** Inset of the energy fill inside the energy bar frame. */
	private static final int ENERGY_FILL_INSET = 2;
	/**
	 * The fill blit stretches a 16x32 region of the fill texture over this 18x42 inner area, so
	 * these pairs must change together.
	 */
	private static final int ENERGY_INNER_W = 18;
	private static final int ENERGY_INNER_H = 42;
	private static final int ENERGY_BAR_TEX_W = 16;
	private static final int ENERGY_BAR_TEX_H = 32;

	/** Rubber tube area; the fill is clipped by the rubber amount. */
	private static final int TUBE_W = 16;
	private static final int TUBE_H = 32;

	/** Extrusion progress arrow. */
	private static final int PROG_X = 76;
	private static final int PROG_Y = 31;
	/**
	 * Used as the fill scale, the arrow size and the tooltip hit box, so all three stay aligned.
	 */
	private static final int PROG_W = 24;
	private static final int PROG_H = 18;
	private static final int PROG_FULL_TEX_W = 24;
	private static final int PROG_FULL_TEX_H = 18;

	public CableExtruderScreen(CableExtruderMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title);
		this.titleLabelX = 8;
		this.titleLabelY = 6;
		// inventoryLabelY is also passed to the missing-processor banner as a layout reference.
		this.inventoryLabelY = 72;
	}

	@Override
	protected void init() {
		super.init();
		// Runs after super.init() so font and playerInventoryTitle are ready; e.g. a 40px title
		// gives (176 - 40) / 2 = 68.
		this.inventoryLabelX = (this.imageWidth - this.font.width(this.playerInventoryTitle)) / 2;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Called before any blit so whatever it draws lies beneath the panel.
		renderIoBehindGui(graphics, mouseX, mouseY, partialTick);
		int x = this.leftPos;
		int y = this.topPos;

		graphics.blit(RenderPipelines.GUI_TEXTURED, GUI_BACKGROUND, x, y, 0.0f, 0.0f, 176, 166, 176, 166);

		graphics.blit(RenderPipelines.GUI_TEXTURED, SIDE_BG, x + 13, y + 21, 0.0f, 0.0f, 16, 32, 16, 32);
		graphics.blit(RenderPipelines.GUI_TEXTURED, SIDE_BG, x + 147, y + 21, 0.0f, 0.0f, 16, 32, 16, 32);
		// The rubber fill is drawn right after its frame and before the water overlay and glass,
		// so those sit on top of it.
		renderRubberTubeFilled(graphics, x + 147, y + 21);

		// The fill goes first and the 24x48 energy frame is drawn over it, hiding the fill's
		// edges.
		renderEnergyFill(graphics, x, y);
		graphics.blit(RenderPipelines.GUI_TEXTURED, ENERGY_SPRITE, x + 9, y + 18, 0.0f, 0.0f, 24, 48, 24, 48);
		graphics.blit(RenderPipelines.GUI_TEXTURED, WATER_SPRITE, x + 143, y + 18, 0.0f, 0.0f, 24, 48, 24, 48);
		graphics.blit(RenderPipelines.GUI_TEXTURED, GLASSE, x + 14, y + 23, 0.0f, 0.0f, 14, 31, 14, 31);
		graphics.blit(RenderPipelines.GUI_TEXTURED, GLASSE, x + 148, y + 23, 0.0f, 0.0f, 14, 31, 14, 31);

		// The -4 offset centres each 24x24 frame on a 16x16 cell at (53,32) and (105,32).
		graphics.blit(RenderPipelines.GUI_TEXTURED, SLOT_TEX, x + 53 - 4, y + 32 - 4, 0.0f, 0.0f, 24, 24, 24, 24);
		graphics.blit(RenderPipelines.GUI_TEXTURED, SLOT_TEX, x + 105 - 4, y + 32 - 4, 0.0f, 0.0f, 24, 24, 24, 24);

		graphics.blit(RenderPipelines.GUI_TEXTURED, TieredMachineGuiLayout.PROCESSOR_DECOR_TEXTURE, x + 13, y + 66, 0.0f, 0.0f, 16, 16, 16, 16);
		// The empty arrow is drawn first; renderExtrusionProgress then overlays the filled arrow
		// on the same rectangle.
		graphics.blit(RenderPipelines.GUI_TEXTURED, PROGRESSION, x + PROG_X, y + PROG_Y, 0.0f, 0.0f, PROG_W, PROG_H, PROG_W, PROG_H);
		renderExtrusionProgress(graphics, x, y);

		ProcessorMissingBanner.renderIfNeeded(
			graphics,
			this.font,
			this.menu,
			this.menu.getMachineBlockEntity().getProcessorSlotIndex(),
			this.leftPos,
			this.topPos,
			this.imageWidth,
			this.inventoryLabelY
		);

		// Comes last so slots, items and labels render over the custom background.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	/**
	 * Skips drawing while the client has no level. Math.max(1, cap) keeps a zero capacity from
	 * dividing by zero. Example: 500 of 1000 gives ceil(500*32/1000) = 16px, so the bottom half of
	 * the tube is filled; filledPx is clamped to 0..32.
	 */
	private void renderRubberTubeFilled(GuiGraphicsExtractor graphics, int tubeX, int tubeY) {
		var mc = Minecraft.getInstance();
		if (mc.level == null) {
			return;
		}
		var fd = this.menu.getCableExtruder().getFluidDisplayData();
		int amount = fd.get(0);
		int cap = Math.max(1, fd.get(1));
		int filledPx = Mth.clamp(Mth.ceil((amount * TUBE_H) / (float) cap), 0, TUBE_H);
		if (filledPx <= 0) {
			return;
		}
		TextureAtlasSprite sprite = mc.getAtlasManager().get(WATER_STILL_ATLAS);
		int bottom = tubeY + TUBE_H;
		int clipTop = bottom - filledPx;
		// The sprite is always blitted at full tube height, and the scissor reveals only the
		// bottom filledPx rows, so the fill rises from the bottom without stretching.
		graphics.enableScissor(tubeX, clipTop, tubeX + TUBE_W, bottom);
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, tubeX, tubeY, TUBE_W, TUBE_H, RUBBER_TUBE_TINT);
		graphics.disableScissor();
	}

	/**
	 * The fill area starts at the frame origin (10,19) plus the 2px inset. Example: 2500 of 10000
	 * energy gives 2500*42/10000 = 10.5, which rounds up to 11 visible rows. Rounding up means any
	 * positive amount shows at least one row.
	 */
	private void renderEnergyFill(GuiGraphicsExtractor graphics, int x, int y) {
		var d = this.menu.getMachineBlockEntity().getData();
		int amount = d.get(3);
		int cap = Math.max(1, d.get(5));
		int filledPx = Mth.clamp(Mth.ceil((amount * ENERGY_INNER_H) / (float) cap), 0, ENERGY_INNER_H);
		if (filledPx <= 0) {
			return;
		}
		int px = x + 10 + ENERGY_FILL_INSET;
		int py = y + 19 + ENERGY_FILL_INSET;
		int bottom = py + ENERGY_INNER_H;
		int clipTop = bottom - filledPx;
		graphics.enableScissor(px, clipTop, px + ENERGY_INNER_W, bottom);
		graphics.blit(
			RenderPipelines.GUI_TEXTURED,
			ENERGY_BAR_FILL,
			px, py,
			0.0f, 0.0f,
			ENERGY_INNER_W, ENERGY_INNER_H,
			ENERGY_BAR_TEX_W, ENERGY_BAR_TEX_H,
			ENERGY_BAR_TEX_W, ENERGY_BAR_TEX_H
		);
		graphics.disableScissor();
	}

	/**
	 * Example: progress 30 of max 200 gives 30*24/200 = 3.6, which becomes 4px. Zero or negative
	 * progress returns early and leaves only the empty arrow.
	 */
	private void renderExtrusionProgress(GuiGraphicsExtractor graphics, int x, int y) {
		var d = this.menu.getMachineBlockEntity().getData();
		int progress = d.get(0);
		int maxP = Math.max(1, d.get(1));
		if (progress <= 0) {
			return;
		}
		int px = x + PROG_X;
		int py = y + PROG_Y;
		int filledW = Mth.clamp(Mth.ceil((progress * PROG_W) / (float) maxP), 0, PROG_W);
		if (filledW <= 0) {
			return;
		}
		// The scissor runs from the arrow's left edge and is filledW wide, so the full arrow shows
		// from left to right.
		graphics.enableScissor(px, py, px + filledW, py + PROG_H);
		graphics.blit(RenderPipelines.GUI_TEXTURED, PROGRESSION_FULL, px, py, 0.0f, 0.0f, PROG_W, PROG_H, PROG_W, PROG_H);
		graphics.disableScissor();
	}

	@Override
	protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		var d = this.menu.getMachineBlockEntity().getData();
		if (showEnergyBarTooltip(graphics, mouseX, mouseY, List.of(
			Component.translatable(
				"gui.electrical_power.energy_storage",
				Integer.toString(d.get(3)),
				Integer.toString(d.get(5))
			),
			Component.translatable("gui.electrical_power.energy_usage", Integer.toString(d.get(4)))
		))) {
			return;
		}
		// When the pointer is in the energy bar area but the energy tooltip was not shown, the
		// processor slot tooltip is suppressed.
		if (isMouseOverEnergyBarArea(mouseX, mouseY)) {
			suppressProcessorSlotTooltip();
		}
		// The hit box equals the 24x48 water frame at (143,18). It applies only when no slot
		// holding an item is hovered, so item tooltips take precedence.
		if ((this.hoveredSlot == null || !this.hoveredSlot.hasItem())
			&& inside(mouseX, mouseY, this.leftPos + 143, this.topPos + 18, 24, 48)) {
			var fd = this.menu.getCableExtruder().getFluidDisplayData();
			int mb = fd.get(0);
			int capMb = fd.get(1);
			graphics.setComponentTooltipForNextFrame(
				this.font,
				List.of(Component.translatable(
					"gui.electrical_power.cable_extruder.rubber",
					mb,
					capMb
				)),
				mouseX,
				mouseY
			);
			return;
		}
		// The hit box is the progress arrow rectangle, and the tooltip shows the raw progress and
		// maximum without clamping.
		if ((this.hoveredSlot == null || !this.hoveredSlot.hasItem())
			&& inside(mouseX, mouseY, this.leftPos + PROG_X, this.topPos + PROG_Y, PROG_W, PROG_H)) {
			int p = d.get(0);
			int maxP = d.get(1);
			graphics.setComponentTooltipForNextFrame(
				this.font,
				List.of(Component.translatable("gui.electrical_power.cable_extruder.progress", p, maxP)),
				mouseX,
				mouseY
			);
			return;
		}
		super.extractTooltip(graphics, mouseX, mouseY);
	}

	/**
	 * The rectangle test is half-open, so the right and bottom edges are excluded; for rx 143 and
	 * rw 24, only mx 143..166 match.
	 */
	private static boolean inside(int mx, int my, int rx, int ry, int rw, int rh) {
		return mx >= rx && mx < rx + rw && my >= ry && my < ry + rh;
	}
}
