/*
 * Renders the storm's debris clusters into recording vertex sinks, one per render type, with GPU
 * batching off, and checks view culling, the glow pass and the draw scope the mixin opens. view()
 * sets a 90 degree projection and gives the storm three clusters. render() swaps the client's
 * resource manager, reloads the instancer and draws 20 blocks down -z. restore() puts back the
 * resource manager, the batching switch and the projection and reloads the instancer, so each case
 * leaves the shared client as it found it.
 */
package com.rensaren.cwsmoptimizations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.rensaren.cwsmoptimizations.OptimizationMixinPlugin;
import com.rensaren.cwsmoptimizations.feature.FeatureConfig;
import com.rensaren.cwsmoptimizations.mixin.DebrisRendererMixin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.util.DebrisCluster;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * J31 with instancing off: instanced drawing itself needs a GL context.
 */
class DebrisRendererTest {
    static final ResourceLocation TEXTURE = new ResourceLocation("witherstormmod", "textures/entity/wither_storm.png");
    static final int LIGHT = 0x500050;

    final Minecraft mc = Minecraft.m_91087_();
    final ResourceManager resources = mc.f_91036_;
    final boolean batching = FeatureConfig.GPU_BATCHING.get();
    final Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
    final Map<RenderType, Fixtures.Vertices> drawn = new HashMap<>();
    /**
     * Each render type gets its own recorder on first request, so a type that is never drawn stays
     * absent from the map; the last test relies on that.
     */
    final MultiBufferSource buffers = type -> drawn.computeIfAbsent(type, key -> new Fixtures.Vertices());
    final WitherStormEntity storm = new WitherStormEntity(null, null);

    @BeforeEach
    void view() {
        // Looking down -z with a 90 degree field of view; the storm sits 20 blocks ahead.
        RenderSystem.setProjectionMatrix(new Matrix4f().perspective((float) Math.toRadians(90), 1F, 0.05F, 500F), VertexSorting.f_276450_);
        FeatureConfig.GPU_BATCHING.set(false);
        // Adds clusters at radius 5 and radius 40 and a glowing one at radius 5, each of two
        // pieces. storm is an instance field, and JUnit makes a new instance per test, so the list
        // does not grow across tests.
        storm.getDebrisClusters().addAll(List.of(cluster(5F, false), cluster(40F, false), cluster(5F, true)));
    }

    @AfterEach
    void restore() {
        mc.f_91036_ = resources;
        FeatureConfig.GPU_BATCHING.set(batching);
        RenderSystem.setProjectionMatrix(projection, VertexSorting.f_276450_);
        DebrisInstancer.INSTANCE.onShaderReload();
    }

    static DebrisCluster cluster(float radius, boolean glowing) {
        DebrisCluster cluster = new DebrisCluster(List.of(new DebrisCluster.Piece(0F, 0F, 0F, 0.5F),
                new DebrisCluster.Piece(0F, 1F, 0F, 0.25F)), radius, 0F, 0F);
        cluster.setGlowing(glowing);
        return cluster;
    }

    void render(ResourceManager resources) {
        mc.f_91036_ = resources;
        // The manager is swapped before onShaderReload so the reload runs against the fixture's
        // resources.
        DebrisInstancer.INSTANCE.onShaderReload();
        PoseStack pose = new PoseStack();
        // Moves the pose 20 blocks along -z, which puts the storm in front of the camera set up in
        // view().
        pose.m_252880_(0F, 0F, -20F);
        DebrisRenderer.renderDebrisClusters(TEXTURE, storm, pose, buffers, 0F, LIGHT);
    }

