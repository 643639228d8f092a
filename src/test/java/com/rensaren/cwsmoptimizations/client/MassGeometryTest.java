/*
 * Checks three mesh helpers by drawing into recording vertex sinks under a pose turned 0.7 radians
 * about y. MassMesh must match a ModelPart's own output and bake again when its cube list changes.
 * ZeroEmissionVertexConsumer must drop quads that sample only zero texels. MassUnderglow must
 * split a tentacle base into its underside and the rest while its switch is on.
 */
package com.rensaren.cwsmoptimizations.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.rensaren.cwsmoptimizations.feature.FeatureConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.texture.OverlayTexture;

import nonamecrackers2.witherstormmod.client.instancing.BufferedInstance;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

/**
 * J32: the packed mass mesh, zero-emission culling and the underglow switch.
 */
class MassGeometryTest {
    static final int LIGHT = 0xF000F0;

    /**
     * Builds a cube of the given edge length centred on the origin.
     */
    static ModelPart.Cube cube(float size) {
        return new ModelPart.Cube(0, 0, -size / 2F, -size / 2F, -size / 2F, size, size, size, 0F, 0F, 0F, 64F, 64F);
    }

    static Fixtures.Vertices draw(BufferedInstance.Bufferable draw) {
        PoseStack pose = new PoseStack();
        // The rotation makes transform mistakes show up in x and z, where an identity pose would
        // hide them.
        pose.m_252781_(new Quaternionf().rotationY(0.7F));
        Fixtures.Vertices vertices = new Fixtures.Vertices();
        draw.bufferInto(pose, vertices, LIGHT, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
        return vertices;
    }

    /**
     * Requires equal vertex counts, then compares all nine recorded floats of each vertex within
     * 1e-5.
     */
    static void assertSameVertices(Fixtures.Vertices expected, Fixtures.Vertices actual) {
        assertEquals(expected.list.size(), actual.list.size());
        for (int i = 0; i < expected.list.size(); ++i)
            assertArrayEquals(expected.list.get(i), actual.list.get(i), 1e-5F);
    }

    @Test
    void theMassMeshDrawsTheCubesAsTheModelDoesAndFollowsCubeChanges() {
        List<ModelPart.Cube> cubes = new ArrayList<>(List.of(cube(8F)));
        ModelPart head = new ModelPart(new ArrayList<>(List.of(cube(2F))), new HashMap<>());
        head.m_104227_(0F, -6F, 0F);
        head.m_171327_(0.4F, 0F, 0F);
        ModelPart mass = new ModelPart(cubes, new HashMap<>(Map.of("head", head)));
        mass.m_104227_(1F, 2F, 3F);
        BufferedInstance.Bufferable original = mass::m_104306_;
        assertTrue(MassMesh.supported(mass));
        assertSameVertices(draw(original), draw(MassMesh.wrap(mass, original)));
        // The mass cube and the head's cube give two cubes of 24 vertices each.
        assertEquals(2 * 24, draw(original).list.size());

        // A replaced cube is baked again rather than drawn from the old bake.
        cubes.set(0, cube(4F));
        // After the list entry is swapped for a 4-unit cube, the wrapped mesh must still match the
        // model.
        assertSameVertices(draw(original), draw(MassMesh.wrap(mass, original)));

        // A cube of another class keeps the model's own drawing.
        cubes.set(0, new ModelPart.Cube(0, 0, 0F, 0F, 0F, 1F, 1F, 1F, 0F, 0F, 0F, 64F, 64F) {});
        // An anonymous Cube subclass makes supported false, and wrap then hands back the very
        // Bufferable it was given.
        assertFalse(MassMesh.supported(mass));
        assertSame(original, MassMesh.wrap(mass, original));
    }

    static void quad(VertexConsumer consumer, float u0, float v0, float u1, float v1) {
        // Writes the four corners of one quad, all at the origin and differing only in u and v.
        float[][] uv = {{u0, v0}, {u1, v0}, {u1, v1}, {u0, v1}};
        for (float[] corner : uv)
            consumer.m_5954_(0F, 0F, 0F, 1F, 1F, 1F, 1F, corner[0], corner[1], OverlayTexture.f_118083_, LIGHT, 0F, 1F, 0F);
    }

    @Test
    void quadsOverOnlyZeroTexelsAreDroppedAndTheRestKeptInOrder() {
        int[] pixels = new int[16 * 16];
        // Only texel (12, 12) of the 16 by 16 mask is nonzero.
        pixels[12 * 16 + 12] = 0xFFFFFFFF;
        Fixtures.Vertices out = new Fixtures.Vertices();
        ZeroEmissionVertexConsumer filter = new ZeroEmissionVertexConsumer(out, new ZeroTexelMask(16, 16, pixels));
        // u and v from 0.125 to 0.25 cover texels 2 to 4, all zero, so this is the quad that gets
        // removed.
        quad(filter, 0.125F, 0.125F, 0.25F, 0.25F);
        // This quad covers texels 10 to 11, which are also zero. It is still kept and comes out
        // first, since its widened window reaches the nonzero texel at 12.
        quad(filter, 0.625F, 0.625F, 0.6875F, 0.6875F);
        // Its widened texel window leaves the texture, so it is kept although its texels are zero.
        quad(filter, 0F, 0.5F, 0.0625F, 0.5625F);
        // A lone vertex is held back rather than passed on, so out holds only the two kept quads'
        // 8 vertices until finish releases it as the 9th.
        filter.m_5954_(0F, 0F, 0F, 1F, 1F, 1F, 1F, 0.1F, 0.1F, 0, LIGHT, 0F, 1F, 0F);
        assertEquals(8, out.list.size());
        filter.finish();
        assertEquals(9, out.list.size());
        assertEquals(1, filter.removedQuads());
        assertEquals(0.625F, out.list.get(0)[3]);
        // Index 4 starts the second kept quad, the one at the texture's edge with u 0.
        assertEquals(0F, out.list.get(4)[3]);
    }

    @Test
    void underglowTakesTheUndersideFacesOnlyWhileSwitchedOn() {
        ModelPart base = new ModelPart(new ArrayList<>(List.of(cube(8F))), new HashMap<>());
        WitherStormEntity storm = new WitherStormEntity(null, null);
        BufferedInstance.Bufferable tentacle = (pose, consumer, light, overlay, r, g, b, a) ->
                MassUnderglow.renderTentacleBase(storm, base, pose, consumer, light, overlay, r, g, b, a);
        boolean underglow = FeatureConfig.MASS_UNDERGLOW.get();
        try {
            FeatureConfig.MASS_UNDERGLOW.set(false);
            // With the switch off, renderTentacleBase emits the whole cube, 24 vertices.
            assertEquals(24, draw(tentacle).list.size());
            FeatureConfig.MASS_UNDERGLOW.set(true);
            Fixtures.Vertices rest = draw(tentacle);
            // Switched on, one face of four vertices is left out, and every remaining vertex has
            // normal y below 0.99, so the dropped face is the one with normal y near 1.
            assertEquals(20, rest.list.size());
            for (float[] vertex : rest.list)
                assertTrue(vertex[7] < 0.99F);
            Fixtures.Vertices underside = draw((pose, consumer, light, overlay, r, g, b, a) ->
                    MassUnderglow.render(base, pose, consumer, light, overlay, r, g, b, a));
            // MassUnderglow.render draws just that face, with every vertex at the fixed U and V.
            assertEquals(4, underside.list.size());
            for (float[] vertex : underside.list) {
                assertEquals(MassUnderglow.U, vertex[3]);
                assertEquals(MassUnderglow.V, vertex[4]);
            }
            // While the storm plays dead, the full cube is drawn again even though the switch is
            // on.
            storm.setPlayingDead(true);
            assertEquals(24, draw(tentacle).list.size());
        } finally {
            FeatureConfig.MASS_UNDERGLOW.set(underglow);
        }
    }
}
