// Stand-in for net.minecraft.client.resources.model.sprite.SpriteId (outside code not served here): only what the mod calls.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

/** A sprite by atlas and texture id. */
public record SpriteId(Identifier atlasLocation, Identifier texture) {
}
