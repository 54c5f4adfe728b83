/*
 * Pixel positions for the cable extruder's input and output slots, read by CableExtruderMenu when
 * it places those two slots.
 */
package BraneFen.world.menu;

public final class CableExtruderGuiLayout {
    public static final int INPUT_SLOT_X = 53;
    public static final int INPUT_SLOT_Y = 32;
    public static final int OUTPUT_SLOT_X = 105;
    public static final int OUTPUT_SLOT_Y = 32;

    private CableExtruderGuiLayout() {
    }
}
