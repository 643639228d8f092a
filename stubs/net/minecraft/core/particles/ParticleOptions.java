// Stand-in for Minecraft's particle options (net.minecraft.core.particles.ParticleOptions): what a particle send carries.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
