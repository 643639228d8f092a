/*
 * Reads an entity's wither sickness into a Sample: whether it is infected and being cured, and a
 * severity built from how much max health the sickness modifier removes after multipliers.
 */
package com.rensaren.cwsmoptimizations.feature;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import nonamecrackers2.witherstormmod.common.capability.WitherSicknessTracker;
import nonamecrackers2.witherstormmod.common.init.WitherStormModCapabilities;

public final class SicknessState {
    public static final UUID HEALTH_MODIFIER = UUID.fromString("08BA7AB9-0056-4B4F-AA13-7103B4B9D127");

    public record Sample(boolean infected, boolean curing, float severity) {}

    public static Sample sample(LivingEntity living) {
        WitherSicknessTracker tracker = living
            .getCapability(WitherStormModCapabilities.WITHER_SICKNESS_TRACKER).orElse(null);
        // No tracker or no infection yields an all-clear sample.
        if (tracker == null || !tracker.isInfected()) return new Sample(false, false, 0);
        AttributeInstance health = living.m_21051_(Attributes.f_22276_);
        AttributeModifier modifier = health == null ? null : health.m_22111_(HEALTH_MODIFIER);
        // Only a negative amount counts as removed health.
        double removed = modifier == null ? 0 : Math.max(0, -modifier.m_22218_());
        if (health != null) {
            double multipliedTotal = 1;
            // Scales the removed amount by the product of (1 + amount) over MULTIPLY_TOTAL times 1
            // plus the summed MULTIPLY_BASE amounts, floored at 0: -4 with a +0.5 base and +0.2
            // total removes 4 * 1.2 * 1.5 = 7.2.
            for (AttributeModifier multiplier : health.m_22104_(AttributeModifier.Operation.MULTIPLY_TOTAL)) {
                multipliedTotal *= 1 + multiplier.m_22218_();
            }
            double multipliedBase = 1;
            for (AttributeModifier multiplier : health.m_22104_(AttributeModifier.Operation.MULTIPLY_BASE)) {
                multipliedBase += multiplier.m_22218_();
            }
            removed *= Math.max(0, multipliedTotal * multipliedBase);
        }
        return new Sample(true, tracker.isBeingCured(), FeatureMath.severity(-removed, living.m_21233_()));
    }

    private SicknessState() {}
}
