/*
 * Declares one method taking the same inputs as PulseGeometryCache.geometry and returning a model
 * part.
 */
package com.rensaren.cwsmoptimizations.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.RandomSource;

import org.joml.Vector3f;

public interface PulseGeometryProvider {
    ModelPart cwsm$pulseGeometry(int slot, Vector3f pos, RandomSource random);
}
