/*
 * Hooks a storm renderer can call to change the pose stack: one for rotation, given bob, entity
 * rotation and partial tick, and one for scale.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.mojang.blaze3d.vertex.PoseStack;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

/** Hooks for adjusting the Wither Storm's render transforms. */
public interface StormRenderTransform {
    void cwsm$rotations(WitherStormEntity storm, PoseStack pose, float bob, float entityRot, float partial);
    void cwsm$scale(WitherStormEntity storm, PoseStack pose, float partial);
}
