// Stand-in for net.minecraft.core.particles.ParticleOptions (outside code not served here): what Level.addParticle takes.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
