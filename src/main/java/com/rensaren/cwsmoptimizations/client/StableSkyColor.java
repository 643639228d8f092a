/*
 * Works out once per frame (from begin) whether sky color runs in native mode, which holds when
 * referenceRendering is set or SKY_COMPAT is off. nativeColor applies the Wither Storm color only
 * in native mode and finish only otherwise, so for a given mode at most one of them changes the
 * color. begin remembers the level and mode so the cache field is searched once per level and
 * cleared once per mode change.
 */
package com.rensaren.cwsmoptimizations.client;

import com.rensaren.cwsmoptimizations.feature.FeatureConfig;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.client.event.WitherStormAmbienceEffects;
import nonamecrackers2.witherstormmod.common.config.WitherStormModConfig;

/**
 * Chooses whether the Wither Storm sky color and darkening hooks run in their
 * native place or at the end of the sky color computation, and clears an
 * optional sky color cache field on the level whenever that mode changes.
 */
public final class StableSkyColor {
    private static boolean referenceRendering;
    private static ClientLevel lastWorld;

    private StableSkyColor() {}

    private static int lastMode = -1;
    private static Field cache;

    private static boolean nativeMode() { return referenceRendering || !FeatureConfig.SKY_COMPAT.get(); }

    public static void clear() {
        lastWorld = null;
        lastMode = -1;
        cache = null;
    }

    public static void begin() {
        ClientLevel world = Minecraft.m_91087_().f_91073_;
        if (world == null) {
            clear();
            return;
        }

        // 0 is native mode, 1 the mode where finish applies the color.
        int mode = nativeMode() ? 0 : 1;
        if (world != lastWorld) {
            lastWorld = world;
            lastMode = -1;
            cache = null;
            // Only fields declared on the level's own runtime class are scanned; the first Vec3
            // field whose name contains the marker is used.
            for (Field field : world.getClass().getDeclaredFields()) {
                if (field.getName().contains("bo$skyColorCache") && field.getType() == Vec3.class) {
                    try {
                        field.setAccessible(true);
                        cache = field;
                    } catch (RuntimeException ignored) {
                        // The cache field is optional; leave it unset when access is refused.
                    }
                    break;
                }
            }
        }

        // lastMode is -1 after clear or a new level, so the first begin on a level always clears
        // the cache.
        if (mode != lastMode) {
            lastMode = mode;
            if (cache != null) {
                try {
                    cache.set(world, null);
                } catch (ReflectiveOperationException unavailable) {
                    // A failed write drops the field, so it is not retried until a new level or
                    // clear.
                    cache = null;
                }
            }
        }
    }

    public static Vec3 nativeColor(Minecraft mc, Vec3 original, Vec3 camera, float partial) {
        return nativeMode()
            ? WitherStormAmbienceEffects.modifySkyColor(mc, original, camera, partial)
            : original;
    }

    public static Vec3 finish(Vec3 original, Vec3 camera, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        // The ambience config and a present level are checked here as well; when either is missing
        // the color passes through unchanged.
        if (!nativeMode() && mc.f_91073_ != null && WitherStormModConfig.CLIENT.renderSkyAmbienceEffects.get()) {
            return WitherStormAmbienceEffects.modifySkyColor(mc, original, camera, partial);
        }
        return original;
    }

    /**
     * Native mode passes the given partial tick through; otherwise mc.m_91296_() is used in its
     * place.
     */
    public static float darken(Minecraft mc, Vec3 camera, float original, float partial) {
        return WitherStormAmbienceEffects.modifySkyDarken(
            mc, camera, original, nativeMode() ? partial : mc.m_91296_());
    }
}
