// Stand-in for com.mojang.renderpearl.api.pipeline.RenderPipeline (outside code not served here): only what the mod calls.
package com.mojang.renderpearl.api.pipeline;

public class RenderPipeline {
}