    @Test
    void withInstancingOffGroupsAreDrawnPlainlyAndOnesOutOfViewCulled() {
        render(Fixtures.resources(null));
        // Two visible groups of two cubes each; the group 40 blocks aside is culled.
        List<float[]> cubes = drawn.get(RenderType.m_110446_(TEXTURE)).list;
        // Each cube is 24 vertices. The two visible groups give four cubes in the cutout type, and
        // only the glowing group's two cubes appear again in the second type; the 40-block group
        // is in neither.
        assertEquals(4 * 24, cubes.size());
        assertEquals(2 * 24, drawn.get(RenderType.m_110488_(TEXTURE)).list.size());
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        for (float[] vertex : cubes.subList(0, 24)) {
            minX = Math.min(minX, vertex[0]);
            maxX = Math.max(maxX, vertex[0]);
            assertEquals(LIGHT, (int) vertex[5]);
        }
        // The first cube spans x 4.5 to 5.5, so it is centred on its group's radius of 5.
        assertEquals(4.5F, minX, 1e-5F);
        assertEquals(5.5F, maxX, 1e-5F);
        // The glowing group shows its glowing texels at full brightness.
        assertEquals(15728880, (int) cubes.get(2 * 24)[5]);
        assertEquals(0.3125F, Math.min(cubes.get(2 * 24)[3], cubes.get(2 * 24 + 1)[3]), 1e-6F);
    }

    @Test
    void aReplacedVanillaShaderTurnsCullingOff() {
        render(Fixtures.resources("minecraft:shaders/core/rendertype_entity_cutout.vsh"));
        // With the vanilla cutout shader replaced, the 40-block group is drawn too: three groups
        // of two cubes give 6*24 vertices.
        assertEquals(6 * 24, drawn.get(RenderType.m_110446_(TEXTURE)).list.size());
    }

    @Test
    void theMixinOpensAndClosesOneDrawScopeInEveryMode() throws ReflectiveOperationException {
        // The handlers are private on the mixin class, so they are looked up by their exact
        // parameter lists and invoked with a null receiver as static methods.
        Method head = DebrisRendererMixin.class.getDeclaredMethod("cwsm$debris", ResourceLocation.class, WitherStormEntity.class,
                PoseStack.class, MultiBufferSource.class, float.class, int.class, CallbackInfo.class);
        Method tail = DebrisRendererMixin.class.getDeclaredMethod("cwsm$finish", CallbackInfo.class);
        head.setAccessible(true);
        tail.setAccessible(true);
        int[] clears = {0};
        // clears counts runs of the type's clear-state callback, which is how the test sees when
        // the engine actually finishes a draw.
        RenderType counted = new RenderType("counted", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, false,
                () -> {}, () -> ++clears[0]) {};
        BufferedDrawEngine engine = BufferedDrawEngine.get();
        Runnable draw = () -> {
            engine.flags(false, false, false, false, true);
            engine.render("debris", counted, () -> false, (pose, consumer, light, overlay, r, g, b, a) -> {},
                    new PoseStack(), LIGHT, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F, false);
        };
        CallbackInfo callback = new CallbackInfo("renderDebrisClusters", true);
        try {
            // The host's own rendering with the storm addon installed runs inside one scope.
            OptimizationMixinPlugin.witherzilla = true;
            // With witherzilla set, the head opens a scope, so the draw made inside it does not
            // finish until tail closes that scope.
            head.invoke(null, TEXTURE, storm, new PoseStack(), buffers, 0F, LIGHT, callback);
            draw.run();
            assertEquals(0, clears[0]);
            tail.invoke(null, callback);
            assertEquals(1, clears[0]);
            // Reference rendering opens none, so its return closes none.
            DebrisRenderer.referenceRendering = true;
            // With referenceRendering set, head and tail open and close nothing. The draw after
            // them runs outside any scope and finishes at once, which raises the count to 2.
            head.invoke(null, TEXTURE, storm, new PoseStack(), buffers, 0F, LIGHT, callback);
            tail.invoke(null, callback);
            DebrisRenderer.referenceRendering = false;
            draw.run();
            assertEquals(2, clears[0]);
            // Neither head call wrote debris into the test buffers.
            assertNull(drawn.get(RenderType.m_110446_(TEXTURE)));
        } finally {
            OptimizationMixinPlugin.witherzilla = false;
            DebrisRenderer.referenceRendering = false;
            // levelReload and the flag resets run in finally, so the shared engine and static
            // switches are restored even when an assertion fails.
            engine.levelReload();
        }
    }
}
