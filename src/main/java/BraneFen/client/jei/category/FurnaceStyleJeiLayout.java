/*
 * Holds the shared pixel positions and sizes for furnace-style JEI pages, plus one helper that
 * places the animated arrow, so every category using it stays aligned.
 */
package BraneFen.client.jei.category;

import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;

/**
 * Fixed local layout for furnace-style JEI pages (input, output, animated arrow).
 */
public final class FurnaceStyleJeiLayout {
    public static final int WIDTH = 82;
    public static final int HEIGHT = 54;

    public static final int CRUSHER_WIDTH = 102;

    public static final int INPUT_X = 1;
    public static final int INPUT_Y = 1;
    public static final int OUTPUT_X = 61;
    public static final int OUTPUT_Y = 19;
    /**
     * The secondary output at x 82 fits inside CRUSHER_WIDTH (102), but not inside the base WIDTH
     * of 82.
     */
    public static final int SECONDARY_OUTPUT_X = 82;
    public static final int SECONDARY_OUTPUT_Y = 19;
    public static final int ARROW_X = 26;
    public static final int ARROW_Y = 17;

    private FurnaceStyleJeiLayout() {
    }

    public static void addSmeltingStyleAnimation(IRecipeExtrasBuilder builder, int arrowDurationTicks) {
        builder.addAnimatedRecipeArrow(arrowDurationTicks).setPosition(ARROW_X, ARROW_Y);
    }
}
