// Stand-in for net.minecraft.client.renderer.entity.EntityRenderer (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.entity;

public abstract class EntityRenderer<T, S> {
}
