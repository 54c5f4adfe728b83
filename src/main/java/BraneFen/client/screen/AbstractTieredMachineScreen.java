/*
 * Adds optional I/O configuration and redstone side panels to container screens, plus shared
 * energy-bar hover helpers. On init the machine position is taken from one of several known menu
 * types, and panels are built only if the client block entity there is MachineIoConfigurable with
 * at least one channel. The panels receive suppliers for leftPos and topPos rather than values, so
 * they follow the GUI when it moves. They are cross-linked so opening one closes the other, and
 * the redstone panel hides while the I/O panel is visible. Clicks go to the panels before the
 * slots, and the panels draw on top after the superclass render. Processor slots get a 16x16 hit
 * area and no hover over the energy bar area, so a subclass's energy tooltip can show there.
 */
package BraneFen.client.screen;

import BraneFen.client.screen.io.MachineIoConfigPanel;
import BraneFen.client.screen.io.MachineRedstonePanel;
import BraneFen.machine.io.MachineIoConfigurable;
import BraneFen.world.menu.CoalSteamGeneratorMenu;
import BraneFen.world.menu.LaserDrillMenu;
import BraneFen.world.menu.LithographyMachineMenu;
import BraneFen.world.menu.ProcessorSlot;
import BraneFen.world.menu.TieredMachineMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Base for tiered machine GUIs.
 *
 * <p>The base handles the I/O + Redstone panel lifecycle (init / render / input).
 * Panels are constructed automatically when the menu's block entity implements
 * {@link MachineIoConfigurable} and has at least one I/O channel.
 */
public abstract class AbstractTieredMachineScreen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> {
    /**
     * Both panels are null when the machine has no I/O channels; every use checks for null.
     */
    @Nullable
    private MachineIoConfigPanel ioPanel;
    @Nullable
    private MachineRedstonePanel redstonePanel;

    protected AbstractTieredMachineScreen(M menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void init() {
        // init runs again on resize, so the panels are rebuilt each time and any open or closed
        // state they held is dropped.
        super.init();
        BlockPos machinePos = resolveMachinePos();
        if (machinePos != null && hasIoChannels(machinePos)) {
            this.ioPanel = new MachineIoConfigPanel(this, machinePos, () -> leftPos, () -> topPos, () -> imageHeight);
            this.redstonePanel = new MachineRedstonePanel(this, machinePos, () -> leftPos, () -> topPos);
            // Each opened callback closes the other panel, so at most one is open at a time.
            this.ioPanel.setOnOpened(() -> { if (redstonePanel != null) redstonePanel.close(); });
            this.redstonePanel.setOnOpened(() -> { if (ioPanel != null) ioPanel.close(); });
            // Evaluated lazily, so the redstone panel reappears as soon as the I/O panel is no
            // longer visible.
            this.redstonePanel.setHiddenWhen(() -> ioPanel != null && ioPanel.isPanelVisible());
        } else {
            this.ioPanel = null;
            this.redstonePanel = null;
        }
    }

    private boolean hasIoChannels(BlockPos pos) {
        // Without a client level there is no block entity to inspect, so no panels are created.
        if (minecraft == null || minecraft.level == null) {
            return false;
        }
        BlockEntity be = minecraft.level.getBlockEntity(pos);
        // A block entity that is not MachineIoConfigurable, or one with an empty channel list,
        // gets no panels.
        return be instanceof MachineIoConfigurable cfg && !cfg.ioChannels().isEmpty();
    }

    @Nullable
    private BlockPos resolveMachinePos() {
        // Menus are matched by type, one by one; any other menu type yields null and the screen
        // has no panels.
        if (this.menu instanceof TieredMachineMenu tiered) {
            return tiered.getMachineBlockEntity().getBlockPos();
        }
        if (this.menu instanceof CoalSteamGeneratorMenu coal) {
            return coal.getBlockEntity().getBlockPos();
        }
        if (this.menu instanceof LaserDrillMenu laser) {
            return laser.getBlockEntity().getBlockPos();
        }
        if (this.menu instanceof LithographyMachineMenu litho) {
            return litho.getBlockEntity().getBlockPos();
        }
        return null;
    }

    protected boolean isMouseOverEnergyBarArea(int mouseX, int mouseY) {
        // Fixed rectangle of 24x48 at offset (9, 18) from the GUI origin, half-open on the right
        // and bottom. Example: with leftPos 100, x from 109 through 132 counts as inside.
        int energyX = leftPos + 9;
        int energyY = topPos + 18;
        int energyW = 24;
        int energyH = 48;
        return mouseX >= energyX && mouseX < energyX + energyW
                && mouseY >= energyY && mouseY < energyY + energyH;
    }

    protected void suppressProcessorSlotTooltip() {
        if (this.hoveredSlot instanceof ProcessorSlot) {
            // Clearing hoveredSlot stops the superclass from drawing the processor slot's
            // highlight and item tooltip this frame.
            this.hoveredSlot = null;
        }
    }

    /**
     * Returns true only when the mouse is over the energy area and the caller's lines were queued,
     * so the caller can skip its own tooltip.
     */
    protected boolean showEnergyBarTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY, List<Component> lines) {
        if (!isMouseOverEnergyBarArea(mouseX, mouseY)) {
            return false;
        }
        suppressProcessorSlotTooltip();
        graphics.setComponentTooltipForNextFrame(this.font, lines, mouseX, mouseY);
        return true;
    }

    /**
     * Limits the processor slot's hit area to 16x16 and makes {@link #isHovering} return {@code false}
     * under the energy bar, letting {@link #showEnergyBarTooltip} render its tooltip.
     */
    @Override
    protected boolean isHovering(Slot slot, double mouseX, double mouseY) {
        if (slot instanceof ProcessorSlot) {
            // Mouse coordinates are truncated to int, so the bar area takes priority even when it
            // overlaps the slot.
            if (isMouseOverEnergyBarArea((int) mouseX, (int) mouseY)) {
                return false;
            }
            // A 16x16 box from the slot origin, relative to leftPos and topPos like any other
            // slot.
            return isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY);
        }
        return super.isHovering(slot, mouseX, mouseY);
    }

    /** Draws the I/O + redstone panels behind the GUI. */
    protected final void renderIoBehindGui(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (ioPanel != null) {
            ioPanel.renderBehindGui(graphics, mouseX, mouseY, partialTick);
        }
        if (redstonePanel != null) {
            redstonePanel.renderBehindGui(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Panels render after the superclass, so they are drawn over slots and labels.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (ioPanel != null) {
            ioPanel.render(graphics, mouseX, mouseY, partialTick);
        }
        if (redstonePanel != null) {
            redstonePanel.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean handledElsewhere) {
        // The redstone panel is offered the click first; a click either panel consumes never
        // reaches the slots.
        if (redstonePanel != null && redstonePanel.mouseClicked(event.x(), event.y(), event.button())) {
            return true;
        }
        if (ioPanel != null && ioPanel.mouseClicked(event.x(), event.y(), event.button())) {
            return true;
        }
        return super.mouseClicked(event, handledElsewhere);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Only the I/O panel handles release, drag and scroll; the redstone panel takes clicks
        // alone.
        if (ioPanel != null && ioPanel.mouseReleased(event.x(), event.y(), event.button())) {
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (ioPanel != null && ioPanel.mouseDragged(event.x(), event.y(), event.button(), dragX, dragY)) {
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (ioPanel != null && ioPanel.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
