/*
 * Tests ClientShaders program registration, the private checks that decide whether the bundled
 * instanced shaders can be used, and the engine's reaction to a shader pack reload. Registration
 * is measured by the change in ClientShaders.generation. The resource checks are called through
 * reflection against Fixtures resource managers, where a named resource, when one is given, counts
 * as replaced. A reload is simulated by bumping the Iris pipeline reload counter between render
 * ticks, with builds counted by a bufferable that emits nothing.
 */
package com.rensaren.cwsmoptimizations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.rensaren.cwsmoptimizations.feature.FeatureConfig;

import java.io.IOException;
import java.lang.reflect.Method;

import net.irisshaders.iris.Iris;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.client.event.RegisterShadersEvent;

import org.junit.jupiter.api.Test;

/**
 * J34: the instanced shaders and the shader pack reload observer.
 */
class ClientShadersTest {
    @Test
    void registersTheFiveInstancedPrograms() throws IOException {
        int before = ClientShaders.generation();
        ClientShaders.register(new RegisterShadersEvent(Fixtures.resources(null)));
        // generation rises by one for each program registered: two debris programs plus three
        // cluster kinds makes five.
        assertEquals(before + 5, ClientShaders.generation());
        assertNotNull(ClientShaders.getDebrisShader());
        assertNotNull(ClientShaders.getDebrisEyesShader());
        // Cluster kinds 0, 1 and 2 each have a program.
        for (int kind = 0; kind < 3; ++kind)
            assertNotNull(ClientShaders.getClusterShader(kind));
    }

    /**
     * The checks run after the driver is asked for instancing, so they are called directly here.
     */
    @Test
    void theBundledShadersPassTheResourceChecksUntilAPackReplacesOne() throws ReflectiveOperationException {
        Method cluster = ClusterBatcher.class.getDeclaredMethod("resources", String.class);
        Method debris = DebrisInstancer.class.getDeclaredMethod("bundledShader", String.class);
        // Both methods are private and static, so they are invoked with a null target.
        cluster.setAccessible(true);
        debris.setAccessible(true);
        Minecraft mc = Minecraft.m_91087_();
        // The game's resource manager is swapped for fixtures and restored in finally.
        ResourceManager saved = mc.f_91036_;
        try {
            mc.f_91036_ = Fixtures.resources(null);
            for (String kind : new String[] {"solid", "cutout", "cutout_mipped"})
                assertTrue((Boolean) cluster.invoke(null, kind));
            for (String file : new String[] {"debris_instanced.vsh", "debris_instanced.json", "debris_eyes_instanced.vsh",
                    "debris_eyes_instanced.json"})
                assertTrue((Boolean) debris.invoke(null, file));
            mc.f_91036_ = Fixtures.resources("cwsmoptimizations:shaders/core/cluster_cutout_instanced.vsh");
            // Replacing one kind's vertex shader fails only that kind; solid still passes.
            assertFalse((Boolean) cluster.invoke(null, "cutout"));
            assertTrue((Boolean) cluster.invoke(null, "solid"));
            mc.f_91036_ = Fixtures.resources("minecraft:shaders/include/fog.glsl");
            // A replaced shared include also fails solid, so the check covers files beyond the
            // kind's own shaders.
            assertFalse((Boolean) cluster.invoke(null, "solid"));
            mc.f_91036_ = Fixtures.resources("cwsmoptimizations:shaders/core/debris_eyes_instanced.json");
            // Replacing the eyes program's json fails the check for that file.
            assertFalse((Boolean) debris.invoke(null, "debris_eyes_instanced.json"));
        } finally {
            mc.f_91036_ = saved;
        }
    }

    @Test
    void aShaderPackReloadDropsCachedGeometryOnce() {
        BufferedDrawEngine engine = BufferedDrawEngine.get();
        int[] builds = {0};
        Runnable draw = () -> {
            engine.flags(false, false, false, false, true);
            // The bufferable only counts builds, so a build is seen without any vertices being
            // written.
            engine.render("storm", RenderType.m_110451_(), () -> false, (pose, consumer, light, overlay, r, g, b, a) -> ++builds[0],
                    new PoseStack(), 0xF000F0, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F, false);
        };
        boolean observing = FeatureConfig.OCULUS_RELOAD.get();
        // The reload observer is turned on for this test. finally restores the setting and reloads
        // the level, so no geometry cached here reaches other tests.
        FeatureConfig.OCULUS_RELOAD.set(true);
        try {
            engine.levelReload();
            engine.renderTick();
            draw.run();
            engine.renderTick();
            draw.run();
            // Starting from an empty cache, two ticks and draws build only once, because the
            // second draw reuses the geometry.
            assertEquals(1, builds[0]);

            // The filtered key is taken before the reload to compare with the key after it.
            Object key = MassMesh.filteredKey("mass");
            // Bumping the reload counter makes the next renderTick drop the cached geometry, so
            // the following draw rebuilds.
            ++Iris.PIPELINES.reloads;
            engine.renderTick();
            draw.run();
            assertEquals(2, builds[0]);
            // The reload also changes the filtered key.
            assertNotEquals(key, MassMesh.filteredKey("mass"));
            engine.renderTick();
            draw.run();
            // A further tick with no new reload keeps the rebuilt geometry, so the drop happens
            // once per reload.
            assertEquals(2, builds[0]);
        } finally {
            FeatureConfig.OCULUS_RELOAD.set(observing);
            engine.levelReload();
        }
    }
}
