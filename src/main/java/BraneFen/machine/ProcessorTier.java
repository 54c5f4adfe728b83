package BraneFen.machine;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

/**
 * Processor grade carried by {@link MachineProcessorItem}: 1 = Micro … 5 = Extreme.
 * Throughput uses {@link #processSpeedMultiplier()}, draw uses {@link #energyUseMultiplier()}.
 */
public enum ProcessorTier {

    /** Level 1 — Micro Processor: ×1 speed, ×1 draw. */
    MICRO(1, 1f, 1f),
    /** Level 2 — Mini Processor: ×1.55 speed, ×1.55 draw. */
    MINI(2, 1.55f, 1.55f),
    /** Level 3 — Standard Processor: ×2.2 speed, ×2.2 draw. */
    STANDARD(3, 2.2f, 2.2f),
    /** Level 4 — Ultra Processor: ×2.9 speed, ×2.9 draw. */
    ULTRA(4, 2.9f, 2.9f),
    /** Level 5 — Extreme Processor: ×3.6 speed, ×3.6 draw. */
    EXTREME(5, 3.6f, 3.6f);

    private final int level;
    private final float processSpeedMultiplier;
    private final float energyUseMultiplier;

    ProcessorTier(int level, float processSpeedMultiplier, float energyUseMultiplier) {
        this.level = level;
        this.processSpeedMultiplier = processSpeedMultiplier;
        this.energyUseMultiplier = energyUseMultiplier;
    }

    public int level() {
        return level;
    }

    public float processSpeedMultiplier() {
        return processSpeedMultiplier;
    }

    public float energyUseMultiplier() {
        return energyUseMultiplier;
    }

    /**
     * Never empty: out-of-range levels clamp to the nearest tier, e.g. 0 gives MICRO and 9 gives
     * EXTREME. Lookup by values()[level - 1] relies on declaration order matching level.
     */
    public static Optional<ProcessorTier> byLevel(int level) {
        int clamped = Math.max(1, Math.min(5, level));
        return Optional.of(ProcessorTier.values()[clamped - 1]);
    }

    public static Optional<ProcessorTier> fromStack(ItemStack stack) {
        // Empty whenever the stack's item is not a MachineProcessorItem.
        if (stack.getItem() instanceof MachineProcessorItem mpi) {
            return Optional.of(mpi.tier());
        }
        return Optional.empty();
    }

    public static boolean isProcessorStack(ItemStack stack) {
        return stack.getItem() instanceof MachineProcessorItem;
    }

    /**
     * @param minimumTierLevel minimum tier level, clamped to 1–5
     */
    public boolean satisfiesMinimum(int minimumTierLevel) {
        // Out-of-range minimums clamp, so 0 or less accepts every tier and 6 or more needs
        // EXTREME.
        int min = Math.max(1, Math.min(5, minimumTierLevel));
        return level >= min;
    }
}
