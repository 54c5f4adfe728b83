/*
 * Three tiers fix per-block capacity and I/O, each four times the one before. Totals multiply the
 * per-block value by the block count, treating counts below one as one and saturating at
 * Long.MAX_VALUE on overflow.
 */
package BraneFen.world.battery;

/** Battery size tiers; total capacity and trunk I/O scale with block count. */
public enum BatteryTier {
    T1(100_000L, 1_000L),
    T2(400_000L, 4_000L),
    T3(1_600_000L, 16_000L);

    public static final int MAX_SIZE = 32;

    private final long capacityPerBlock;
    private final long ioPerBlock;

    BatteryTier(long capacityPerBlock, long ioPerBlock) {
        this.capacityPerBlock = capacityPerBlock;
        this.ioPerBlock = ioPerBlock;
    }

    public long capacityPerBlock() {
        return this.capacityPerBlock;
    }

    public long ioPerBlock() {
        return this.ioPerBlock;
    }

    public long totalCapacity(int blockCount) {
        return saturateMul(this.capacityPerBlock, blockCount);
    }

    public long totalIo(int blockCount) {
        return saturateMul(this.ioPerBlock, blockCount);
    }

    private static long saturateMul(long perBlock, int count) {
        // E.g. T2 with count 0 gives 400000; T3 with 32 blocks gives 51200000 capacity and 512000
        // I/O.
        long safeCount = Math.max(1, count);
        try {
            return Math.multiplyExact(perBlock, safeCount);
        } catch (ArithmeticException overflow) {
            return Long.MAX_VALUE;
        }
    }
}
