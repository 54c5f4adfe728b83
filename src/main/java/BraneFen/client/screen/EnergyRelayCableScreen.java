package BraneFen.client.screen;

import BraneFen.network.EnergyRelayActionPayload;
import BraneFen.world.blockentity.EnergyRelayCableBlockEntity;
import BraneFen.world.menu.EnergyRelayCableMenu;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Energy meter GUI: current flow and lifetime total from the menu's data slots, a name field, and
 * buttons for the IN/OUT measuring side and for resetting the total. Every action goes to the
 * server as an {@link EnergyRelayActionPayload}.
 */
public class EnergyRelayCableScreen extends AbstractContainerScreen<EnergyRelayCableMenu> {

    /** Same limit as the block entity, which cuts longer names after trimming. */
    private static final int MAX_NAME_LENGTH = 48;

    private static final int KEY_ESCAPE = 256;
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_ENTER = 257;
    private static final int KEY_KP_ENTER = 335;

    private static final int PANEL_COLOR = 0xFFC6C6C6;
    private static final int SLOT_COLOR = 0xFF8B8B8B;
    private static final int TEXT_COLOR = 0xFF404040;
    private static final int COLOR_IN = 0xFF2E9E2E;
    private static final int COLOR_OUT = 0xFFB03030;

    /** Name field, in GUI-local coordinates. */
    private static final int FIELD_X = 8;
    private static final int FIELD_Y = 48;
    private static final int FIELD_W = 112;
    private static final int FIELD_H = 14;

    private static final int BUTTON_X = 124;
    private static final int BUTTON_W = 44;
    private static final int BUTTON_H = 12;

    private final StringBuilder name = new StringBuilder();
    private boolean nameFocused;

    public EnergyRelayCableScreen(EnergyRelayCableMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelY = 72;
        // Starts from the synced name; an empty name means the block's own name is shown.
        this.name.append(menu.getBlockEntity().getCustomName());
    }

    @Override
    protected void init() {
        super.init();
        this.inventoryLabelX = (this.imageWidth - this.font.width(this.playerInventoryTitle)) / 2;
        int x = this.leftPos + BUTTON_X;
        this.addRenderableWidget(new LabelButton(x, this.topPos + 17, BUTTON_W, BUTTON_H,
                () -> Component.literal(measuresInput() ? "IN" : "OUT"),
                "gui.electrical_power.energy_meter.mode",
                b -> send(EnergyRelayActionPayload.ACTION_TOGGLE_MODE)));
        this.addRenderableWidget(new LabelButton(x, this.topPos + 31, BUTTON_W, BUTTON_H,
                () -> Component.translatable("gui.electrical_power.energy_meter.reset"),
                "gui.electrical_power.energy_meter.reset.tooltip",
                b -> send(EnergyRelayActionPayload.ACTION_RESET)));
        this.addRenderableWidget(new LabelButton(x, this.topPos + FIELD_Y + 1, BUTTON_W, BUTTON_H,
                () -> Component.translatable("gui.electrical_power.energy_meter.rename"),
                "gui.electrical_power.energy_meter.rename.tooltip",
                b -> rename()));
    }

    private ContainerData data() {
        return this.menu.getBlockEntity().getDataAccess();
    }

    /** Data slot 1 is 0 when the meter measures input and 1 when it measures output. */
    private boolean measuresInput() {
        return data().get(1) == 0;
    }

    private long totalTransferred() {
        ContainerData d = data();
        // Slot 2 is the low word, masked so its top bit does not sign-extend; slot 3 the high word.
        return ((long) d.get(3) << 32) | (d.get(2) & 0xFFFFFFFFL);
    }

    private void rename() {
        nameFocused = false;
        send(EnergyRelayActionPayload.ACTION_RENAME);
    }

    /** The current field text goes with every action; the server reads it only for a rename. */
    private void send(int action) {
        EnergyRelayCableBlockEntity meter = this.menu.getBlockEntity();
        ClientPacketDistributor.sendToServer(new EnergyRelayActionPayload(meter.getBlockPos(), action, name.toString().trim()));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.leftPos;
        int y = this.topPos;
        graphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, PANEL_COLOR);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlotBack(graphics, x + 8 + column * 18, y + 84 + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawSlotBack(graphics, x + 8 + column * 18, y + 142);
        }

