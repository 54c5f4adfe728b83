// Stand-in for net.minecraft.client.resources.model.sprite.AtlasManager (outside code not served here): only what the mod calls.
package net.minecraft.client.resources.model.sprite;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Hands out one sprite per id, created on first request; nothing is stitched, so each spans UV 0..1.
 * Creating one asks the texture manager for its file (textures/<path>.png), which records it when missing.
 */
public class AtlasManager {
    private final Map<SpriteId, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlasSprite get(SpriteId id) {
        return sprites.computeIfAbsent(id, k -> {
            Minecraft.getInstance().getTextureManager().find(k.texture().withPath("textures/" + k.texture().getPath() + ".png"));
            return new TextureAtlasSprite(k.atlasLocation(), k.texture(), 0.0F, 1.0F, 0.0F, 1.0F);
        });
    }
}
