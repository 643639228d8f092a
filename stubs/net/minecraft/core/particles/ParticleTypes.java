// Stand-in for Minecraft's particle types (net.minecraft.core.particles.ParticleTypes): only the ones this mod uses.
package net.minecraft.core.particles;

public class ParticleTypes {
	// block break particles
	public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>("block");
}
