// Stand-in for com.mojang.renderpearl.api.pipeline.RenderPipeline (outside code not served here): only what the mod calls.
package com.mojang.renderpearl.api.pipeline;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** A named pipeline description (no GPU state); compared by identity like the real ones. */
public final class RenderPipeline {
    private final Identifier location;
    private final boolean cull;
    private final DepthStencilState depthStencilState;
    private final ColorTargetState colorTargetState;

    private RenderPipeline(Identifier location, boolean cull, DepthStencilState depthStencilState, ColorTargetState colorTargetState) {
        this.location = location;
        this.cull = cull;
        this.depthStencilState = depthStencilState;
        this.colorTargetState = colorTargetState;
    }

    public static Builder builder(Identifier location) {
        return new Builder().withLocation(location);
    }

    public Builder toBuilder() {
        Builder b = new Builder();
        b.location = location;
        b.cull = cull;
        b.depthStencilState = depthStencilState;
        b.colorTargetState = colorTargetState;
        return b;
    }

    public Identifier getLocation() {
        return location;
    }

    public boolean isCull() {
        return cull;
    }

    public DepthStencilState getDepthStencilState() {
        return depthStencilState;
    }

    public ColorTargetState getColorTargetState() {
        return colorTargetState;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }

    public static final class Builder {
        private Identifier location;
        private boolean cull = true;
        private DepthStencilState depthStencilState = new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, true);
        private ColorTargetState colorTargetState = new ColorTargetState((BlendFunction) null);

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public Builder withColorTargetState(@Nullable ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location, cull, depthStencilState, colorTargetState);
        }
    }
}
