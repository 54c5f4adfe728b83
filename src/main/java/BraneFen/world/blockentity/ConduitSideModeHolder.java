package BraneFen.world.blockentity;

import net.minecraft.core.Direction;

/**
 * Per-side transfer mode on a conduit block entity.
 */
public interface ConduitSideModeHolder extends ConduitSideModeProvider {
    /**
     * Returns the mode the side holds after cycling.
     */
    ConduitSideMode cycleSideMode(Direction side);

    void setSideMode(Direction side, ConduitSideMode mode);
}
