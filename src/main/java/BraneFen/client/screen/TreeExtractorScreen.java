/*
 * Builds the tree extractor's screen. It shows an energy gauge on the left, a fluid tube on the
 * right filled with the vanilla still-water sprite tinted by fluid type, and a slot frame,
 * alongside a MachineIoConfigPanel and a MachineRedstonePanel. init creates both panels with
 * suppliers for the screen position. It links them so that opening one closes the other and the
 * redstone panel is hidden while the IO panel is visible. Each frame calls renderBehindGui on the
 * panels before the background, layers the screen's own textures, runs the superclass, and then
 * calls render on the panels. Mouse events reach the panels before the default container handling.
 * Energy and fluid values come from two separate ContainerData objects on the menu's tree
 * extractor.
 */
package BraneFen.client.screen;

import BraneFen.client.screen.io.MachineIoConfigPanel;
import BraneFen.client.screen.io.MachineRedstonePanel;
import BraneFen.world.menu.TreeExtractorMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;

import org.jetbrains.annotations.Nullable;

public class TreeExtractorScreen extends AbstractContainerScreen<TreeExtractorMenu> {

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

    /**
     * The fluid fill reuses the vanilla still-water sprite from the block atlas, colored per fluid
     * by fluidTint.
     */
    private static final SpriteId WATER_STILL_ATLAS =
            new SpriteId(TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("block/water_still"));

    /**
     * This tint is used for type 1 and for any unrecognized type id.
     */
    private static final int RUBBER_TUBE_TINT = 0xFFF5_F5F5;

    private static final int ENERGY_FILL_INSET = 2;
    private static final int ENERGY_INNER_W = 18;
    private static final int ENERGY_INNER_H = 42;
    private static final int ENERGY_BAR_TEX_W = 16;
    private static final int ENERGY_BAR_TEX_H = 32;
    /**
     * The tube interior is 16x32, the same size and position as the second SIDE_BG drawn at (147,
     * 21).
     */
    private static final int TUBE_W = 16;
    private static final int TUBE_H = 32;

    /**
     * Both panels stay null until init runs, so every use checks for null first.
     */
    @Nullable
    private MachineIoConfigPanel ioPanel;
    @Nullable
    private MachineRedstonePanel redstonePanel;

    public TreeExtractorScreen(TreeExtractorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelY = 72;
    }

    @Override
    protected void init() {
        super.init();
        this.inventoryLabelX = (this.imageWidth - this.font.width(this.playerInventoryTitle)) / 2;
        BlockPos pos = this.menu.getTreeExtractor().getBlockPos();
        // The panels get suppliers rather than numbers, so they read the current leftPos, topPos
        // and imageHeight each time instead of a copy taken now.
        this.ioPanel = new MachineIoConfigPanel(this, pos, () -> this.leftPos, () -> this.topPos, () -> this.imageHeight);
        this.redstonePanel = new MachineRedstonePanel(this, pos, () -> this.leftPos, () -> this.topPos);
        // Opening the IO panel closes the redstone panel, and the callback below does the reverse.
        this.ioPanel.setOnOpened(() -> {
            if (this.redstonePanel != null) {
                this.redstonePanel.close();
            }
        });
        this.redstonePanel.setOnOpened(() -> {
            if (this.ioPanel != null) {
                this.ioPanel.close();
            }
        });
        // The redstone panel is also hidden while the IO panel reports itself visible.
        this.redstonePanel.setHiddenWhen(() -> this.ioPanel != null && this.ioPanel.isPanelVisible());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Anything drawn by renderBehindGui ends up underneath the GUI background drawn next.
        if (this.ioPanel != null) {
            this.ioPanel.renderBehindGui(graphics, mouseX, mouseY, partialTick);
        }
        if (this.redstonePanel != null) {
            this.redstonePanel.renderBehindGui(graphics, mouseX, mouseY, partialTick);
        }
        int x = this.leftPos;
        int y = this.topPos;

        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                GUI_BACKGROUND,
                x,
                y,
                0f,
                0f,
                176,
                166,
                176,
                166
        );

        graphics.blit(RenderPipelines.GUI_TEXTURED, SIDE_BG, x + 13, y + 21, 0f, 0f, 16, 32, 16, 32);
        graphics.blit(RenderPipelines.GUI_TEXTURED, SIDE_BG, x + 147, y + 21, 0f, 0f, 16, 32, 16, 32);

