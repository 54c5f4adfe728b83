// Stand-in for net.minecraft.client.color.block.BlockColors (outside code not served here): only what the mod calls.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Tint sources per block, one per tint index, as RegisterColorHandlersEvent.BlockTintSources registered them. */
public class BlockColors {
    private final Map<Block, List<BlockTintSource>> sources = new HashMap<>();

    public void register(List<BlockTintSource> layers, Block... blocks) {
        for (Block block : blocks) {
            sources.put(block, List.copyOf(layers));
        }
    }

    @Nullable
    public BlockTintSource getTintSource(BlockState state, int tintIndex) {
        List<BlockTintSource> layers = sources.get(state.getBlock());
        return layers == null || tintIndex < 0 || tintIndex >= layers.size() ? null : layers.get(tintIndex);
    }
}
