package BraneFen.machine.io;

/** Per-face, per-channel automation mode for machine I/O. */
public enum MachineIoFaceMode {
    /** Any automation in/out allowed. */
    AUTO,
    /** Only accept insert / push into the machine from this face. */
    INPUT,
    /** Only allow extract / pull out of the machine from this face. */
    OUTPUT,
    /** Face closed for this channel. */
    NONE;

    /**
     * Tool cycle order is AUTO → INPUT → OUTPUT → NONE → AUTO. Saved data stores ordinals, so
     * reordering the constants changes loaded modes.
     */
    public MachineIoFaceMode next() {
        return switch (this) {
            case AUTO -> INPUT;
            case INPUT -> OUTPUT;
            case OUTPUT -> NONE;
            case NONE -> AUTO;
        };
    }

    public boolean allowsInsert() {
        return this == AUTO || this == INPUT;
    }

    public boolean allowsExtract() {
        return this == AUTO || this == OUTPUT;
    }

    public boolean isOpen() {
        return this != NONE;
    }

    public static MachineIoFaceMode fromOrdinal(int ordinal) {
        MachineIoFaceMode[] values = MachineIoFaceMode.values();
        // Out-of-range ordinals fall back to AUTO instead of throwing.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : AUTO;
    }
}
