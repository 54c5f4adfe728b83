// Stand-in for net.minecraft.core.particles.DustParticleOptions (outside code not served here): only what the mod calls.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
}
