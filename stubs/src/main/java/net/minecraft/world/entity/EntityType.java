// Stand-in for net.minecraft.world.entity.EntityType (outside code not served here): only what the mod calls.
package net.minecraft.world.entity;

public class EntityType<T> {
}