        // The tube and energy fills go before the water and energy frames and the glass, so those
        // overlay the fill edges.
        renderFluidTubeFilled(graphics, x + 147, y + 21);
        renderEnergyFill(graphics, x, y);

        graphics.blit(RenderPipelines.GUI_TEXTURED, ENERGY_SPRITE, x + 9, y + 18, 0f, 0f, 24, 48, 24, 48);
        graphics.blit(RenderPipelines.GUI_TEXTURED, WATER_SPRITE, x + 143, y + 18, 0f, 0f, 24, 48, 24, 48);

        graphics.blit(RenderPipelines.GUI_TEXTURED, GLASSE, x + 14, y + 23, 0f, 0f, 14, 31, 14, 31);
        graphics.blit(RenderPipelines.GUI_TEXTURED, GLASSE, x + 148, y + 23, 0f, 0f, 14, 31, 14, 31);

        // The 24x24 slot frame is offset 4 px up and left of (79, 32), which places it at (75,
        // 28).
        graphics.blit(RenderPipelines.GUI_TEXTURED, SLOT_TEX, x + 79 - 4, y + 32 - 4, 0f, 0f, 24, 24, 24, 24);

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The panels render after the superclass so they appear over slots and labels.
        if (this.ioPanel != null) {
            this.ioPanel.render(graphics, mouseX, mouseY, partialTick);
        }
        if (this.redstonePanel != null) {
            this.redstonePanel.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean handledElsewhere) {
        // The redstone panel gets clicks first, then the IO panel. A true result from either
        // consumes the click before the container sees it.
        if (this.redstonePanel != null && this.redstonePanel.mouseClicked(event.x(), event.y(), event.button())) {
            return true;
        }
        if (this.ioPanel != null && this.ioPanel.mouseClicked(event.x(), event.y(), event.button())) {
            return true;
        }
        return super.mouseClicked(event, handledElsewhere);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Only the IO panel receives releases, drags and scrolls; the redstone panel is offered
        // clicks only.
        if (this.ioPanel != null && this.ioPanel.mouseReleased(event.x(), event.y(), event.button())) {
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (this.ioPanel != null && this.ioPanel.mouseDragged(event.x(), event.y(), event.button(), dragX, dragY)) {
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.ioPanel != null && this.ioPanel.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Nullable
    private Component fluidNameComponent() {
        // Type id 1 names rubber and 2 names resin. Any other id, including 0, yields null, which
        // suppresses the fluid tooltip.
        return switch (fluidTypeId()) {
            case 1 -> Component.translatable("fluid_type.electrical_power.rubber");
            case 2 -> Component.translatable("fluid_type.electrical_power.resin");
            default -> null;
        };
    }

    private int fluidTypeId() {
        // Index 2 of the fluid display data holds the type id read by both fluidNameComponent and
        // fluidTint.
        return this.menu.getTreeExtractor().getFluidDisplayData().get(2);
    }

    private void renderFluidTubeFilled(GuiGraphicsExtractor graphics, int tubeX, int tubeY) {
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level, the tube fill is skipped.
        if (mc.level == null) {
            return;
        }
        ContainerData fd = this.menu.getTreeExtractor().getFluidDisplayData();
        int amount = fd.get(0);
        int cap = Math.max(1, fd.get(1));
        // Maps the fluid amount to 0..32 px, rounding up: 250 of 1000 gives 8 px, and 1 of 1000
        // still gives 1 px.
        int filledPx = Mth.clamp(Mth.ceil(amount * TUBE_H / (float) cap), 0, TUBE_H);
        if (filledPx <= 0) {
            return;
        }
        int tint = fluidTint();
        // The sprite is looked up from the block atlas through the atlas manager on every frame.
        TextureAtlasSprite sprite = mc.getAtlasManager().get(WATER_STILL_ATLAS);
        int bottom = tubeY + TUBE_H;
        int clipTop = bottom - filledPx;
        // Clips a full-height sprite blit to its lowest filledPx rows so the liquid rises from the
        // bottom of the tube. The scissor is disabled right after so later draws are unaffected.
        graphics.enableScissor(tubeX, clipTop, tubeX + TUBE_W, bottom);
        graphics.blitSprite(
                RenderPipelines.GUI_TEXTURED,
                sprite,
                tubeX,
                tubeY,
                TUBE_W,
                TUBE_H,
                tint
        );
        graphics.disableScissor();
    }

    private int fluidTint() {
        return switch (fluidTypeId()) {
            case 1 -> RUBBER_TUBE_TINT;
            // Type 2 gets its own tint; every other id falls back to RUBBER_TUBE_TINT.
            case 2 -> 0xFFFF_F5C8;
            default -> RUBBER_TUBE_TINT;
        };
    }

    private void renderEnergyFill(GuiGraphicsExtractor graphics, int x, int y) {
        // Energy values come from getData, not getFluidDisplayData: index 2 is the amount, 4 the
        // capacity, and 3 the usage shown in the tooltip.
        ContainerData d = this.menu.getTreeExtractor().getData();
        int amount = d.get(2);
        int cap = Math.max(1, d.get(4));
        // Uses the same rounding-up scale as the tube but onto 42 px: 500 of 1000 gives 21 px, and
        // amounts above capacity stay at 42.
        int filledPx = Mth.clamp(Mth.ceil(amount * ENERGY_INNER_H / (float) cap), 0, ENERGY_INNER_H);
        if (filledPx <= 0) {
            return;
        }
        // The fill area starts at (x+12, y+21), one pixel past the frame at (9, 18) plus the 2 px
        // inset.
        int px = x + 10 + ENERGY_FILL_INSET;
        int py = y + 19 + ENERGY_FILL_INSET;
        int bottom = py + ENERGY_INNER_H;
        int clipTop = bottom - filledPx;
        // The scissor reveals only the bottom filledPx rows; disabling it afterwards keeps the
        // frames drawn next from being clipped.
        graphics.enableScissor(px, clipTop, px + ENERGY_INNER_W, bottom);
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                ENERGY_BAR_FILL,
                px,
                py,
                0f,
                0f,
                ENERGY_INNER_W,
                ENERGY_INNER_H,
                ENERGY_BAR_TEX_W,
                ENERGY_BAR_TEX_H,
                ENERGY_BAR_TEX_W,
                ENERGY_BAR_TEX_H
        );
        graphics.disableScissor();
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (this.hoveredSlot != null && this.hoveredSlot.hasItem()) {
            super.extractTooltip(graphics, mouseX, mouseY);
            return;
        }
        // The energy hit box matches ENERGY_SPRITE at (9, 18), 24x48. Its tooltip has a storage
        // line followed by a usage line.
        if (inside(mouseX, mouseY, this.leftPos + 9, this.topPos + 18, 24, 48)) {
            ContainerData d = this.menu.getTreeExtractor().getData();
            graphics.setComponentTooltipForNextFrame(
                    this.font,
                    List.of(
                            Component.translatable(
                                    "gui.electrical_power.energy_storage",
                                    Integer.toString(d.get(2)),
                                    Integer.toString(d.get(4))),
                            Component.translatable(
                                    "gui.electrical_power.energy_usage", Integer.toString(d.get(3)))),
                    mouseX,
                    mouseY
            );
            return;
        }
        // The fluid hit box matches WATER_SPRITE at (143, 18), 24x48.
        if (inside(mouseX, mouseY, this.leftPos + 143, this.topPos + 18, 24, 48)) {
            ContainerData fd = this.menu.getTreeExtractor().getFluidDisplayData();
            Component name = fluidNameComponent();
            // For an unrecognized fluid type, no tooltip is set here, and the return below also
            // keeps the default tooltip from running.
            if (name != null) {
                graphics.setComponentTooltipForNextFrame(
                        this.font,
                        List.of(
                                name,
                                Component.translatable(
                                        "gui.electrical_power.tree_extractor.fluid", fd.get(0), fd.get(1))),
                        mouseX,
                        mouseY
                );
            }
            return;
        }
        super.extractTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Half-open rectangle test shared by both gauges: mx = rx + rw or my = ry + rh counts as
     * outside.
     */
    private static boolean inside(int mx, int my, int rx, int ry, int rw, int rh) {
        return mx >= rx && mx < rx + rw && my >= ry && my < ry + rh;
    }
}
