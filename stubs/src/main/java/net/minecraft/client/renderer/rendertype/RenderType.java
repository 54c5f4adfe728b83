// Stand-in for net.minecraft.client.renderer.rendertype.RenderType (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** A pipeline plus the texture it samples; equal when both match. */
public record RenderType(String name, RenderPipeline pipeline, @Nullable Identifier texture) {
}
