// Stand-in for net.minecraft.client.renderer.entity.EntityRendererProvider (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.world.entity.Entity;

/** Creates an entity renderer from what renderers are given. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    record Context(Font font) {
    }
}
