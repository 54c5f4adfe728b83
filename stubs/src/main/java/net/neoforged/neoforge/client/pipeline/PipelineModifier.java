// Stand-in for net.neoforged.neoforge.client.pipeline.PipelineModifier (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.client.pipeline;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Rewrites a pipeline while its key is active (RenderSystem.renderWithPipelineModifier); name is the modifier's id. */
@FunctionalInterface
public interface PipelineModifier {
    ResourceKey<Registry<PipelineModifier>> MODIFIERS_KEY =
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("neoforge", "pipeline_modifiers"));

    RenderPipeline apply(RenderPipeline pipeline, Identifier name);
}
