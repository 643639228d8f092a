/*
 * Replaces two amulet tooltip strings with translated text when the amulet localization option is
 * on. Both hooks run after the original method and read the tag entries named by the id plus
 * "Dist" and the id plus "Name".
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.FeatureConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import nonamecrackers2.witherstormmod.common.item.AmuletItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AmuletItem.class, remap = false)
public abstract class AmuletLocalizationMixin {
    @Inject(method = "getDistString", at = @At("RETURN"), cancellable = true)
    private static void cwsm$missingDistance(String id, CompoundTag tag, CallbackInfoReturnable<String> ci) {
        // A missing distance entry reads as 0 from the tag, so only an explicitly negative stored
        // distance with a recorded name gets the not-nearby text.
        if (FeatureConfig.AMULET_LOCALIZATION.get() && tag.m_128451_(id + "Dist") < 0 &&
                tag.m_128441_(id + "Name")) {
            ci.setReturnValue(Component.m_237115_(
                    "description.cwsmfeatures.amulet.notNearby").getString());
        }
    }

    @Inject(method = "getTrackingName", at = @At("RETURN"), cancellable = true)
    private static void cwsm$emptyTracking(String id, CompoundTag tag, CallbackInfoReturnable<String> ci) {
        if (!FeatureConfig.AMULET_LOCALIZATION.get() || tag.m_128441_(id + "Name")) {
            return;
        }
        // Only applies when no name is stored; the original return value decides between the
        // no-storm key and the generic empty key.
        String key = ci.getReturnValue().equals("No Nearby Wither Storm") ?
                "description.cwsmfeatures.amulet.noStorm" :
                "description.cwsmfeatures.amulet.empty";
        ci.setReturnValue(Component.m_237115_(key).getString());
    }
}
