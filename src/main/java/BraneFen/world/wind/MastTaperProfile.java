package BraneFen.world.wind;

/** Mast taper from a 3-block base width to a 1.5-block tip width. */
public enum MastTaperProfile {
    TAPER_3_15(24.0, 12.0);

    private final double baseHalfPixels;
    private final double tipHalfPixels;

    MastTaperProfile(double baseHalfPixels, double tipHalfPixels) {
        this.baseHalfPixels = baseHalfPixels;
        this.tipHalfPixels = tipHalfPixels;
    }

    /** {@code taper} 0..{@code taperMax}; linear from base to tip. */
    public double halfPixelsAt(int taper, int taperMax) {
        // Avoids dividing by zero; with no stages the base width is used.
        if (taperMax <= 0) {
            return baseHalfPixels;
        }
        // Example: taper 7 of 7 gives 24 - 12 × 1 = 12, and taper 0 gives 24. A taper outside
        // 0..taperMax is not clamped.
        return baseHalfPixels - (baseHalfPixels - tipHalfPixels) * ((double) taper / taperMax);
    }
}
