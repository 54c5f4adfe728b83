package BraneFen.client.gui;

/**
 * Bar and label placement for machine GUIs.
 */
public record MachineGuiLayout(
        int energyBarX,
        int energyBarY,
        int energyBarW,
        int energyBarH,
        int progressBarX,
        int progressBarY,
        int progressBarW,
        int progressBarH,
        int titleLabelX,
        int titleLabelY,
        int inventoryLabelX,
        int inventoryLabelY) {
    /** Default layout for tiered machines. */
    public static MachineGuiLayout tieredMachineDefaults() {
        // Arguments follow component order: energy bar X, Y, width, height; progress bar X, Y,
        // width, height; then title X, Y and inventory label X, Y.
        return new MachineGuiLayout(8, 16, 8, 52, 59, 45, 54, 4, 8, 6, 8, 72);
    }

    /** Electric furnace layout (energy bar at X=8, progress bar at X=80). */
    public static MachineGuiLayout electricFurnace() {
        return new MachineGuiLayout(8, 16, 18, 54, 80, 35, 30, 6, 8, 6, 8, 72);
    }
}
