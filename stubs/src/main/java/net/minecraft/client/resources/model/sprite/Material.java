// Stand-in for net.minecraft.client.resources.model.sprite.Material (outside code not served here): only what the mod calls.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

/** A texture a model refers to (in the block atlas). */
public record Material(Identifier sprite) {
}
