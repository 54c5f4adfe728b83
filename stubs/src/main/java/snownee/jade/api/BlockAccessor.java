// Stand-in for snownee.jade.api.BlockAccessor (outside code not served here): only what the mod calls.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** The block looked at: level, position, and what the level holds there when the accessor is made. */
public final class BlockAccessor implements Accessor {
    private final Level level;
    private final BlockPos position;
    private final BlockState blockState;
    @Nullable
    private final BlockEntity blockEntity;
    @Nullable
    private final CompoundTag serverData;

    public BlockAccessor(Level level, BlockPos position, @Nullable CompoundTag serverData) {
        this.level = level;
        this.position = position;
        this.blockState = level.getBlockState(position);
        this.blockEntity = level.getBlockEntity(position);
        this.serverData = serverData;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    public BlockPos getPosition() {
        return position;
    }

    public Block getBlock() {
        return blockState.getBlock();
    }

    @Nullable
    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    @Override
    @Nullable
    public CompoundTag getServerData() {
        return serverData;
    }
}
