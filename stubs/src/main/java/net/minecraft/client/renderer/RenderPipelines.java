// Stand-in for net.minecraft.client.renderer.RenderPipelines (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

/** The named vanilla pipelines the mod compares against or draws with. */
public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = translucent("gui_textured", false);
    public static final RenderPipeline ENTITY_SOLID = opaque("entity_solid", true);
    public static final RenderPipeline ENTITY_CUTOUT = opaque("entity_cutout", false);
    public static final RenderPipeline ENTITY_CUTOUT_CULL = opaque("entity_cutout_cull", true);
    public static final RenderPipeline ENTITY_TRANSLUCENT = translucent("entity_translucent", false);
    public static final RenderPipeline ENTITY_TRANSLUCENT_CULL = translucent("entity_translucent_cull", true);
    public static final RenderPipeline ENTITY_TRANSLUCENT_EMISSIVE = translucent("entity_translucent_emissive", false);
    public static final RenderPipeline ITEM_CUTOUT = opaque("item_cutout", true);
    public static final RenderPipeline ITEM_TRANSLUCENT = translucent("item_translucent", true);
    public static final RenderPipeline TRANSLUCENT_BLOCK = translucent("translucent_block", true);
    public static final RenderPipeline LINES = translucent("lines", false);

    private RenderPipelines() {
    }

    /**
     * Pipelines here hold only a location, the cull flag and, for translucent ones, a blend
     * function; the game's also set shaders, vertex format and further render state.
     */
    private static RenderPipeline opaque(String name, boolean cull) {
        return RenderPipeline.builder(Identifier.withDefaultNamespace("pipeline/" + name)).withCull(cull).build();
    }

    private static RenderPipeline translucent(String name, boolean cull) {
        return RenderPipeline.builder(Identifier.withDefaultNamespace("pipeline/" + name)).withCull(cull)
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)).build();
    }
}
