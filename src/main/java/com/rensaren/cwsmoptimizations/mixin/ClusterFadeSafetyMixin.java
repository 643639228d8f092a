/*
 * Takes over a client cluster's fade while eye absorption is active. calculateFade is cancelled,
 * and fadeAmount is set from EyeAbsorptionCurve.scale of a fraction sampled from the distance to
 * the eye. The fraction is sampled once per f_19797_ value and can only fall while eye scaling
 * stays on. lerpFadeAmount blends the last two samples each frame. Outside that state the mod's
 * own fade runs, and any non-finite or negative result is forced to 0.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.client.feature.ClientEyeAbsorption;
import com.rensaren.cwsmoptimizations.feature.EyeAbsorptionCurve;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.client.entity.ClientBlockClusterEntity;
import nonamecrackers2.witherstormmod.common.config.WitherStormModConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ClientBlockClusterEntity.class, remap = false)
public abstract class ClusterFadeSafetyMixin
{
	@Shadow
	public float fadeAmount;

	@Unique
	private boolean cwsm$eyeScale;

	/**
	 * Integer.MIN_VALUE marks "not sampled"; resetting to it forces a fresh sample the next time
	 * absorption becomes active.
	 */
	@Unique
	private int cwsm$sampleTick = Integer.MIN_VALUE;

	@Unique
	private double cwsm$fraction = 1.0D;

	@Unique
	private double cwsm$previousFraction = 1.0D;

	@Inject(method = "calculateFade", at = @At("HEAD"), cancellable = true)
	private void cwsm$smoothEyeFade(CallbackInfo ci)
	{
		ClientBlockClusterEntity cluster = (ClientBlockClusterEntity) (Object) this;
		Vec3 eye = ClientEyeAbsorption.eye(cluster);
		if (!ClientEyeAbsorption.active(cluster) || eye == null || cluster.getShakeTime() > 0 ||
				!WitherStormModConfig.CLIENT.blockClusterRendering.get())
		{
			this.cwsm$eyeScale = false;
			this.cwsm$sampleTick = Integer.MIN_VALUE;
			return;
		}
		if (this.cwsm$sampleTick != cluster.f_19797_)
		{
			double fraction = EyeAbsorptionCurve.fraction(
					ClientEyeAbsorption.distance(cluster, 1.0F),
					FeatureParameter.EYE_FADE.visual() + FeatureParameter.EYE_FADE_OFFSET.visual());
			// On the first active tick both values take the new sample. Example: samples 0.8, 0.9,
			// 0.5 give fractions 0.8, 0.8, 0.5, each with a previous value of 0.8.
			this.cwsm$previousFraction = this.cwsm$eyeScale ? this.cwsm$fraction : fraction;
			this.cwsm$fraction = this.cwsm$eyeScale ? Math.min(this.cwsm$fraction, fraction) : fraction;
			this.cwsm$sampleTick = cluster.f_19797_;
		}
		this.cwsm$eyeScale = true;
		this.fadeAmount = EyeAbsorptionCurve.scale(this.cwsm$fraction);
		ci.cancel();
	}

	@Inject(method = "lerpFadeAmount", at = @At("HEAD"), cancellable = true)
	private void cwsm$frameScale(float partialTick, CallbackInfoReturnable<Float> ci)
	{
		// partialTick goes through Mth.m_14036_ with bounds 0 and 1, then through Mth.m_14139_
		// with previousFraction and fraction, and the result is scaled. When eye scaling is off,
		// the original method runs instead.
		if (this.cwsm$eyeScale && ClientEyeAbsorption.active((ClientBlockClusterEntity) (Object) this))
			ci.setReturnValue(EyeAbsorptionCurve.scale(Mth.m_14139_(Mth.m_14036_(partialTick, 0.0F, 1.0F),
					this.cwsm$previousFraction, this.cwsm$fraction)));
	}

	@Inject(method = "calculateFade", at = @At("RETURN"))
	private void cwsm$finiteFade(CallbackInfo ci)
	{
		if (!Float.isFinite(this.fadeAmount) || this.fadeAmount < 0.0F)
			this.fadeAmount = 0.0F;
	}
}
