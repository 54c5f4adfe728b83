/*
 * Draws the screen for a fluid tank. It shows a fixed background, a tube whose tinted fluid fill
 * rises from the bottom in proportion to the stored amount, and a three-line status column beside
 * the tube. The values come from the block entity's ContainerData, read as index 0 amount, 1
 * capacity, 2 member count and 3 a validity flag, plus the fluid stack it exposes for rendering.
 * extractRenderState layers the textures and calls renderFluidFill between the tube backdrop and
 * its frame. It then lets the superclass draw and writes the text last. extractTooltip shows the
 * fluid name and raw amounts only while the pointer is over the tube frame.
 */
package BraneFen.client.screen;

import BraneFen.client.renderer.FluidTankRendering;
import BraneFen.world.menu.FluidTankMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.neoforged.neoforge.fluids.FluidStack;

public class FluidTankScreen extends AbstractContainerScreen<FluidTankMenu> {
    private static final Identifier GUI_BACKGROUND =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/gui_background.png");
    private static final Identifier SIDE_BG =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/background.png");
    private static final Identifier WATER_SPRITE =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/coal_generator/water.png");
    private static final Identifier GLASSE =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/glasse.png");

    /**
     * Tube rectangle relative to the screen's top-left corner; the fill, its scissor, and the
     * frame, glass and hover offsets all derive from these values.
     */
    private static final int TUBE_X = 13;
    private static final int TUBE_Y = 21;
    private static final int TUBE_W = 16;
    private static final int TUBE_H = 32;

    /** Position of the status text column and its line spacing. */
    private static final int TEXT_LEFT = 40;
    private static final int TEXT_TOP = 20;
    private static final int LINE_H = 11;

    public FluidTankScreen(FluidTankMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Label positions are in image coordinates; the inventory label's x is centred in init.
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelY = 72;
    }

    @Override
    protected void init() {
        super.init();
        // Centres the inventory title: with a 176 px wide image and a 40 px wide title, x = (176 -
        // 40) / 2 = 68.
        this.inventoryLabelX = (this.imageWidth - this.font.width(this.playerInventoryTitle)) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.leftPos;
        int y = this.topPos;
        graphics.blit(RenderPipelines.GUI_TEXTURED, GUI_BACKGROUND, x, y, 0, 0, 176, 166, 176, 166);
        // Order matters here: backdrop, then fluid fill, then the frame sprite 4 px left and 3 px
        // up of the tube, then the glass, so the fill sits between the backdrop and the frame and
        // glass layers.
        graphics.blit(RenderPipelines.GUI_TEXTURED, SIDE_BG, x + TUBE_X, y + TUBE_Y, 0, 0, TUBE_W, TUBE_H, TUBE_W, TUBE_H);
        renderFluidFill(graphics, x + TUBE_X, y + TUBE_Y);
        graphics.blit(RenderPipelines.GUI_TEXTURED, WATER_SPRITE, x + TUBE_X - 4, y + TUBE_Y - 3, 0, 0, 24, 48, 24, 48);
        graphics.blit(RenderPipelines.GUI_TEXTURED, GLASSE, x + TUBE_X + 1, y + TUBE_Y + 2, 0, 0, 14, 31, 14, 31);
        // The superclass pass runs before the text, so the status lines are drawn on top of it.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        int tx = x + TEXT_LEFT;
        int ty = y + TEXT_TOP;
        int amount = d.get(0);
        int capacity = d.get(1);
        // Any nonzero value at index 3 counts as a valid tank.
        boolean valid = d.get(3) != 0;
        drawLine(
                graphics,
                tx,
                ty,
                Component.translatable("gui.electrical_power.fluid_tank.stored",
                        BatteryScreen.formatFe(amount),
                        BatteryScreen.formatFe(capacity)),
                0xFF_E0_E0E0
        );
        // An invalid tank shows the incomplete warning in red and the member count, and returns
        // before the fluid stack is read.
        if (!valid) {
            drawLine(graphics, tx, ty + LINE_H, Component.translatable("gui.electrical_power.fluid_tank.incomplete"), 0xFF_FF_5555);
            drawLine(
                    graphics,
                    tx,
                    ty + LINE_H * 2,
                    Component.translatable("gui.electrical_power.fluid_tank.members", d.get(2)),
                    0xFF_A0_A0A0
            );
            return;
        }
        FluidStack fluid =
                this.menu.getBlockEntity().getFluidForRender();
        // Line two names the fluid in light blue or shows the empty message in grey; line three
        // shows the member count from index 2 in either case.
        if (!fluid.isEmpty()) {
            drawLine(
                    graphics,
                    tx,
                    ty + LINE_H,
                    Component.translatable("gui.electrical_power.fluid_tank.fluid", fluid.getHoverName()),
                    0xFF_7E_C8FF
            );
            drawLine(
                    graphics,
                    tx,
                    ty + LINE_H * 2,
                    Component.translatable("gui.electrical_power.fluid_tank.members", d.get(2)),
                    0xFF_A0_A0A0
            );
        } else {
            drawLine(graphics, tx, ty + LINE_H, Component.translatable("gui.electrical_power.fluid_tank.empty"), 0xFF_A0_A0A0);
            drawLine(
                    graphics,
                    tx,
                    ty + LINE_H * 2,
                    Component.translatable("gui.electrical_power.fluid_tank.members", d.get(2)),
                    0xFF_A0_A0A0
            );
        }
    }

