package BraneFen.world.blockentity;

import net.minecraft.core.Direction;

/**
 * Read-only conduit side mode.
 */
public interface ConduitSideModeProvider {
    /**
     * Mode for one side; each direction is read independently.
     */
    ConduitSideMode getSideMode(Direction side);
}
