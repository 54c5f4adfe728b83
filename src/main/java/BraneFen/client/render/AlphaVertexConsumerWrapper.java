package BraneFen.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Passes every vertex attribute on to the wrapped consumer unchanged, except the colour alpha,
 * which is multiplied by a fixed factor. Quads put through it come out see-through for ghosts.
 */
public final class AlphaVertexConsumerWrapper implements VertexConsumer {
    private final VertexConsumer delegate;
    private final float alpha;

    public AlphaVertexConsumerWrapper(VertexConsumer delegate, float alpha) {
        this.delegate = delegate;
        // Held to 0..1 so the scaled alpha stays a valid 0..255 channel.
        this.alpha = Math.max(0.0F, Math.min(1.0F, alpha));
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        delegate.addVertex(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        // Rounded, so an opaque 255 at alpha 0.5 gives 128.
        delegate.setColor(r, g, b, Math.round(a * alpha));
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        delegate.setUv(u, v);
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlayCoords) {
        delegate.setOverlay(overlayCoords);
        return this;
    }

    @Override
    public VertexConsumer setLight(int lightCoords) {
        delegate.setLight(lightCoords);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        delegate.setNormal(x, y, z);
        return this;
    }
}
