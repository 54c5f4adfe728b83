// Stand-in for net.minecraft.core.particles.SimpleParticleType (outside code not served here): a particle with no options.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public record SimpleParticleType(Identifier id) implements ParticleOptions {
}
