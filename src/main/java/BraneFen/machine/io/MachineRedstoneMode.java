package BraneFen.machine.io;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/** Redstone control of a machine: whether a redstone signal gates its work. */
public enum MachineRedstoneMode {
    /** Works whatever the signal. */
    IGNORED,
    /** Works only while powered. */
    HIGH,
    /** Works only while unpowered. */
    LOW;

    public boolean allows(boolean hasSignal) {
        return switch (this) {
            case IGNORED -> true;
            case HIGH -> hasSignal;
            case LOW -> !hasSignal;
        };
    }

    /**
     * Saved data and payloads carry ordinals, so reordering the constants changes loaded modes.
     */
    public static MachineRedstoneMode fromOrdinal(int ordinal) {
        MachineRedstoneMode[] values = MachineRedstoneMode.values();
        // Out-of-range ordinals fall back to IGNORED instead of throwing.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : IGNORED;
    }

    public Component label() {
        return Component.translatable("gui.electrical_power.redstone." + name().toLowerCase(Locale.ROOT));
    }
}
