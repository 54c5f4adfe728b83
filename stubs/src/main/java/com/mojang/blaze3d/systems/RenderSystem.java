// Stand-in for com.mojang.blaze3d.systems.RenderSystem (outside code not served here): only what the mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.client.pipeline.PipelineModifier;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the registered pipeline modifiers and the one active while a block runs; a submit made
 * meanwhile records the active key and the pipeline that modifier turns its pipeline into.
 */
public final class RenderSystem {
    private static final Map<ResourceKey<PipelineModifier>, PipelineModifier> MODIFIERS = new HashMap<>();
    private static final Deque<ResourceKey<PipelineModifier>> ACTIVE = new ArrayDeque<>();

    private RenderSystem() {
    }

    public static void registerPipelineModifier(ResourceKey<PipelineModifier> key, PipelineModifier modifier) {
        if (MODIFIERS.putIfAbsent(key, modifier) != null) {
            throw new IllegalStateException("Duplicate pipeline modifier " + key);
        }
    }

    public static void renderWithPipelineModifier(ResourceKey<PipelineModifier> modifier, Runnable draw) {
        ACTIVE.push(modifier);
        try {
            draw.run();
        } finally {
            ACTIVE.pop();
        }
    }

    @Nullable
    public static ResourceKey<PipelineModifier> activePipelineModifier() {
        return ACTIVE.peek();
    }

    /** The pipeline as the active modifier rewrites it (unchanged when none is active or registered). */
    public static RenderPipeline modifiedPipeline(RenderPipeline pipeline) {
        ResourceKey<PipelineModifier> key = ACTIVE.peek();
        PipelineModifier modifier = key == null ? null : MODIFIERS.get(key);
        return modifier == null ? pipeline : modifier.apply(pipeline, key.identifier());
    }
}
