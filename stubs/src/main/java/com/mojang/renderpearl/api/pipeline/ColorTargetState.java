// Stand-in for com.mojang.renderpearl.api.pipeline.ColorTargetState (outside code not served here): only what the mod calls.
package com.mojang.renderpearl.api.pipeline;

import org.jetbrains.annotations.Nullable;

public record ColorTargetState(@Nullable BlendFunction blendFunction) {
}
