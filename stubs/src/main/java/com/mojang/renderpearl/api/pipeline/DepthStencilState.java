// Stand-in for com.mojang.renderpearl.api.pipeline.DepthStencilState (outside code not served here): only what the mod calls.
package com.mojang.renderpearl.api.pipeline;

public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {
}
