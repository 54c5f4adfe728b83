// Stand-in for com.mojang.renderpearl.api.pipeline.CompareOp (outside code not served here): only what the mod calls.
package com.mojang.renderpearl.api.pipeline;

public enum CompareOp {
    ALWAYS_PASS,
    LESS_THAN_OR_EQUAL
}
