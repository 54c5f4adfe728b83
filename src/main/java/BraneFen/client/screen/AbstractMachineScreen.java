/*
 * Draws a machine container screen in three layers: a background texture, then an energy bar and a
 * progress bar, then the superclass's slots and labels. Bar values come from the menu's machine
 * block entity data: index 3 is stored energy, 5 capacity, 4 usage, 0 progress and 1 maximum
 * progress. A MachineGuiLayout supplies every bar rectangle and label position, so subclasses
 * differ only in layout and optionally background. Hovering the energy bar shows stored/capacity
 * and usage lines unless an item slot is hovered.
 */
package BraneFen.client.screen;

import BraneFen.client.gui.MachineGuiLayout;
import BraneFen.world.menu.TieredMachineMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public abstract class AbstractMachineScreen<T extends TieredMachineMenu> extends AbstractContainerScreen<T> {
    /**
     * Texture used by the four-argument constructor when a subclass does not supply its own
     * background.
     */
    private static final Identifier DEFAULT_BACKGROUND = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/widget/tiered_machine.png");

    private final Identifier background;
    private final MachineGuiLayout layout;

    /**
     * Label positions are copied into the inherited fields so the superclass's label drawing uses
     * the layout's coordinates.
     */
    protected AbstractMachineScreen(T menu, Inventory playerInventory, Component title,
                                    Identifier background, MachineGuiLayout layout) {
        super(menu, playerInventory, title);
        this.background = background;
        this.layout = layout;
        this.titleLabelX = layout.titleLabelX();
        this.titleLabelY = layout.titleLabelY();
        this.inventoryLabelX = layout.inventoryLabelX();
        this.inventoryLabelY = layout.inventoryLabelY();
    }

    protected AbstractMachineScreen(T menu, Inventory playerInventory, Component title, MachineGuiLayout layout) {
        this(menu, playerInventory, title, DEFAULT_BACKGROUND, layout);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Source size and texture size both equal the image size, so the whole texture maps 1:1
        // onto the GUI rectangle.
        graphics.blit(RenderPipelines.GUI_TEXTURED, background,
                leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, imageWidth, imageHeight);
        // Overlays go after the background but before the superclass render, so slots, items and
        // labels paint over the bars.
        this.renderMachineOverlays(graphics);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    protected void renderMachineOverlays(GuiGraphicsExtractor graphics) {
        var machine = this.menu.getMachineBlockEntity();
        var data = machine.getData();

        int energy = data.get(3);
        // Clamped to at least 1 so a zero capacity cannot divide by zero; the bar then simply
        // shows whatever energy is stored.
        int maxEnergy = Math.max(1, data.get(5));
        int barX = leftPos + layout.energyBarX();
        int barY = topPos + layout.energyBarY();
        graphics.fill(barX, barY, barX + layout.energyBarW(), barY + layout.energyBarH(), 0xFF2A2A2A);
        // Two pixels are taken off the height for the 1px inset at top and bottom; the float cast
        // avoids integer division. Example: height 50 and 500 of 1000 energy give 48 * 0.5 = 24
        // pixels.
        int fillHeight = (int) ((layout.energyBarH() - 2) * ((float) energy / (float) maxEnergy));
        // fill is inset by 1px inside the bar background
        int fillBottom = barY + layout.energyBarH() - 1;
        // The fill grows upward from the inset bottom edge.
        int fillTop    = fillBottom - fillHeight;
        graphics.fill(barX + 1, fillTop, barX + layout.energyBarW() - 1, fillBottom, 0xFFC8E850);

        int progress = data.get(0);
        int maxProgress = Math.max(1, data.get(1));
        // Multiplying before dividing keeps integer precision. Example: width 24 and progress 30
        // of 200 give 720 / 200 = 3 pixels.
        int progW = (layout.progressBarW() * progress) / maxProgress;
        int px = leftPos + layout.progressBarX();
        int py = topPos  + layout.progressBarY();
        graphics.fill(px, py, px + layout.progressBarW(), py + layout.progressBarH(), 0xFF2A2A2A);
        graphics.fill(px, py, px + progW, py + layout.progressBarH(), 0xFFE8A033);
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // A hovered item keeps its normal tooltip, and anywhere off the energy bar falls back to
        // default behaviour.
        if ((this.hoveredSlot != null && this.hoveredSlot.hasItem()) || !this.isHoveringEnergyBar(mouseX, mouseY)) {
            super.extractTooltip(graphics, mouseX, mouseY);
            return;
        }

        var data = this.menu.getMachineBlockEntity().getData();
        int energyStored = data.get(3);
        int energyCapacity = data.get(5);
        int energyUsage = data.get(4);

        Component storedText = Component.translatable("gui.electrical_power.energy_storage",
                Integer.toString(energyStored), Integer.toString(energyCapacity));
        Component usageText = Component.translatable("gui.electrical_power.energy_usage", Integer.toString(energyUsage));

        // Shows two lines: stored over capacity, then usage.
        graphics.setComponentTooltipForNextFrame(this.font, List.of(storedText, usageText), mouseX, mouseY);
    }

    /**
     * The layout offsets are passed unshifted because the inherited isHovering measures the
     * rectangle relative to leftPos and topPos.
     */
    protected boolean isHoveringEnergyBar(int mouseX, int mouseY) {
        return this.isHovering(layout.energyBarX(), layout.energyBarY(),
                layout.energyBarW(), layout.energyBarH(), mouseX, mouseY);
    }

}
