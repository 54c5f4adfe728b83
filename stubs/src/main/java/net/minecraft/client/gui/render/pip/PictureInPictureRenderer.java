// Stand-in for net.minecraft.client.gui.render.pip.PictureInPictureRenderer (outside code not served here): only what the mod calls.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/**
 * Renders one kind of picture-in-picture state "into its texture": prepare() sets up a pose
 * centred in the area (lifted by getTranslateY, scaled by guiScale * state.scale) and lets
 * renderToTexture submit into the dispatcher's submit storage, which records it.
 */
public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> {
    private int textureWidth;
    private int textureHeight;

    public abstract Class<T> getRenderStateClass();

    protected abstract void renderToTexture(T state, PoseStack poseStack, SubmitNodeCollector collector);

    protected abstract String getTextureLabel();

    protected float getTranslateY(int height, int guiScale) {
        return height;
    }

    public boolean canBeReusedFor(T state, int textureWidth, int textureHeight) {
        return false;
    }

    public void prepare(T state, GuiRenderState guiRenderState, FeatureRenderDispatcher featureRenderDispatcher, int guiScale) {
        int width = (state.x1() - state.x0()) * guiScale;
        int height = (state.y1() - state.y0()) * guiScale;
        if (width <= 0 || height <= 0) {
            return;
        }
        this.textureWidth = width;
        this.textureHeight = height;
        PoseStack poseStack = new PoseStack();
        poseStack.translate(width / 2.0F, getTranslateY(height, guiScale), 0.0F);
        float scale = guiScale * state.scale();
        poseStack.scale(scale, scale, -scale);
        renderToTexture(state, poseStack, featureRenderDispatcher.getSubmitNodeStorage());
    }

    /** Size of the texture the last prepare() rendered into (0 before any). */
    public int textureWidth() {
        return textureWidth;
    }

    public int textureHeight() {
        return textureHeight;
    }
}
