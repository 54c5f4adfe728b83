package BraneFen.world.energy;

/**
 * Exposes per-tick energy supply (source) for instrumentation and meters.
 */
public interface EnergySupplierReporter {
    /** Current tick supplied to network (offered out). */
    int energySuppliedThisTick();

    /** Energy supplied in last completed network tick. */
    int energySuppliedLastTick();

    /**
     * Takes the larger of the two values, so a reading taken before this tick's transfers does not
     * drop to zero.
     */
    default int energySuppliedForMeter() {
        return Math.max(energySuppliedThisTick(), energySuppliedLastTick());
    }
}
