/*
 * Stops injured storm heads from launching skulls while the INJURED_NO_SKULLS game rule is on.
 * Normal, flaming and blue flaming skull spawns are each cancelled at their start when
 * cwsm$blocked is true for that head.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.FeatureSettings;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value=WitherStormEntity.class,remap=false)
public abstract class InjuredHeadSkullMixin{
	/**
	 * This is true only when the level's f_46443_ flag is false, the head index is 0 to 2, that
	 * head is injured and the rule reads true. The bounds test runs before isHeadInjured, so an
	 * index such as -1 or 3 is never blocked.
	 */
	@Unique private boolean cwsm$blocked(int head){WitherStormEntity storm=(WitherStormEntity)(Object)this;
		return !storm.m_9236_().f_46443_&&head>=0&&head<3&&storm.isHeadInjured(head)&&storm.m_9236_().m_46469_().m_46207_(FeatureSettings.INJURED_NO_SKULLS);}
	/**
	 * Cancelling at HEAD skips the whole method, not just the projectile.
	 */
	@Inject(method="performRangedAttack(IDDDZ)V",at=@At("HEAD"),cancellable=true)private void cwsm$normal(int head,double x,double y,double z,boolean dangerous,CallbackInfo ci){if(cwsm$blocked(head))ci.cancel();}
	@Inject(method={"spawnFlamingWitherSkull","spawnBlueFlamingWitherSkull"},at=@At("HEAD"),cancellable=true)private void cwsm$flaming(int head,double x,double y,double z,CallbackInfo ci){if(cwsm$blocked(head))ci.cancel();}
}
