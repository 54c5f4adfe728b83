// Stand-in for net.minecraft.world.entity.InsideBlockEffectApplier (outside code not served here): only what the mod calls.
package net.minecraft.world.entity;

public interface InsideBlockEffectApplier {
}
