package com.rensaren.cwsmoptimizations.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Test helpers: a client resource manager and a vertex sink that keeps what it is given.
 */
final class Fixtures {
    private Fixtures() {}

    /**
     * The mod's files come from its own resources, Minecraft's from the vanilla pack; the one id
     * named by replaced (if any) comes from a resource pack with other bytes.
     */
    static ResourceManager resources(String replaced) {
        return id -> {
            if (id.toString().equals(replaced))
                return Optional.of(new Resource("file/pack", () -> new ByteArrayInputStream(new byte[] {1})));
            if (!id.m_135827_().equals("cwsmoptimizations"))
                return Optional.of(new Resource("vanilla", () -> new ByteArrayInputStream(new byte[0])));
            URL url = Fixtures.class.getResource("/assets/cwsmoptimizations/" + id.m_135815_());
            return url == null ? Optional.empty() : Optional.of(new Resource("mod_resources", url::openStream));
        };
    }

    /**
     * Keeps each whole vertex as x, y, z, u, v, light, nx, ny, nz.
     */
    static final class Vertices implements VertexConsumer {
        final List<float[]> list = new ArrayList<>();

        @Override
        public void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v, int overlay,
                            int light, float nx, float ny, float nz) {
            list.add(new float[] {x, y, z, u, v, light, nx, ny, nz});
        }

        @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
        @Override public void m_5752_() {}
        @Override public void m_7404_(int r, int g, int b, int a) {}
        @Override public void m_141991_() {}
    }
}
