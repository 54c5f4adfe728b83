// Stand-in for net.minecraft.world.level.chunk.LevelChunk (outside code not served here): only what the mod calls.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16 column of a level: its non-air states, its block entities and the unsaved flag. */
public class LevelChunk {
    @FunctionalInterface
    public interface UnsavedListener {
        void setUnsaved(ChunkPos pos);
    }

    private final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private boolean unsaved;
    private UnsavedListener unsavedListener = p -> {};

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Stores the state and returns the previous one. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        BlockPos key = pos.immutable();
        // Unlike the game's chunk, which returns null and changes nothing when the new state
        // equals the old one, this stub always stores, marks the chunk unsaved and returns the
        // previous state, or air if there was none.
        BlockState old = state.isAir() ? states.remove(key) : states.put(key, state);
        markUnsaved();
        return old == null ? Blocks.AIR.defaultBlockState() : old;
    }

    /** The stored non-air states, keyed by position. */
    public Map<BlockPos, BlockState> getBlockStates() {
        return Collections.unmodifiableMap(states);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) {
            old.setRemoved();
        }
    }

    public void markUnsaved() {
        boolean was = unsaved;
        unsaved = true;
        if (!was) {
            unsavedListener.setUnsaved(pos);
        }
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    /** Clears the unsaved flag; true when it was set. */
    public boolean tryMarkSaved() {
        boolean was = unsaved;
        unsaved = false;
        return was;
    }

    public void setUnsavedListener(UnsavedListener listener) {
        this.unsavedListener = listener;
    }
}
