// Stand-in for net.minecraft.client.renderer.feature.ModelFeatureRenderer (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    /** The block-breaking overlay stage (0..9) drawn over a block being mined. */
    public record CrumblingOverlay(int progress) {
    }
}
