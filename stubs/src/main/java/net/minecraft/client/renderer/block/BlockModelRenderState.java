// Stand-in for net.minecraft.client.renderer.block.BlockModelRenderState (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The block state a resolver put here; submitting it submits that block's model. */
public class BlockModelRenderState {
    @Nullable
    private BlockState state;

    public void clear() {
        state = null;
    }

    public boolean isEmpty() {
        return state == null;
    }

    void set(BlockState state) {
        this.state = state;
    }

    @Nullable
    public BlockState state() {
        return state;
    }

    public void submitMultiLayer(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        if (state != null) {
            collector.submitBlockModel(poseStack, state, lightCoords, overlayCoords, outlineColor);
        }
    }
}
