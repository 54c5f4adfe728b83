/*
 * Batches dirty marks into infrequent saves. markDirty only sets a flag. tick counts ticks while
 * the flag is set and calls flush once the count reaches the interval. flush clears the flag and
 * the counter, then calls setChanged on the owner.
 */
package BraneFen.world.energy;

import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Coalesces high-frequency power-state changes into infrequent block entity saves.
 */
public final class DeferredBlockEntityDirty {
    public static final int DEFAULT_INTERVAL_TICKS = 600;

    private final BlockEntity owner;
    private final int intervalTicks;
    private boolean dirty;
    private int ticksSinceFlush;

    public DeferredBlockEntityDirty(BlockEntity owner) {
        this(owner, DEFAULT_INTERVAL_TICKS);
    }

    public DeferredBlockEntityDirty(BlockEntity owner, int intervalTicks) {
        this.owner = owner;
        // A zero or negative interval becomes 1, so tick flushes on the first tick after a mark.
        this.intervalTicks = Math.max(1, intervalTicks);
    }

    public void markDirty() {
        dirty = true;
    }

    public void tick() {
        if (!dirty) {
            return;
        }
        ticksSinceFlush++;
        if (ticksSinceFlush >= intervalTicks) {
            flush();
        }
    }

    public void flush() {
        if (!dirty) {
            return;
        }
        dirty = false;
        ticksSinceFlush = 0;
        owner.setChanged();
    }
}
