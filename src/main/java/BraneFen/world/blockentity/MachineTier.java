package BraneFen.world.blockentity;

/**
 * Tiered machine levels with a speed multiplier ({@link #speedMultiplier()})
 * and an energy cost multiplier ({@link #energyCostMultiplier()}).
 */
public enum MachineTier {
    TIER_1(1),
    TIER_2(2),
    TIER_3(3),
    TIER_4(4),
    TIER_5(5);

    private final int level;

    MachineTier(int level) {
        this.level = level;
    }

    public int level() {
        return level;
    }

    /** Speed multiplier for completing a recipe (Tier 2 = 2× faster, etc.). */
    public double speedMultiplier() {
        return level;
    }

    /** Energy cost multiplier: tier level raised to the power 1.5. */
    public double energyCostMultiplier() {
        // Cost grows faster than speed: TIER_4 gives 4^1.5 = 8.0, TIER_2 about 2.83.
        return Math.pow(level, 1.5);
    }

    public static MachineTier byLevel(int level) {
        // Out-of-range levels clamp, so 0 maps to TIER_1 and 9 to TIER_5; this relies on the
        // constants being declared in level order.
        int clamped = Math.max(1, Math.min(5, level));
        return values()[clamped - 1];
    }
}