    /**
     * Draws the line without a shadow (last argument false) in the given ARGB colour.
     */
    private void drawLine(GuiGraphicsExtractor graphics, int x, int y, Component line, int color) {
        graphics.text(this.font, line, x, y, color, false);
    }

    /**
     * Draws the fluid's tinted still sprite over the tube, clipped to the filled height.
     */
    private void renderFluidFill(GuiGraphicsExtractor graphics, int tubeX, int tubeY) {
        Minecraft mc = Minecraft.getInstance();
        // The level is needed for the tint lookup below, so without one nothing is drawn.
        if (mc.level == null) {
            return;
        }
        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        // Skips the fill for an invalid tank, matching the text shown in extractRenderState.
        if (d.get(3) == 0) {
            return;
        }
        int amount = d.get(0);
        // Capacity is floored at 1, so a zero or negative value cannot divide by zero.
        int cap = Math.max(1, d.get(1));
        // Rounds up, so any positive amount shows at least 1 px: 1 of 1000 gives ceil(0.032) = 1,
        // 500 of 1000 gives 16, and anything above capacity clamps to 32.
        int filledPx = Mth.clamp(Mth.ceil((double) (amount * TUBE_H) / cap), 0, TUBE_H);
        if (filledPx <= 0) {
            return;
        }
        FluidStack fluid =
                this.menu.getBlockEntity().getFluidForRender();
        if (fluid.isEmpty()) {
            return;
        }
        TextureAtlasSprite sprite =
                FluidTankRendering.stillSprite(fluid);
        if (sprite == null) {
            return;
        }
        int tint = FluidTankRendering.tintColor(
                fluid, mc.level, this.menu.getBlockEntity().getBlockPos());
        int bottom = tubeY + TUBE_H;
        int clipTop = bottom - filledPx;
        // The sprite is drawn at full tube size and the scissor keeps only the bottom filledPx
        // rows, so the fluid rises from the bottom without squashing the texture; with 16 px
        // filled the clip spans tubeY + 16 to tubeY + 32.
        graphics.enableScissor(tubeX, clipTop, tubeX + TUBE_W, bottom);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, tubeX, tubeY, TUBE_W, TUBE_H, tint);
        // The scissor must be turned off again, or it would clip everything drawn after this call.
        graphics.disableScissor();
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // && binds tighter than ||, so the default tooltip is used when the pointer is on a slot
        // holding an item, or anywhere outside the 24 x 48 frame around the tube.
        if (this.hoveredSlot != null && this.hoveredSlot.hasItem()
                || !inside(mouseX, mouseY, this.leftPos + TUBE_X - 4, this.topPos + TUBE_Y - 3, 24, 48)) {
            super.extractTooltip(graphics, mouseX, mouseY);
            return;
        }
        ContainerData d = this.menu.getBlockEntity().getDataAccess();
        FluidStack fluid =
                this.menu.getBlockEntity().getFluidForRender();
        // The tooltip adds the fluid name only when a fluid is present, and shows indices 0 and 1
        // unformatted.
        if (!fluid.isEmpty()) {
            graphics.setComponentTooltipForNextFrame(this.font, List.of(
                    fluid.getHoverName(),
                    Component.translatable(
                            "gui.electrical_power.fluid_tank.storage_tooltip",
                            d.get(0),
                            d.get(1))
            ), mouseX, mouseY);
        } else {
            graphics.setComponentTooltipForNextFrame(this.font, List.of(
                    Component.translatable(
                            "gui.electrical_power.fluid_tank.storage_tooltip",
                            d.get(0),
                            d.get(1))
            ), mouseX, mouseY);
        }
    }

    /**
     * Half-open test: the left and top edges are inside, while the right and bottom edges (rx +
     * rw, ry + rh) are not.
     */
    private static boolean inside(int mx, int my, int rx, int ry, int rw, int rh) {
        return mx >= rx && mx < rx + rw && my >= ry && my < ry + rh;
    }
}
