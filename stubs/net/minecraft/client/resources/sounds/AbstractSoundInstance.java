// Stand-in for Minecraft's sound base (net.minecraft.client.resources.sounds.AbstractSoundInstance): plain fields behind the SoundInstance getters.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Holds a sound's settings in plain fields behind the SoundInstance getters; unlike Minecraft,
 * resolve looks nothing up and returns null, so getSound stays null unless a subclass sets the
 * sound field.
 */
public abstract class AbstractSoundInstance implements SoundInstance {
	// sound
	protected Sound f_119570_;
	// source
	protected final SoundSource f_119571_;
	// location
	protected final ResourceLocation f_119572_;
	// volume
	protected float f_119573_ = 1F;
	// pitch
	protected float f_119574_ = 1F;
	// x, y, z
	protected double f_119575_;
	protected double f_119576_;
	protected double f_119577_;
	// looping
	protected boolean f_119578_;
	// delay
	protected int f_119579_;
	// attenuation
	protected Attenuation f_119580_ = Attenuation.LINEAR;
	// relative
	protected boolean f_119582_;
	// random
	protected final RandomSource f_119581_;

	protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
		this.f_119572_ = location;
		this.f_119571_ = source;
		this.f_119581_ = random;
	}

	@Override
	public ResourceLocation m_7904_() {
		return f_119572_;
	}

	// resolve: no sound registry here
	@Override
	public WeighedSoundEvents m_6775_(SoundManager manager) {
		return null;
	}

	@Override
	public Sound m_5891_() {
		return f_119570_;
	}

	@Override
	public SoundSource m_8070_() {
		return f_119571_;
	}

	@Override
	public boolean m_7775_() {
		return f_119578_;
	}

	@Override
	public boolean m_7796_() {
		return f_119582_;
	}

	@Override
	public int m_7766_() {
		return f_119579_;
	}

	@Override
	public float m_7769_() {
		return f_119573_;
	}

	@Override
	public float m_7783_() {
		return f_119574_;
	}

	@Override
	public double m_7772_() {
		return f_119575_;
	}

	@Override
	public double m_7780_() {
		return f_119576_;
	}

	@Override
	public double m_7778_() {
		return f_119577_;
	}

	@Override
	public Attenuation m_7438_() {
		return f_119580_;
	}
}
