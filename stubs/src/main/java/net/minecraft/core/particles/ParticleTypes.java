// Stand-in for net.minecraft.core.particles.ParticleTypes (outside code not served here): only what the mod calls.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final SimpleParticleType SMOKE = new SimpleParticleType(Identifier.withDefaultNamespace("smoke"));
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE =
            new SimpleParticleType(Identifier.withDefaultNamespace("campfire_cosy_smoke"));

    private ParticleTypes() {
    }
}
