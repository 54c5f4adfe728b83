package BraneFen.world.wind;

public enum WindTier {
    BASIC(256, 18),

    ADVANCED(1024, 20),

    EXTREME(4096, 23);

    private final int generationPerTick;
    private final int bladeLengthBlocks;

    WindTier(int generationPerTick, int bladeLengthBlocks) {
        this.generationPerTick = generationPerTick;
        this.bladeLengthBlocks = bladeLengthBlocks;
    }

    public int generationPerTick() {
        return this.generationPerTick;
    }

    /** Full blade tip length in blocks (rotor radius). */
    public int bladeLengthBlocks() {
        return this.bladeLengthBlocks;
    }

    /** Peak output per tick (max altitude × open exposure × best local biome). */
    public int maxGenerationPerTick() {
        // These match the 1.5 cap of altitudeWindStrength and the 1.35 mountain factor in
        // WindSimulator, so change them together.
        double altitudeMax = 1.5;
        double exposureMax = 1.0;
        double biomeBestLocal = 1.35;
        // Example: BASIC 256 × 1.5 × 1.35 = 518.4, rounded to 518.
        return (int) Math.round(this.generationPerTick * altitudeMax * exposureMax * biomeBestLocal);
    }

    /** FE storage capacity derived from {@link #maxGenerationPerTick()} (16 ticks at peak). */
    public int feBufferCapacity() {
        // Example: BASIC 518 × 16 = 8288.
        return this.maxGenerationPerTick() * 16;
    }
}
