/*
 * Bends a Wither Storm head's model part downward when that head is injured, blending from the
 * animated pose by an injury weight. active gates on config, world option 16, phase 4 or later, a
 * storm that is not dead, and a head index from 0 to 2. apply then moves the pitch toward the
 * configured angle and the yaw around REST_YAW.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureConfig;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public final class InjuredHeadPose {
    public static final float DOWN_PITCH = -(float) Math.toRadians(90.0D);
    public static final float REST_YAW = 3.1416F;
    public static final float MAX_YAW_SWAY = (float) Math.toRadians(12.0D);

    public static boolean active(LivingEntity entity, int head) {
        return FeatureConfig.INJURED_HEAD_DOWN.get()
                && entity instanceof WitherStormEntity storm
                && VisualFeaturePolicy.enabled(storm.m_9236_(), 16)
                && storm.getPhase() >= 4 && !storm.isDeadOrPlayingDead()
                && head >= 0 && head < 3 && weight(entity, head) > 0.0F;
    }

    public static void apply(ModelPart root, LivingEntity entity, int head, float partial) {
        if (!active(entity, head)) return;
        float weight = weight(entity, head);
        float downPitch = -(float) Math.toRadians(FeatureParameter.LOCAL_INJURED_PITCH.get());
        // The target yaw stays near REST_YAW, offset by the configured degrees times Mth.m_14031_
        // of how far the current yaw sits from it.
        float targetYaw = REST_YAW + (float) Math.toRadians(FeatureParameter.LOCAL_INJURED_YAW.get())
                * Mth.m_14031_(root.f_104204_ - REST_YAW);
        // The difference is wrapped in degrees with Mth.m_14177_, so the blend takes the short way
        // round.
        float delta = (float) Math.toRadians(Mth.m_14177_((float) Math.toDegrees(targetYaw - root.f_104204_)));
        // Full weight snaps to the target. A partial weight, such as 0.5, moves the yaw by that
        // fraction of the wrapped difference and lerps the pitch by the same fraction.
        if (weight >= 1.0F) {
            root.f_104204_ = targetYaw;
            root.f_104203_ = downPitch;
            return;
        }
        root.f_104204_ += weight * delta;
        root.f_104203_ = Mth.m_14179_(weight, root.f_104203_, downPitch);
    }

    /**
     * The cast relies on active having checked for WitherStormEntity first. Without blending, the
     * weight is strictly 0 or 1.
     */
    private static float weight(LivingEntity entity, int head) {
        if (!FeatureConfig.HEAD_INJURY_BLEND.get()) {
            return ((WitherStormEntity) entity).isHeadInjured(head) ? 1.0F : 0.0F;
        }
        return HeadInjuryBlend.weight(entity, head);
    }

    private InjuredHeadPose() {}
}
