// Stand-in for net.minecraft.client.renderer.blockentity.BeaconRenderer (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

/**
 * Ignores partialTick and gameTime, so the beam neither spins nor scrolls its texture, unlike the
 * game's beacon renderer, which animates both with time; both tubes here also share one
 * entityTranslucent type rather than separate beam render types.
 */
public final class BeaconRenderer {
    public static final Identifier BEAM_LOCATION = Identifier.withDefaultNamespace("textures/entity/beacon_beam.png");

    private BeaconRenderer() {
    }

    /** Submits the beam as two square tubes (core and glow) rising `height` blocks from yOffset in the block's column. */
    public static void submitBeaconBeam(PoseStack poseStack, SubmitNodeCollector collector, Identifier texture, float partialTick,
                                        float gameTime, int yOffset, int height, int color, float beamRadius, float glowRadius) {
        int y0 = yOffset;
        int y1 = yOffset + height;
        int glow = color & 0x00FFFFFF | 0x20000000;
        collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(texture), (pose, consumer) -> {
            tube(pose.pose(), consumer, y0, y1, beamRadius, color | 0xFF000000);
            tube(pose.pose(), consumer, y0, y1, glowRadius, glow);
        });
    }

    private static void tube(Matrix4f m, VertexConsumer consumer, float y0, float y1, float r, int color) {
        float lo = 0.5F - r;
        float hi = 0.5F + r;
        float[][] sides = {{lo, lo, hi, lo}, {hi, lo, hi, hi}, {hi, hi, lo, hi}, {lo, hi, lo, lo}};
        for (float[] s : sides) {
            quadVertex(m, consumer, s[0], y1, s[1], color, 0, 0);
            quadVertex(m, consumer, s[0], y0, s[1], color, 0, 1);
            quadVertex(m, consumer, s[2], y0, s[3], color, 1, 1);
            quadVertex(m, consumer, s[2], y1, s[3], color, 1, 0);
        }
    }

    private static void quadVertex(Matrix4f m, VertexConsumer consumer, float x, float y, float z, int color, float u, float v) {
        consumer.addVertex(m, x, y, z).setColor(color).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0)
                .setNormal(0, 1, 0);
    }
}
