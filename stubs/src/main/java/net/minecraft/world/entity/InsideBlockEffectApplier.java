// Stand-in for net.minecraft.world.entity.InsideBlockEffectApplier (outside code not served here): only what the mod calls.
package net.minecraft.world.entity;

/** Handed to Block.entityInside; the stand-in collects nothing beyond what blocks do themselves. */
public interface InsideBlockEffectApplier {
    InsideBlockEffectApplier NOOP = new InsideBlockEffectApplier() {
    };
}
