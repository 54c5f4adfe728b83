// Stand-in for com.mojang.renderpearl.api.pipeline.BlendFunction (outside code not served here): only what the mod calls.
package com.mojang.renderpearl.api.pipeline;

/** A blend mode, named; nothing is blended here. */
public record BlendFunction(String name) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction("translucent");
}
