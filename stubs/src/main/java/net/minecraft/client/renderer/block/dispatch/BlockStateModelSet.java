// Stand-in for net.minecraft.client.renderer.block.dispatch.BlockStateModelSet (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

/**
 * The model of each block state. Block state files are not baked here, so a state has the parts
 * put for it with {@link #put} and none otherwise.
 */
public class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models = new HashMap<>();

    public BlockStateModel get(BlockState state) {
        return models.getOrDefault(state, new BlockStateModel(List.of()));
    }

    public void put(BlockState state, BlockStateModel model) {
        models.put(state, model);
    }
}
