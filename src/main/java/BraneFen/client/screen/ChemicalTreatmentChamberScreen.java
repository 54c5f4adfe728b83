/*
 * Draws the chemical treatment chamber screen: a 176x166 panel, a left energy gauge, three slot
 * frames, the processor decoration and a progress arrow at (76,33), followed by the dual-input
 * missing-processor banner and the superclass pass. Fills come from the machine data (index 3
 * energy, 5 capacity, 4 usage, 0 and 1 progress) and are revealed by scissor clipping. Only the
 * energy bar gets a custom tooltip; every other case goes to the superclass.
 */
package BraneFen.client.screen;

import BraneFen.client.gui.ProcessorMissingBanner;
import BraneFen.world.menu.ChemicalTreatmentChamberMenu;
import BraneFen.world.menu.TieredMachineGuiLayout;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

public class ChemicalTreatmentChamberScreen extends AbstractTieredMachineScreen<ChemicalTreatmentChamberMenu> {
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

	/**
	 * The inner fill area is 18x42 at the frame origin (10,19) plus this inset, and it is filled
	 * by stretching a 16x32 texture region.
	 */
	private static final int ENERGY_FILL_INSET = 2;
	private static final int ENERGY_INNER_W = 18;
	private static final int ENERGY_INNER_H = 42;
	private static final int ENERGY_BAR_TEX_W = 16;
	private static final int ENERGY_BAR_TEX_H = 32;

	private static final Identifier SLOT_TEX =
		Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/slot.png");
	private static final Identifier PROGRESSION =
		Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/progression.png");
	private static final Identifier PROGRESSION_FULL =
		Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/progression_full.png");

	public ChemicalTreatmentChamberScreen(ChemicalTreatmentChamberMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title);
		this.titleLabelX = 8;
		this.titleLabelY = 6;
		// Title and inventory label offsets; the inventory label's x is centred later in init.
		this.inventoryLabelY = 72;
	}

	@Override
	protected void init() {
		super.init();
		// Runs after super.init() so font is ready; e.g. a 50px title gives (176 - 50) / 2 = 63.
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

		renderEnergyFill(graphics, x, y);
		graphics.blit(RenderPipelines.GUI_TEXTURED, ENERGY_SPRITE, x + 9, y + 18, 0.0f, 0.0f, 24, 48, 24, 48);
		graphics.blit(RenderPipelines.GUI_TEXTURED, GLASSE, x + 14, y + 23, 0.0f, 0.0f, 14, 31, 14, 31);

		// The -4 offset with 24x24 frames centres each frame on a 16x16 cell: two stacked at
		// (53,21) and (53,47), and one at (105,34).
		int sOffX = -4;
		int sOffY = -4;
		int sw = 24;
		int sh = 24;
		graphics.blit(RenderPipelines.GUI_TEXTURED, SLOT_TEX, x + 53 + sOffX, y + 21 + sOffY, 0.0f, 0.0f, sw, sh, sw, sh);
		graphics.blit(RenderPipelines.GUI_TEXTURED, SLOT_TEX, x + 53 + sOffX, y + 47 + sOffY, 0.0f, 0.0f, sw, sh, sw, sh);
		graphics.blit(RenderPipelines.GUI_TEXTURED, SLOT_TEX, x + 105 + sOffX, y + 34 + sOffY, 0.0f, 0.0f, sw, sh, sw, sh);

		graphics.blit(RenderPipelines.GUI_TEXTURED, TieredMachineGuiLayout.PROCESSOR_DECOR_TEXTURE, x + 13, y + 66, 0.0f, 0.0f, 16, 16, 16, 16);
		// These arrow coordinates are repeated as literals in renderProgress and must match it.
		graphics.blit(RenderPipelines.GUI_TEXTURED, PROGRESSION, x + 76, y + 33, 0.0f, 0.0f, 24, 18, 24, 18);
		renderProgress(graphics, x, y);

		// The dual-input variant takes no label y, unlike the single-input call.
		ProcessorMissingBanner.renderIfNeededDualInput(
			graphics,
			this.font,
			this.menu,
			this.menu.getMachineBlockEntity().getProcessorSlotIndex(),
			this.leftPos,
			this.topPos,
			this.imageWidth
		);

		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	/**
	 * Math.max(1, cap) keeps a zero capacity from dividing by zero. Example: 1 of 100 energy gives
	 * ceil(0.42) = 1 row, so any stored energy stays visible.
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
	 * Example: progress 50 of 100 gives 12px of the 24px arrow, revealed from the left by the
	 * scissor; zero or negative progress returns early.
	 */
	private void renderProgress(GuiGraphicsExtractor graphics, int x, int y) {
		var d = this.menu.getMachineBlockEntity().getData();
		int progress = d.get(0);
		int maxP = Math.max(1, d.get(1));
		if (progress <= 0) {
			return;
		}
		int px = x + 76;
		int py = y + 33;
		int filledW = Mth.clamp(Mth.ceil((progress * 24) / (float) maxP), 0, 24);
		if (filledW <= 0) {
			return;
		}
		graphics.enableScissor(px, py, px + filledW, py + 18);
		graphics.blit(RenderPipelines.GUI_TEXTURED, PROGRESSION_FULL, px, py, 0.0f, 0.0f, 24, 18, 24, 18);
		graphics.disableScissor();
	}

	/**
	 * When the energy tooltip is shown nothing else is added; otherwise the slot and default
	 * tooltips come from the superclass.
	 */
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
		// When the pointer is in the energy bar area without that tooltip being shown, the
		// processor slot tooltip is suppressed.
		if (isMouseOverEnergyBarArea(mouseX, mouseY)) {
			suppressProcessorSlotTooltip();
		}
		super.extractTooltip(graphics, mouseX, mouseY);
	}
}
