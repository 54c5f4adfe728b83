/*
 * Registers a pipeline modifier that rewrites a fixed set of entity, item and translucent-block
 * pipelines so their geometry draws with no depth test and no depth writes, with back-face culling
 * on. Pipelines from the opaque list also get translucent blending. The lambda matches the
 * incoming pipeline by reference and returns either that same instance or a new copy built from
 * it.
 */
package BraneFen.client.render;

import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.client.pipeline.PipelineModifier;
import net.neoforged.neoforge.client.pipeline.RegisterPipelineModifiersEvent;

public final class BraneFenPipelineModifiers {
    public static final ResourceKey<PipelineModifier> FORCE_TRANSLUCENT = ResourceKey.create(
            PipelineModifier.MODIFIERS_KEY,
            Identifier.fromNamespaceAndPath("electrical_power", "force_translucent"));

    /**
     * ALWAYS_PASS with writes off means fragments draw over whatever depth is already stored and
     * leave that depth untouched for later draws.
     */
    private static final DepthStencilState DEPTH_ALWAYS_NO_WRITE =
            new DepthStencilState(CompareOp.ALWAYS_PASS, false);

    private BraneFenPipelineModifiers() {
    }

    public static void register(RegisterPipelineModifiersEvent event) {
        event.register(FORCE_TRANSLUCENT, (pipeline, name) -> {
            boolean isOpaque = pipeline == RenderPipelines.ENTITY_CUTOUT
                    || pipeline == RenderPipelines.ENTITY_CUTOUT_CULL
                    || pipeline == RenderPipelines.ENTITY_SOLID
                    || pipeline == RenderPipelines.ITEM_CUTOUT;
            boolean isTranslucent = pipeline == RenderPipelines.ENTITY_TRANSLUCENT
                    || pipeline == RenderPipelines.ENTITY_TRANSLUCENT_CULL
                    || pipeline == RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE
                    || pipeline == RenderPipelines.ITEM_TRANSLUCENT
                    || pipeline == RenderPipelines.TRANSLUCENT_BLOCK;

            // Pipelines in neither list come back as the same instance, unmodified.
            if (!isOpaque && !isTranslucent) {
                return pipeline;
            }

            // toBuilder starts from the source pipeline's settings, and only location, culling and
            // depth state are overridden here.
            RenderPipeline.Builder builder = pipeline.toBuilder()
                    .withLocation(name)
                    .withCull(true)
                    .withDepthStencilState(DEPTH_ALWAYS_NO_WRITE);
            // Only the first list gets its color target replaced with translucent blending;
            // pipelines from the second list keep their own color target state.
            if (isOpaque) {
                builder.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT));
            }

            return builder.build();
        });
    }
}
