/*
 * Loads the debris, debris-eyes and three cluster instanced shaders when the client
 * shader-registration event fires, and keeps each one in a static slot that the getters read.
 * Every load callback raises a shared counter and notifies the renderer that uses that shader.
 * Retained vertex data is dropped before any of the shaders is registered.
 */
package com.rensaren.cwsmoptimizations.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Owns the instanced shaders; a shader reload invalidates every retained buffer. */
@Mod.EventBusSubscriber(modid = "cwsmoptimizations", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientShaders {

    /**
     * Stays null until its load callback has run, so the getter can return null before that.
     */
    private static ShaderInstance debris;
    private static ShaderInstance debrisEyes;
    /** Indexed 0=solid, 1=cutout, 2=cutout_mipped. */
    private static final ShaderInstance[] clusters = new ShaderInstance[3];

    /** Bumped each time one of these shaders is loaded. */
    private static int generation;

    /**
     * Comparing a saved value with this shows whether any shader has loaded since then; a pass in
     * which all five callbacks run raises it by 5.
     */
    public static int generation() {
        return generation;
    }

    public static ShaderInstance getDebrisShader() {
        return debris;
    }

    public static ShaderInstance getDebrisEyesShader() {
        return debrisEyes;
    }

    /**
     * Only indexes 0 to 2 are valid; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static ShaderInstance getClusterShader(int index) {
        return clusters[index];
    }

    @SubscribeEvent
    public static void register(RegisterShadersEvent event) throws IOException {
        // Free every retained vertex buffer.
        ClusterBatcher.INSTANCE.close();
        // These helpers' cached data is also invalidated here, before any shader is registered.
        MassEmissionCulling.invalidate();
        MassUnderglow.invalidate();
        MassMesh.invalidate();

        event.registerShader(new ShaderInstance(event.getResourceProvider(),
            new ResourceLocation("cwsmoptimizations", "debris_instanced"), DefaultVertexFormat.f_85812_), shader -> {
            debris = shader;
            generation++;

            // Both debris shaders notify the same instancer, so it is told once for each of the
            // two loads.
            DebrisInstancer.INSTANCE.onShaderReload();
        });

        event.registerShader(new ShaderInstance(event.getResourceProvider(),
            new ResourceLocation("cwsmoptimizations", "debris_eyes_instanced"), DefaultVertexFormat.f_85812_), shader -> {
            debrisEyes = shader;
            generation++;

            DebrisInstancer.INSTANCE.onShaderReload();
        });

        String[] kinds = { "solid", "cutout", "cutout_mipped" };
        for (int i = 0; i < kinds.length; i++) {
            // An effectively final copy is needed because the lambda cannot capture the changing
            // loop variable i.
            int index = i;

            // The name comes from the kinds entry; for example, i=1 gives
            // cluster_cutout_instanced, which is stored in clusters[1].
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                new ResourceLocation("cwsmoptimizations", "cluster_" + kinds[i] + "_instanced"),
                DefaultVertexFormat.f_85811_), shader -> {
                clusters[index] = shader;
                generation++;

                // The batcher is closed again on each cluster shader load, which frees buffers
                // retained after the close at the start of registration.
                ClusterBatcher.INSTANCE.close();
            });
        }
    }
}
