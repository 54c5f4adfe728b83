/*
 * Draws a multiblock structure preview into an offscreen texture for GUI display. Each render
 * state carries block placements plus a rotation and a translation. renderToTexture applies these
 * to the pose stack, then submits each visible block model at its offset with a fixed full light
 * value. Blocks are drawn in the order given by MultiblockStructurePreviewMath.sortedForRender,
 * and the vertical lift of the picture comes from a factor that the same helper supplies on each
 * call. Textures are never reused between states.
 */
package BraneFen.client.jei.preview;

import BraneFen.client.jei.MultiblockJeiRecipe;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

public final class MultiblockPictureInPictureRenderer extends PictureInPictureRenderer<MultiblockPictureInPictureRenderState> {

    /**
     * Packed light value passed with every block, so the preview does not depend on world
     * lighting.
     */
    private static final int FULL_BRIGHT = 15728880;

    /**
     * One model state is shared by all blocks and cleared at the start of each iteration, so no
     * model from the previous block carries over.
     */
    private final BlockModelRenderState blockRenderState = new BlockModelRenderState();
    private final BlockDisplayContext displayContext = BlockDisplayContext.create();

    @Override
    public Class<MultiblockPictureInPictureRenderState> getRenderStateClass() {
        return MultiblockPictureInPictureRenderState.class;
    }

    @Override
    protected float getTranslateY(int height, int guiScale) {
        // The helper is consumed once per call, and its factor is multiplied by the texture
        // height. For example, a factor of 0.12 on a 100-pixel texture lifts the picture by 12.
        float factor = MultiblockStructurePreviewMath.consumeScreenLiftFactor(0.12f);
        return height * factor;
    }

    @Override
    protected void renderToTexture(
            MultiblockPictureInPictureRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector) {
        List<MultiblockJeiRecipe.BlockPlacement> blocks = state.blocks();
        // With nothing to draw, return before touching the lighting or the pose stack.
        if (blocks.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        BlockModelResolver blockModelResolver = minecraft.getBlockModelResolver();
        minecraft.gameRenderer.lighting().setupFor(Lighting.Entry.ITEMS_3D);

        Vector3f translation = state.translation();
        // The rotation is pushed before the translation, so the vertices are translated first and
        // then turned about the origin. Swapping the two would rotate the structure around a
        // different point.
        poseStack.rotate(state.rotation());
        poseStack.translate(translation.x, translation.y, translation.z);

        List<MultiblockJeiRecipe.BlockPlacement> sorted = MultiblockStructurePreviewMath.sortedForRender(blocks);

        for (MultiblockJeiRecipe.BlockPlacement block : sorted) {
            BlockState blockState = block.state();
            // Blocks with an invisible render shape, such as air, produce nothing and are skipped.
            if (blockState.getRenderShape() == RenderShape.INVISIBLE) {
                continue;
            }

            blockRenderState.clear();
            blockModelResolver.update(blockRenderState, blockState, displayContext);
            // States for which the resolver yields no model are skipped as well.
            if (blockRenderState.isEmpty()) {
                continue;
            }

            // Push and pop keep each block's offset from adding onto the next one.
            poseStack.pushPose();
            poseStack.translate(block.x(), block.y(), block.z());
            blockRenderState.submitMultiLayer(poseStack, submitNodeCollector, FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
        }
    }

    @Override
    protected String getTextureLabel() {
        return "electrical_power_multiblock";
    }

    @Override
    public boolean canBeReusedFor(MultiblockPictureInPictureRenderState state, int textureWidth, int textureHeight) {
        // Always false, so every state gets a fresh texture instead of reusing the previous one.
        return false;
    }
}
