/*
 * Mixes into the storm head model so the tractor beam's visibility and the head's pose follow the
 * injury and beam helpers, and so the lower jaw rests closed when nothing else is moving it. After
 * shouldRenderTractorBeam returns, its answer is forced on while the beam is warming and forced
 * off while the head is injured or not ready. After setupAnimations returns, the injury blend and
 * beam state are updated before their poses are applied to head. Only then is the idle jaw offset
 * taken back out.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.client.feature.DynamicTractorBeam;
import com.rensaren.cwsmoptimizations.client.feature.HeadInjuryBlend;
import com.rensaren.cwsmoptimizations.client.feature.InjuredHeadPose;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import nonamecrackers2.witherstormmod.api.common.entity.WitherStormBase;
import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.HeadModel;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value=HeadModel.class,remap=false)
public abstract class IdleMouthMixin{
	@Shadow @Final protected ModelPart lower,head; @Shadow public float animationOffset;
	@Inject(method="shouldRenderTractorBeam",at=@At("RETURN"),cancellable=true)
	private void cwsm$waitForHeadRecovery(LivingEntity entity,int head,CallbackInfoReturnable<Boolean> ci){
		// Warming wins outright, even over an original false. Otherwise an original true is turned
		// off for an injured pose, or for a storm whose beam is not ready at 0F.
		if(entity instanceof WitherStormEntity storm&&DynamicTractorBeam.warming(storm,head))ci.setReturnValue(true);
		else if(ci.getReturnValue()&&(InjuredHeadPose.active(entity,head)||entity instanceof WitherStormEntity storm&&!DynamicTractorBeam.ready(storm,head,0F)))ci.setReturnValue(false);
	}
	@Inject(method="setupAnimations",at=@At("RETURN"))
	private void cwsm$closeAtRest(LivingEntity entity,float partial,float ticks,float yaw,float pitch,int headId,CallbackInfo ci){
		// The updates run before the matching pose calls, so each pose reads state already
		// advanced for this partial tick.
		HeadInjuryBlend.update(entity,headId,partial);
		if(entity instanceof WitherStormEntity storm)DynamicTractorBeam.update(storm,headId,partial);
		InjuredHeadPose.apply(head,entity,headId,partial);
		if(entity instanceof WitherStormEntity storm)DynamicTractorBeam.pose(head,storm,headId,partial);
		// The jaw is left alone if the feature parameter is 0, the entity is not a storm base, or
		// a full storm is below phase 4. It is also left alone if the storm is dead or playing
		// dead, or if lower's f_104205_ rotation exceeds 1.0E-4, since something else is then
		// driving the jaw.
		if(FeatureParameter.LOCAL_IDLE_MOUTH.get()==0||!(entity instanceof WitherStormBase storm)||entity instanceof WitherStormEntity stormEntity&&stormEntity.getPhase()<4||storm.isDeadOrPlayingDead()||Math.abs(lower.f_104205_)>1.0E-4F)return;
		// The idle angle swings between about -0.359 and -0.233. That is (0.065±0.02)·π-0.5, over
		// a period set by ticks, partial and this head's animationOffset.
		float idle=(0.065F+0.02F*Mth.m_14089_((entity.f_19797_+partial+animationOffset)*.1F))*3.1415927F-.5F;
		// The factor smooth is 1 minus a smoothstep of the gap between the current angle and the
		// idle one. The gap is scaled so 0.45 or more counts as fully animated. A gap of 0 gives
		// smooth=1, 0.225 gives 0.5, and ≥0.45 gives 0.
		float animated=lower.f_104203_-idle,blend=Mth.m_14036_(Math.abs(animated)/.45F,0F,1F),smooth=1F-blend*blend*(3F-2F*blend);
		// With smooth=1 the whole idle angle is subtracted and the jaw ends at 0. Larger animated
		// gaps keep more of their motion.
		lower.f_104203_-=smooth*idle;
	}
}