        boolean input = measuresInput();
        graphics.text(this.font, Component.translatable("gui.electrical_power.energy_meter.flow",
                BatteryScreen.formatFe(data().get(0))), x + 8, y + 19, input ? COLOR_IN : COLOR_OUT, false);
        graphics.text(this.font, Component.translatable("gui.electrical_power.energy_meter.total",
                BatteryScreen.formatFe(totalTransferred())), x + 8, y + 33, TEXT_COLOR, false);

        // The field border turns white while it has focus.
        graphics.fill(x + FIELD_X - 1, y + FIELD_Y - 1, x + FIELD_X + FIELD_W + 1, y + FIELD_Y + FIELD_H + 1,
                nameFocused ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + FIELD_X, y + FIELD_Y, x + FIELD_X + FIELD_W, y + FIELD_Y + FIELD_H, 0xFF000000);
        graphics.enableScissor(x + FIELD_X, y + FIELD_Y, x + FIELD_X + FIELD_W, y + FIELD_Y + FIELD_H);
        if (name.isEmpty() && !nameFocused) {
            graphics.text(this.font, Component.translatable("gui.electrical_power.energy_meter.name_hint"),
                    x + FIELD_X + 3, y + FIELD_Y + 3, 0xFF707070, false);
        } else {
            String shown = nameFocused ? name + "_" : name.toString();
            // A long name keeps its end in view, like a text field scrolled to the cursor.
            while (shown.length() > 1 && this.font.width(shown) > FIELD_W - 6) {
                shown = shown.substring(1);
            }
            graphics.text(this.font, shown, x + FIELD_X + 3, y + FIELD_Y + 3, 0xFFE0E0E0, false);
        }
        graphics.disableScissor();
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private static void drawSlotBack(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x - 1, y - 1, x + 17, y + 17, SLOT_COLOR);
    }

    /** A click in the field gives it focus; a click anywhere else takes it away. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x() - this.leftPos;
        double my = event.y() - this.topPos;
        boolean inField = mx >= FIELD_X && mx < FIELD_X + FIELD_W && my >= FIELD_Y && my < FIELD_Y + FIELD_H;
        nameFocused = inField;
        if (inField) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!nameFocused) {
            return super.charTyped(event);
        }
        int codepoint = event.codepoint();
        // Control characters are ignored; the length counts UTF-16 units, as the server's cut does.
        if (codepoint >= 32 && codepoint != 127 && name.length() + Character.charCount(codepoint) <= MAX_NAME_LENGTH) {
            name.appendCodePoint(codepoint);
        }
        return true;
    }

    /**
     * While the field has focus it takes every key except escape, so typing the inventory key
     * does not close the screen. Enter applies the name.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (nameFocused && event.key() != KEY_ESCAPE) {
            if (event.key() == KEY_BACKSPACE && !name.isEmpty()) {
                name.setLength(name.offsetByCodePoints(name.length(), -1));
            } else if (event.key() == KEY_ENTER || event.key() == KEY_KP_ENTER) {
                rename();
            }
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Button whose label is read each frame, so the IN/OUT state follows the synced data.
     */
    private static final class LabelButton extends Button {
        private final Supplier<Component> label;

        LabelButton(int x, int y, int width, int height, Supplier<Component> label, String tooltipKey, OnPress onPress) {
            super(x, y, width, height, Component.empty(), onPress, DEFAULT_NARRATION);
            this.label = label;
            this.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            boolean hover = this.isMouseOver(mouseX, mouseY);
            graphics.fill(this.getX(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(),
                    hover ? 0xFF7F7F9F : 0xFF5F5F5F);
            graphics.centeredText(Minecraft.getInstance().font, label.get(),
                    this.getX() + this.getWidth() / 2, this.getY() + (this.getHeight() - 8) / 2, 0xFFFFFFFF);
        }
    }
}
