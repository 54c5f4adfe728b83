/*
 * Stores a battery's energy against a capacity and per-tick insert and extract limits, counting
 * how much moved in and out during the current game tick. Every insert, extract or refund first
 * calls prepareCounters, which, when the tick read from the time source has changed, copies this
 * tick's counters into the last-tick values and zeroes them. Transactional changes go through two
 * snapshot journals, so an aborted transaction restores both energy and the counters, and the
 * change callback fires from the energy journal's root commit or from set. Only the energy is
 * saved.
 */
package BraneFen.world.battery;

import java.util.function.LongSupplier;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public class BatteryEnergyHandler implements EnergyHandler, ValueIOSerializable {
    private final Runnable onChanged;

    private long energy;
    private long capacity;
    private long maxInsert;
    private long maxExtract;
    /**
     * Gross amounts moved since countersGameTime; they count against maxInsert and maxExtract for
     * the rest of that tick.
     */
    private int inputThisTick;
    private int outputThisTick;
    private int lastGrossInputPerTick;
    private int lastGrossOutputPerTick;
    /**
     * Long.MIN_VALUE differs from any real tick, so the first prepareCounters call with a time
     * source always rolls over.
     */
    private long countersGameTime = Long.MIN_VALUE;

    @Nullable
    private LongSupplier gameTimeSource;

    public BatteryEnergyHandler(long capacity, long maxIo, @Nullable Runnable onChanged) {
        // Capacity is kept at least 1 and both limits non-negative; the single maxIo value sets
        // both directions.
        this.capacity = Math.max(1L, capacity);
        this.maxInsert = Math.max(0L, maxIo);
        this.maxExtract = Math.max(0L, maxIo);
        this.onChanged = onChanged;
    }

    public void setGameTimeSource(@Nullable LongSupplier gameTimeSource) {
        this.gameTimeSource = gameTimeSource;
    }

    public void reconfigure(long newCapacity, long maxIo) {
        this.capacity = Math.max(1L, newCapacity);
        this.maxInsert = Math.max(0L, maxIo);
        this.maxExtract = Math.max(0L, maxIo);
        // Shrinking capacity clamps stored energy down to it without calling onChanged.
        if (this.energy > this.capacity) {
            this.energy = this.capacity;
        }
    }

    public void set(long amount) {
        // Negative amounts become zero; the amount is not clamped to capacity, and the callback
        // runs directly, outside any transaction.
        long clamped = Math.max(0L, amount);
        if (this.energy == clamped) {
            return;
        }
        long previous = this.energy;
        this.energy = clamped;
        this.onEnergyChanged(previous);
    }

    /**
     * Overridable hook; the default runs onChanged only when the amount really differs and a
     * callback was supplied.
     */
    protected void onEnergyChanged(long previousAmount) {
        if (previousAmount == this.energy || this.onChanged == null) {
            return;
        }
        this.onChanged.run();
    }

    public void beginTick() {
        this.prepareCounters();
    }

    private void prepareCounters() {
        if (this.gameTimeSource == null) {
            return;
        }
        long now = this.gameTimeSource.getAsLong();
        // Repeated calls within one tick return here, so only the first call of a new tick
        // performs the rollover.
        if (now == this.countersGameTime) {
            return;
        }
        this.lastGrossInputPerTick = this.inputThisTick;
        this.lastGrossOutputPerTick = this.outputThisTick;
        this.countersGameTime = now;
        this.inputThisTick = 0;
        this.outputThisTick = 0;
    }

    public int lastInputPerTick() {
        return this.lastGrossInputPerTick;
    }

    public int lastOutputPerTick() {
        return this.lastGrossOutputPerTick;
    }

    public int inputThisTick() {
        return this.inputThisTick;
    }

    public int outputThisTick() {
        return this.outputThisTick;
    }

    /**
     * Shows the larger of the running and previous tick totals, so a reading taken just after
     * rollover does not drop to zero; e.g. 300 so far and 1000 last tick shows 1000.
     */
    public int displayInputPerTick() {
        return Math.max(this.inputThisTick, this.lastGrossInputPerTick);
    }

    public int displayOutputPerTick() {
        return Math.max(this.outputThisTick, this.lastGrossOutputPerTick);
    }

    @Override
    public long getAmountAsLong() {
        return this.energy;
    }

    @Override
    public long getCapacityAsLong() {
        return this.capacity;
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        return this.insertInternal(amount, transaction, true);
    }

    /**
     * Puts back energy that was extracted but not used.
     * Not limited by the per-tick input cap; cancels this tick's output first, any excess counts as input.
     */
    public int refundUnusedExtract(int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonNegative(amount);
        this.prepareCounters();
        long space = this.capacity - this.energy;
        // Only free space limits a refund; e.g. refunding 500 with outputThisTick 300 cancels all
        // 300 of output and counts the other 200 as input.
        long allowed = Math.min(space, amount);
        // Negative space, as when set pushed energy above capacity, clamps to zero, and the int
        // clamp keeps the cast in range when space is huge.
        int refunded = (int)Math.max(0L, Math.min(allowed, 2147483647L));
        if (refunded <= 0) {
            return 0;
        }
        // Snapshots are taken before any field changes so an abort restores the energy and
        // counters from before the call.
        this.energyJournal.updateSnapshots(transaction);
        this.ioJournal.updateSnapshots(transaction);
        this.energy += refunded;
        int cancelled = Math.min(refunded, this.outputThisTick);
        this.outputThisTick -= cancelled;
        int fromOtherSources = refunded - cancelled;
        if (fromOtherSources > 0) {
            this.inputThisTick += fromOtherSources;
        }
        return refunded;
    }

    /**
     * @param countAsInput when false, skips per-tick input cap and does not increment {@link #inputThisTick}.
     */
    private int insertInternal(int amount, TransactionContext transaction, boolean countAsInput) {
        this.prepareCounters();
        TransferPreconditions.checkNonNegative(amount);
        long space = this.capacity - this.energy;
        // When counting as input, the allowance left this tick is maxInsert minus inputThisTick,
        // floored at zero; otherwise only free space limits it.
        long insertLeft = countAsInput
                ? Math.max(0L, this.maxInsert - this.inputThisTick)
                : space;
        // E.g. capacity 10000, energy 9500, maxInsert 1000, inputThisTick 800 and a request of
        // 600: space 500, left 200, so 200 goes in.
        long allowed = Math.min(space, Math.min(amount, insertLeft));
        int inserted = (int)Math.max(0L, Math.min(allowed, 2147483647L));
        // A zero result returns before snapshotting, so a call that moves nothing leaves the
        // journals out of the transaction.
        if (inserted <= 0) {
            return 0;
        }
        this.energyJournal.updateSnapshots(transaction);
        this.ioJournal.updateSnapshots(transaction);
        this.energy += inserted;
        if (countAsInput) {
            this.inputThisTick += inserted;
        }
        return inserted;
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        this.prepareCounters();
        TransferPreconditions.checkNonNegative(amount);
        // E.g. maxExtract 1000, outputThisTick 400, energy 250 and a request of 800: 600 left this
        // tick, but only 250 stored, so 250 comes out.
        long extractLeft = Math.max(0L, this.maxExtract - this.outputThisTick);
        long allowed = Math.min(this.energy, Math.min(amount, extractLeft));
        int extracted = (int)Math.max(0L, Math.min(allowed, 2147483647L));
        if (extracted <= 0) {
            return 0;
        }
        this.energyJournal.updateSnapshots(transaction);
        this.ioJournal.updateSnapshots(transaction);
        this.energy -= extracted;
        this.outputThisTick += extracted;
        return extracted;
    }

    @Override
    public void serialize(ValueOutput output) {
        // Only energy is written; capacity, limits and the per-tick counters are not saved.
        output.putLong("EnergyLong", this.energy);
    }

    @Override
    public void deserialize(ValueInput input) {
        long stored = input.getLongOr("EnergyLong", -1L);
        // A missing or negative EnergyLong falls back to an int energy key, default 0 and floored
        // at zero; the loaded value is not clamped to capacity and fires no callback.
        this.energy = stored >= 0L ? stored : Math.max(0, input.getIntOr("energy", 0));
    }

    private final EnergyJournal energyJournal = new EnergyJournal();

    /**
     * Snapshots energy as a boxed Long; at the root commit the first snapshot holds the value from
     * before the whole transaction.
     */
    private class EnergyJournal extends SnapshotJournal<Long> {
        protected Long createSnapshot() {
            return BatteryEnergyHandler.this.energy;
        }

        protected void revertToSnapshot(Long snapshot) {
            BatteryEnergyHandler.this.energy = snapshot;
        }

        protected void onRootCommit(Long originalState) {
            long previousAmount = originalState;
            // A transaction that inserts and extracts the same amount leaves energy unchanged, so
            // no callback fires.
            if (BatteryEnergyHandler.this.energy != previousAmount) {
                BatteryEnergyHandler.this.onEnergyChanged(previousAmount);
            }
        }
    }

    /**
     * Keeps both counters in one array so an aborted transaction also undoes the cap they used;
     * with no root-commit hook, counter changes alone never trigger onChanged.
     */
    private final SnapshotJournal<int[]> ioJournal = new SnapshotJournal<>() {
        @Override
        protected int[] createSnapshot() {
            return new int[]{BatteryEnergyHandler.this.inputThisTick, BatteryEnergyHandler.this.outputThisTick};
        }

        @Override
        protected void revertToSnapshot(int[] snapshot) {
            BatteryEnergyHandler.this.inputThisTick = snapshot[0];
            BatteryEnergyHandler.this.outputThisTick = snapshot[1];
        }
    };
}
