// Stand-in for net.minecraft.client.renderer.entity.EntityRendererProvider (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider<T> {
}
