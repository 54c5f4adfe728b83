package BraneFen.world.energy;

/**
 * Exposes per-tick energy consumption (machine/sink) for instrumentation and meters.
 */
public interface EnergyConsumerReporter {
    /** Current tick consumed from network (received). */
    int energyConsumedThisTick();

    /** Energy consumed in last completed network tick. */
    int energyConsumedLastTick();

    /**
     * Takes the larger of the two values, so a reading taken before this tick's transfers does not
     * drop to zero.
     */
    default int energyConsumedForMeter() {
        return Math.max(energyConsumedThisTick(), energyConsumedLastTick());
    }
}
