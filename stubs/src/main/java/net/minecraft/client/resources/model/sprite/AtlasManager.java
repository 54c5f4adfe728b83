// Stand-in for net.minecraft.client.resources.model.sprite.AtlasManager (outside code not served here): only what the mod calls.
package net.minecraft.client.resources.model.sprite;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** Hands out one sprite per id, created on first request; nothing is stitched, so each spans UV 0..1. */
public class AtlasManager {
    private final Map<SpriteId, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlasSprite get(SpriteId id) {
        return sprites.computeIfAbsent(id, k -> new TextureAtlasSprite(k.atlasLocation(), k.texture(), 0.0F, 1.0F, 0.0F, 1.0F));
    }
}
