package BraneFen.world.blockentity;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;

/**
 * Per-side item or fluid filter on a conduit block entity.
 */
public interface ConduitFaceFilterHolder {
    /**
     * Selects whether this holder's face filters work in fluid mode or item mode.
     */
    boolean usesFluidFilter();

    ConduitFaceFilter getFaceFilter(Direction side);

    void openFaceFilterMenu(ServerPlayer player, Direction side);

    void markFaceFilterChanged();
}
