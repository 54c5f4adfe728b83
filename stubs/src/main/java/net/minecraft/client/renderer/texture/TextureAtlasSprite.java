// Stand-in for net.minecraft.client.renderer.texture.TextureAtlasSprite (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A texture inside an atlas and its UV rectangle (nothing is stitched here: each sprite spans 0..1). */
public record TextureAtlasSprite(Identifier atlasLocation, Identifier contents, float u0, float u1, float v0, float v1) {
    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }
}
