/*
 * Wraps another sound instance and forwards every property except volume, pitch, start-silent,
 * play permission, ticking and stopping. Each tick advances a counter that drives a linear ramp of
 * volume and pitch between start and end values read from feature parameters at construction. The
 * ramps are multiplied onto the wrapped sound's values only while DYNAMIC_BEAM is enabled, and the
 * sound stops once its storm is gone.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureConfig;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

/** Wraps a beam activation sound, ramping its volume and pitch over a configured number of ticks. */
public final class DynamicBeamActivationSound implements TickableSoundInstance {
	private final SoundInstance original;
	private final WitherStormEntity owner;
	private final int duration;
	private final float startVolume, endVolume, startPitch, endPitch;
	private int ticks;

	public DynamicBeamActivationSound(final SoundInstance original, final WitherStormEntity owner) {
		this.original = original;
		this.owner = owner;
		// Ramp settings are captured once, so changing them does not affect a sound that is
		// already playing.
		this.duration = FeatureParameter.LOCAL_BEAM_SOUND_TICKS.get();
		// Parameters are percentages; for example, 35 becomes a 0.35 multiplier.
		this.startVolume = FeatureParameter.LOCAL_BEAM_SOUND_START_VOLUME.get() / 100F;
		this.endVolume = FeatureParameter.LOCAL_BEAM_SOUND_END_VOLUME.get() / 100F;
		this.startPitch = FeatureParameter.LOCAL_BEAM_SOUND_START_PITCH.get() / 100F;
		this.endPitch = FeatureParameter.LOCAL_BEAM_SOUND_END_PITCH.get() / 100F;
	}

	/** The warm-up fraction shared by the volume and pitch ramps; a zero duration snaps to the end values. */
	private float progress() {
		// For example, with a duration of 40 and 10 ticks, progress is 0.25; from tick 40 on it
		// stays at 1.
		return this.duration == 0 ? 1F : Math.min((float) this.ticks / this.duration, 1F);
	}

	@Override public ResourceLocation m_7904_() { return this.original.m_7904_(); }
	@Override public WeighedSoundEvents m_6775_(SoundManager soundManager) { return this.original.m_6775_(soundManager); }
	@Override public Sound m_5891_() { return this.original.m_5891_(); }
	@Override public SoundSource m_8070_() { return this.original.m_8070_(); }
	@Override public boolean m_7775_() { return this.original.m_7775_(); }
	@Override public boolean m_7796_() { return this.original.m_7796_(); }
	@Override public int m_7766_() { return this.original.m_7766_(); }
	/**
	 * With start 0, end 100, overall volume 50 and progress 0.25, the result is 0.25 × 0.5 = 0.125
	 * of the original. The overall volume and the toggle are read on every call, unlike the ramp
	 * ends.
	 */
	@Override public float m_7769_() { return !FeatureConfig.DYNAMIC_BEAM.get() ? this.original.m_7769_() : this.original.m_7769_() * Mth.m_14179_(this.progress(), this.startVolume, this.endVolume) * (FeatureParameter.LOCAL_BEAM_SOUND_VOLUME.get() / 100F); }
	/**
	 * Pitch uses the same progress but has no overall multiplier.
	 */
	@Override public float m_7783_() { return !FeatureConfig.DYNAMIC_BEAM.get() ? this.original.m_7783_() : this.original.m_7783_() * Mth.m_14179_(this.progress(), this.startPitch, this.endPitch); }
	@Override public double m_7772_() { return this.original.m_7772_(); }
	@Override public double m_7780_() { return this.original.m_7780_(); }
	@Override public double m_7778_() { return this.original.m_7778_(); }
	@Override public SoundInstance.Attenuation m_7438_() { return this.original.m_7438_(); }
	/// A volume ramp that starts from zero must still be allowed to start silent.
	@Override public boolean m_7784_() { return this.original.m_7784_() || this.startVolume == 0F && this.endVolume > 0F; }
	/**
	 * A sound whose stop condition already holds is refused before it starts.
	 */
	@Override public boolean m_7767_() { return this.original.m_7767_() && !this.m_7801_(); }
	/**
	 * One tick per call advances the shared ramp progress.
	 */
	@Override public void m_7788_() { this.ticks++; }
	/** Stops once the storm is removed, dead, or no longer in the client's level. */
	@Override public boolean m_7801_() { return this.owner.m_213877_() || !this.owner.m_6084_() || this.owner.m_9236_() != Minecraft.m_91087_().f_91073_; }
}
