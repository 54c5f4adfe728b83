package BraneFen.world.menu;

/**
 * Pixel positions for the lithography machine screen: input slots, output slot and progress bar.
 */
public final class LithographyMachineGuiLayout {
    public static final int INPUT_A_SLOT_X = 53;
    public static final int INPUT_B_SLOT_X = 53;

    public static final int INPUT_A_SLOT_Y = 21;
    public static final int INPUT_B_SLOT_Y = 47;

    public static final int OUTPUT_SLOT_X = 105;
    public static final int OUTPUT_SLOT_Y = 34;

    /**
     * Top-left corner and size of the progress bar.
     */
    public static final int PROGRESS_BAR_X = 76;
    public static final int PROGRESS_BAR_Y = 33;
    public static final int PROGRESS_BAR_W = 24;
    public static final int PROGRESS_BAR_H = 18;

    private LithographyMachineGuiLayout() {
    }
}
