// Stand-in for net.minecraft.world.entity.Entity (outside code not served here): only what the mod calls.
package net.minecraft.world.entity;

public abstract class Entity {
}
