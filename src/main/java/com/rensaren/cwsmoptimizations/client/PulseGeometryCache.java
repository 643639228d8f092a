/*
 * Hands out small one-cube model parts for up to 256 numbered slots, reusing a slot's baked part
 * while its position and drawn texture offsets are unchanged and baking a new one otherwise.
 * Reused parts are reset before being returned, so state a caller left on them does not carry
 * over.
 */
package com.rensaren.cwsmoptimizations.client;

import java.util.HashMap;
import java.util.stream.Collectors;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.util.RandomSource;

import org.joml.Vector3f;

public final class PulseGeometryCache {
    public static final int CAPACITY = 256;
    private final Entry[] entries = new Entry[CAPACITY];

    private static final class Entry {
        final int x, y, z, u, v;
        final ModelPart part;

        Entry(Vector3f pos, int u, int v) {
            this.x = Float.floatToRawIntBits(pos.x());
            this.y = Float.floatToRawIntBits(pos.y());
            this.z = Float.floatToRawIntBits(pos.z());
            this.u = u;
            this.v = v;
            this.part = bake(pos, u, v);
        }

        /**
         * Positions are compared by raw float bits, so only an exact match reuses a part; 0.0 and
         * -0.0 count as different.
         */
        boolean matches(Vector3f pos, int u, int v) {
            return x == Float.floatToRawIntBits(pos.x()) && y == Float.floatToRawIntBits(pos.y()) &&
                z == Float.floatToRawIntBits(pos.z()) && this.u == u && this.v == v;
        }
    }

    public ModelPart geometry(int slot, Vector3f pos, RandomSource random) {
        // u and v are drawn before the slot check, so random advances the same way whether the
        // slot hits, misses or is out of range; v is never below 16.
        int u = random.m_188503_(28);
        int v = Math.max(16, random.m_188503_(30));
        // Out-of-range slots get a fresh part that is not cached.
        if (slot < 0 || slot >= CAPACITY) return bake(pos, u, v);

        Entry entry = entries[slot];
        if (entry == null || !entry.matches(pos, u, v)) entries[slot] = entry = new Entry(pos, u, v);

        ModelPart part = entry.part;
        part.m_233560_(PartPose.f_171404_);
        part.m_171322_(PartPose.f_171404_);
        part.f_104207_ = true;
        part.f_233556_ = false;
        return part;
    }

    /**
     * Builds a single 1×1×1 cube at pos with offsets u and v and a 0.01 deformation.
     */
    private static ModelPart bake(Vector3f pos, int u, int v) {
        return new ModelPart(CubeListBuilder.m_171558_().m_171514_(u, v)
            .m_171488_(pos.x(), pos.y(), pos.z(), 1.0F, 1.0F, 1.0F, new CubeDeformation(0.01F))
            .m_171557_().stream().map(def -> def.m_171455_(32, 32)).collect(Collectors.toList()), new HashMap<>());
    }
}
