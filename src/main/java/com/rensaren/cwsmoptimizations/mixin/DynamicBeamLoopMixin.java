/*
 * Scales the tractor-beam loop's volume after the mod computes it, when the dynamic-beam feature
 * is on.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.client.feature.DynamicTractorBeam;
import com.rensaren.cwsmoptimizations.feature.FeatureConfig;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;

import nonamecrackers2.witherstormmod.client.audio.WitherStormTractorBeamLoop;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WitherStormTractorBeamLoop.class, remap = false)
public abstract class DynamicBeamLoopMixin {
   @Inject(method = "calculateVolume", at = @At("RETURN"))
   private void cwsm$envelope(CallbackInfo callback) {
      // With the feature off, the computed volume is left as is.
      if (!FeatureConfig.DYNAMIC_BEAM.get()) return;
      // The volume becomes volume × gain (or × 1 when LOCAL_BEAM_LOOP_SYNC is 0) ×
      // LOCAL_BEAM_SOUND_VOLUME / 100; for example, 0.8 with sync off and a setting of 50 gives
      // 0.4.
      WitherStormTractorBeamLoop loop = (WitherStormTractorBeamLoop) (Object) this;
      ((SoundVolumeAccessor) this).cwsm$volume(((SoundVolumeAccessor) this).cwsm$volume()
              * (FeatureParameter.LOCAL_BEAM_LOOP_SYNC.get() != 0
              ? DynamicTractorBeam.gain((WitherStormEntity) loop.getEntity(), loop.getHead(), 0.0F)
              : 1.0F)
              * (FeatureParameter.LOCAL_BEAM_SOUND_VOLUME.get() / 100.0F));
   }
}
