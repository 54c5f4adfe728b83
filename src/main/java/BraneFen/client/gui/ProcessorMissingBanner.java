/*
 * Draws a red, scaled-down warning in a machine screen when the menu's processor slot holds no
 * stack that `ProcessorTier.isProcessorStack` accepts. Each of the two public entry points works
 * out an anchor point and hands off to `renderAt`, which checks the slot and draws. The first
 * anchor sits above the inventory label and puts the message on one line. The dual-input anchor
 * sits at a fixed offset right of center and keeps the translated message's line breaks. Callers
 * pass the screen position on each call, and nothing is stored between calls.
 */
package BraneFen.client.gui;

import BraneFen.machine.ProcessorTier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.joml.Matrix3x2fStack;

/** Warning above the inventory label when the processor slot holds no processor. */
public final class ProcessorMissingBanner {
    public static final int WARNING_COLOR = 0xFFFF3B30;
    /**
     * Scaling is applied after translating to the anchor, so the text shrinks toward the anchor
     * point rather than toward the GUI origin.
     */
    private static final float TEXT_SCALE = 0.85f;

    /** Text Y for dual-input layouts, relative to the GUI top. */
    public static final int DUAL_INPUT_TEXT_Y = 59;
    /** Shift right of GUI center for dual-input layouts. */
    public static final int DUAL_INPUT_TEXT_X_OFFSET = 25;

    private ProcessorMissingBanner() {
    }

    public static void renderIfNeeded(
            GuiGraphicsExtractor graphics,
            Font font,
            AbstractContainerMenu menu,
            int processorMenuSlotIndex,
            int leftPos,
            int topPos,
            int imageWidth,
            int inventoryLabelY) {
        int centerX = leftPos + imageWidth / 2;
        // Puts the text one line height plus 2 px above the inventory label; e.g. topPos 100,
        // label Y 72 and lineHeight 9 give 100 + 72 - 9 - 2 = 161.
        int textY = topPos + inventoryLabelY - font.lineHeight - 2;
        renderAt(graphics, font, menu, processorMenuSlotIndex, centerX, textY, false);
    }

    /** Dual-input layout: the message may span several lines. */
    public static void renderIfNeededDualInput(
            GuiGraphicsExtractor graphics,
            Font font,
            AbstractContainerMenu menu,
            int processorMenuSlotIndex,
            int leftPos,
            int topPos,
            int imageWidth) {
        int centerX = leftPos + imageWidth / 2 + DUAL_INPUT_TEXT_X_OFFSET;
        int textY = topPos + DUAL_INPUT_TEXT_Y;
        renderAt(graphics, font, menu, processorMenuSlotIndex, centerX, textY, true);
    }

    private static void renderAt(
            GuiGraphicsExtractor graphics,
            Font font,
            AbstractContainerMenu menu,
            int processorMenuSlotIndex,
            int centerX,
            int textY,
            boolean dualLines) {
        // An index outside the menu's slot list, such as -1, draws nothing and returns before
        // `getSlot` is ever called with it.
        if (processorMenuSlotIndex < 0 || processorMenuSlotIndex >= menu.slots.size()) {
            return;
        }

        if (ProcessorTier.isProcessorStack(menu.getSlot(processorMenuSlotIndex).getItem())) {
            return;
        }

        Component msg = Component.translatable("gui.electrical_power.processor_required");
        String raw = msg.getString();
        String[] lines;
        if (dualLines) {
            // A limit of -1 keeps trailing empty strings, so a trailing line break still counts as
            // a line when the block is centered.
            lines = raw.split("\n", -1);
        } else {
            // Single-line mode turns every line break into a space, so the whole message stays on
            // one row.
            lines = new String[] {raw.replace('\n', ' ')};
        }

        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        try {
            pose.translate(centerX, textY);
            pose.scale(TEXT_SCALE, TEXT_SCALE);
            int lineH = font.lineHeight;
            // Centers the block of lines on the anchor in scaled space; e.g. 3 lines with lineH 9
            // give startY -(9*2)/2 = -9, so lines are drawn at -9, 0 and 9. Integer division
            // rounds an odd offset toward zero.
            int startY = dualLines && lines.length > 1 ? -(lineH * (lines.length - 1)) / 2 : 0;
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].isEmpty() ? " " : lines[i];
                // X is 0 because the pose is already translated to the center, and `centeredText`
                // centers on that point.
                graphics.centeredText(
                        font,
                        Component.literal(line),
                        0,
                        startY + i * lineH,
                        WARNING_COLOR);
            }
        } finally {
            // Popping in `finally` keeps the pose stack balanced even if drawing throws partway
            // through.
            pose.popMatrix();
        }
    }
}
