// Stand-in for net.minecraft.client.renderer.rendertype.RenderTypes (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType LINES = new RenderType("lines", RenderPipelines.LINES, null);
    private static final RenderType SECONDARY_BLOCK_OUTLINE = new RenderType("secondary_block_outline", RenderPipelines.LINES, null);
    private static final RenderType TRANSLUCENT_MOVING_BLOCK =
            new RenderType("translucent_moving_block", RenderPipelines.TRANSLUCENT_BLOCK, TextureAtlas.LOCATION_BLOCKS);

    private RenderTypes() {
    }

    /** A texture-sampling type asks the texture manager for its texture (a missing one is recorded there). */
    public static RenderType entityTranslucent(Identifier texture) {
        // Each call builds a new value that equals any other for the same texture, where the game
        // keeps one cached render type per texture.
        Minecraft.getInstance().getTextureManager().find(texture);
        return new RenderType("entity_translucent", RenderPipelines.ENTITY_TRANSLUCENT, texture);
    }

    public static RenderType entityCutout(Identifier texture) {
        Minecraft.getInstance().getTextureManager().find(texture);
        return new RenderType("entity_cutout", RenderPipelines.ENTITY_CUTOUT, texture);
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType secondaryBlockOutline() {
        return SECONDARY_BLOCK_OUTLINE;
    }

    public static RenderType translucentMovingBlock() {
        return TRANSLUCENT_MOVING_BLOCK;
    }
}
