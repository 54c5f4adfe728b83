// Stand-in for net.minecraft.network.syncher.EntityDataSerializers (outside code not served here): only what the mod calls.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>("float");
    public static final EntityDataSerializer<Direction> DIRECTION = new EntityDataSerializer<>("direction");
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = new EntityDataSerializer<>("block_pos");

    private EntityDataSerializers() {
    }
}
