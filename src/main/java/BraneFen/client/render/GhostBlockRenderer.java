/*
 * Draws a block model's quads as a see-through preview. Every quad of every part is written
 * through an alpha-adjusting wrapper around the caller's consumer, and quads on the face given as
 * contactFace are skipped. Per-quad tint comes from the caller's tint layers. One QuadInstance
 * carries the shared light and overlay values, and put resets its color before each quad so no
 * tint carries over.
 */
package BraneFen.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.ARGB;

import org.jetbrains.annotations.Nullable;

public final class GhostBlockRenderer {
    private static final Direction[] DIRECTIONS = Direction.values();

    private GhostBlockRenderer() {
    }

    public static boolean submit(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            List<BlockStateModelPart> parts,
            int[] tintLayers,
            int lightCoords,
            int overlayCoords,
            float alpha,
            @Nullable Direction contactFace) {
        if (parts.isEmpty()) {
            return false;
        }

        // Alpha is clamped to the range 0.2 to 0.8: an input of 1.0 becomes 0.8 and 0.05 becomes
        // 0.2.
        float clampedAlpha = Math.max(0.2F, Math.min(0.8F, alpha));
        AlphaVertexConsumerWrapper wrapper = new AlphaVertexConsumerWrapper(consumer, clampedAlpha);

        QuadInstance qi = new QuadInstance();
        qi.setLightCoords(lightCoords);
        qi.setOverlayCoords(overlayCoords);

        boolean any = false;

        for (BlockStateModelPart part : parts) {
            for (Direction direction : DIRECTIONS) {
                // When contactFace is null no direction equals it, so every culled quad list is
                // drawn.
                if (direction == contactFace) {
                    continue;
                }
                for (BakedQuad quad : part.getQuads(direction)) {
                    put(pose, wrapper, qi, quad, tintLayers);
                    any = true;
                }
            }
            for (BakedQuad quad : part.getQuads(null)) {
                // Unculled quads are filtered by their own facing, so a null contactFace skips
                // none of them.
                if (contactFace != null && quad.direction() == contactFace) {
                    continue;
                }
                put(pose, wrapper, qi, quad, tintLayers);
                any = true;
            }
        }

        // True only if at least one quad was written; an empty part list, or parts whose quads
        // were all skipped, give false.
        return any;
    }

    private static void put(
            PoseStack.Pose pose,
            VertexConsumer buffer,
            QuadInstance qi,
            BakedQuad quad,
            int[] tintLayers) {
        int tintIndex = quad.materialInfo().tintIndex();
        // An index below zero or past the end of the array draws untinted, since color -1 is
        // opaque white.
        boolean useTint = tintIndex >= 0 && tintIndex < tintLayers.length;

        qi.setColor(useTint ? ARGB.multiply(-1, tintLayers[tintIndex]) : -1);
        buffer.putBakedQuad(pose, quad, qi);
    }
}
