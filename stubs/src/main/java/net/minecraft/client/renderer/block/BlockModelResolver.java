// Stand-in for net.minecraft.client.renderer.block.BlockModelResolver (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/** Fills a block render state for a block state; invisible blocks leave it empty. */
public class BlockModelResolver {
    public void update(BlockModelRenderState renderState, BlockState state, BlockDisplayContext context) {
        renderState.clear();
        if (state.getRenderShape() != RenderShape.INVISIBLE) {
            renderState.set(state);
        }
    }
}
