package BraneFen.world.blockentity;

import net.minecraft.core.Direction;

/**
 * Per-side connection lock on a conduit block entity.
 */
public interface ConduitConnectionHolder {
    /**
     * Queried per direction; each of the six sides carries its own lock.
     */
    boolean isConnectionLocked(Direction side);

    void setConnectionLocked(Direction side, boolean locked);
}
