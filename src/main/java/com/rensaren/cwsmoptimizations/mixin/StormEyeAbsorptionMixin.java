/*
 * For entities where EyeClusterAbsorption.target returns a point, the first Vec3 and first AABB
 * arguments of doEntityPulling are changed. The Vec3 becomes that point and the AABB becomes
 * EyeClusterAbsorption.box of it. When target returns null, both arguments keep their original
 * values.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.EyeClusterAbsorption;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = WitherStormEntity.class, remap = false)
public abstract class StormEyeAbsorptionMixin
{
    @ModifyVariable(method = "doEntityPulling", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private Vec3 cwsm$eyePoint(Vec3 original, Entity entity, Vec3 stormPos, AABB bodyBox)
    {
        Vec3 eye = EyeClusterAbsorption.target(entity, (WitherStormEntity) (Object) this);
        return eye == null ? original : eye;
    }

    /**
     * ordinal 0 selects the first AABB parameter. Each modifier calls target on its own, so the
     * point and box change together only while both calls return the same result.
     */
    @ModifyVariable(method = "doEntityPulling", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private AABB cwsm$eyeBox(AABB original, Entity entity, Vec3 stormPos, AABB bodyBox)
    {
        Vec3 eye = EyeClusterAbsorption.target(entity, (WitherStormEntity) (Object) this);
        return eye == null ? original : EyeClusterAbsorption.box(eye);
    }
}
