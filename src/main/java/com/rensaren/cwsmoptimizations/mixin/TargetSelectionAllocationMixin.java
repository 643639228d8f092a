/*
 * Replaces the Wither Storm targeting goal's findApplicableTarget. It reads a search range,
 * collects the living entities in the goal's search area through WorldUtil, and hands them to
 * OrderedTargetSelection together with two predicates and an ordering key held as fields. The
 * chosen entity, or null, is written to the shadowed target field. A chosen target also has
 * countContact called on its wither sickness tracker capability, if present. The callback is
 * always cancelled, so the original method body never runs.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.OrderedTargetSelection;

import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.entity.goal.WitherStormTargetingGoal;
import nonamecrackers2.witherstormmod.common.init.WitherStormModAttributes;
import nonamecrackers2.witherstormmod.common.init.WitherStormModCapabilities;
import nonamecrackers2.witherstormmod.common.util.WorldUtil;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WitherStormTargetingGoal.class, remap = false)
public abstract class TargetSelectionAllocationMixin {

    @Shadow @Final protected WitherStormEntity storm;
    @Shadow @Final protected int headIndex;
    @Shadow protected TargetingConditions targetConditions;
    @Shadow protected LivingEntity target;

    @Shadow protected abstract AABB getTargetSearchArea(double range);

    /**
     * Built once per goal instance and reused by every search. It reads storm, headIndex and
     * targetConditions at call time, so later reassignments of targetConditions are seen.
     */
    @Unique
    private final Predicate<LivingEntity> cwsm$applicable =
            e -> this.storm.targetApplicable(e, this.headIndex, this.targetConditions);

    /**
     * An entity passes when m_20191_().m_82309_() is above 0.5. Otherwise it passes only when
     * m_217043_().m_188503_(4) yields zero or less.
     */
    @Unique
    private final Predicate<LivingEntity> cwsm$admitted = e ->
            !(e.m_20191_().m_82309_() <= 0.5D) || e.m_217043_().m_188503_(4) <= 0;

    /**
     * Ordering key handed to OrderedTargetSelection, computed by m_20275_ from three values read
     * from the storm on each call.
     */
    @Unique
    private final ToDoubleFunction<LivingEntity> cwsm$distance = e ->
            e.m_20275_(this.storm.m_20185_(), this.storm.m_20188_(), this.storm.m_20189_());

    @Inject(method = "findApplicableTarget", at = @At("HEAD"), cancellable = true)
    private void cwsm$reuseQuerySnapshot(CallbackInfo ci) {
        // Phases above 3 use the f_22277_ attribute; phase 3 and below use the hunchback follow
        // range attribute.
        double range = this.storm.getPhase() > 3
                ? this.storm.m_21133_(Attributes.f_22277_)
                : this.storm.m_21133_(WitherStormModAttributes.HUNCHBACK_FOLLOW_RANGE.get());

        List<LivingEntity> candidates = WorldUtil.getPerformantEntitiesOfClass(
                (ServerLevel) this.storm.m_9236_(), LivingEntity.class, this.getTargetSearchArea(range));

        // Overwrites any previous target, including with null when nothing is selected.
        this.target = OrderedTargetSelection.select(
                candidates, this.cwsm$applicable, this.cwsm$admitted, this.cwsm$distance);

        if (this.target != null) {
            this.target.getCapability(WitherStormModCapabilities.WITHER_SICKNESS_TRACKER)
                    .ifPresent(cap -> cap.countContact());
        }
        // Cancelled even when no target was found, so the goal's own search never runs.
        ci.cancel();
    }
}
