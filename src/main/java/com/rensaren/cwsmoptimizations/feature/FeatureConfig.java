/*
 * Builds two Forge config specs once, when the class loads. The server spec holds world-facing
 * feature switches and the non-local FeatureParameter ranges. The client spec holds per-client
 * visual, audio and compatibility switches and the local parameter ranges. Both specs fill the
 * shared PARAMETERS map, so callers can read any parameter's IntValue without knowing which spec
 * owns it. The push/pop nesting places the keys under featureLab and featureLab.details.
 */
package com.rensaren.cwsmoptimizations.feature;

import java.util.EnumMap;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModList;

/** Server and client Feature Lab config specs. */
public final class FeatureConfig
{
    public static final boolean TRANSFORMATION_AVAILABLE = false;
    public static final ForgeConfigSpec SERVER;
    public static final ForgeConfigSpec CLIENT;
    public static final ForgeConfigSpec.BooleanValue ALLOW_HALLUCINATIONS;
    public static final ForgeConfigSpec.BooleanValue ALLOW_TRANSFORMATION;
    public static final ForgeConfigSpec.BooleanValue FAKE_ITEMS;
    public static final ForgeConfigSpec.BooleanValue ITEM_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue LARGE_PORTALS;
    public static final ForgeConfigSpec.IntValue TRANSFORMATION_TICKS;
    public static final ForgeConfigSpec.IntValue CLIENT_DEFAULTS_REVISION;
    public static final ForgeConfigSpec.BooleanValue SOUNDS;
    public static final ForgeConfigSpec.BooleanValue MOBS;
    public static final ForgeConfigSpec.BooleanValue VIGNETTE;
    public static final ForgeConfigSpec.BooleanValue INVENTORY;
    public static final ForgeConfigSpec.BooleanValue ANIMATION;
    public static final ForgeConfigSpec.BooleanValue AMULET_LOCALIZATION;
    public static final ForgeConfigSpec.DoubleValue INTENSITY;
    public static final ForgeConfigSpec.DoubleValue VOLUME;
    public static final ForgeConfigSpec.BooleanValue GPU_BATCHING;
    public static final ForgeConfigSpec.BooleanValue SKY_COMPAT;
    public static final ForgeConfigSpec.BooleanValue IF_CLUSTER_BATCHING;
    public static final ForgeConfigSpec.BooleanValue OCULUS_RELOAD;
    public static final ForgeConfigSpec.BooleanValue MASS_MESH;
    public static final ForgeConfigSpec.BooleanValue MASS_UNDERGLOW;
    public static final ForgeConfigSpec.BooleanValue HEAD_INJURY_BLEND;
    public static final ForgeConfigSpec.BooleanValue INJURED_HEAD_DOWN;
    public static final ForgeConfigSpec.BooleanValue DYNAMIC_BEAM;
    /**
     * Filled from both specs below, so it holds every server parameter and every local parameter
     * except LOCAL_INTENSITY and LOCAL_VOLUME; a lookup for either of those two returns null.
     */
    public static final Map<FeatureParameter, ForgeConfigSpec.IntValue> PARAMETERS = new EnumMap<>(FeatureParameter.class);

    static
    {
        // Every push must be matched by a pop before build; otherwise later keys would nest under
        // the wrong section.
        ForgeConfigSpec.Builder s = new ForgeConfigSpec.Builder();
        s.comment("Feature Lab. Available features default ON. Transformation remains parked.").push("featureLab");
        ALLOW_HALLUCINATIONS = s.comment("Allow gamerule cwsmHallucinations to enable sickness hallucinations.").define("allowHallucinations", true);
        ALLOW_TRANSFORMATION = s.comment("Allow gamerule cwsmTransformation to enable phase 3 to 4 animation.").define("allowTransformation", true);
        FAKE_ITEMS = s.comment("Allow temporary visual items in EMPTY inventory slots. Never creates real items.").define("fakeInventoryItems", true);
        ITEM_DAMAGE = s.comment("Half-heart damage on a verified fake-item interaction. Can be disabled in Feature Lab.").define("fakeItemDamage", true);
        LARGE_PORTALS = s.comment("Allow Wither Storm tentacles to break larger Nether portals (interior width >= 4 or height >= 5).",
                "B\u00c3\u0192\u00c2\u00bcy\u00c3\u0192\u00c2\u00bck Nether portallar\u00c3\u201e\u00c2\u00b1n\u00c3\u201e\u00c2\u00b1n y\u00c3\u201e\u00c2\u00b1k\u00c3\u201e\u00c2\u00b1lmas\u00c3\u201e\u00c2\u00b1na izin verir. False: normal portallar etkilenmez.")
                .define("allowLargePortalDestruction", true);
        // Defaults to 250 ticks and accepts 80 to 600.
        TRANSFORMATION_TICKS = s.comment("CEM phase 3 to 4 clip. 250 ticks preserves the supplied 12.5-second timing; no model replacement.")
                .defineInRange("cemTransformationTicks", 250, 80, 600);
        s.push("details");
        // Only non-local parameters go into the server spec, each with its own key, default and
        // bounds.
        for (FeatureParameter p : FeatureParameter.values()) if (!p.local) PARAMETERS.put(p, s.defineInRange(p.key(), p.initial, p.min, p.max));
        s.pop();
        s.pop();
        SERVER = s.build();

        ForgeConfigSpec.Builder c = new ForgeConfigSpec.Builder();
        c.push("featureLab");
        // Accepts 0 to 100 and starts at 0; it lives in the client spec, separate from the
        // world-saved revision kept by FeatureDefaults.
        CLIENT_DEFAULTS_REVISION = c.comment("Internal one-time defaults migration. Do not reset to re-enable preferences.").defineInRange("defaultsRevision", 0, 0, 100);
        SOUNDS = c.define("hallucinationSounds", true);
        MOBS = c.define("hallucinationMobs", true);
        VIGNETTE = c.comment("Soft edge shading; no fullscreen blur shader or framebuffer copy.").define("sicknessVignette", true);
        // Uses the same key as the server spec's FAKE_ITEMS, but the two are separate values in
        // separate specs.
        INVENTORY = c.define("fakeInventoryItems", true);
        AMULET_LOCALIZATION = c.define("amuletLocalization", true);
        GPU_BATCHING = c.comment("Automatic debris GPU batching. False disables instancing; shaders and unsupported resources always use the safe renderer.",
                "Toplu GPU \u00c3\u0192\u00c2\u00a7izimi: true Otomatik, false Kapal\u00c3\u201e\u00c2\u00b1. Yaln\u00c3\u201e\u00c2\u00b1zca bu istemcinin \u00c3\u0192\u00c2\u00a7izimini etkiler.").define("gpuBatching", true);
        // This default, like the next two, is computed once at class load; the null check on
        // ModList.get() makes it false when no mod list is available yet.
        SKY_COMPAT = c.comment("BadOptimizations compatibility: apply Wither Storm sky ambience after raw sky-color caching. Client only. Defaults ON when any version of BadOptimizations is installed; either state can be selected manually.")
                .define("badOptimizationsCompatibility", ModList.get() != null && ModList.get().isLoaded("badoptimizations"));
        IF_CLUSTER_BATCHING = c.comment("Batch adjacent compatible static clusters through the verified ImmediatelyFast source adapter. Unknown source layouts retain ordinary draws. Client only; defaults ON when ImmediatelyFast is installed.")
                .define("immediatelyFastClusterBatching", ModList.get() != null && ModList.get().isLoaded("immediatelyfast"));
        OCULUS_RELOAD = c.comment("Invalidate CWSM cached geometry once when the Oculus/Iris pipeline reload counter changes, even if shaders stay enabled. Client only; defaults ON when Oculus or Iris is installed. Unknown APIs keep existing world/resource/shader ON-OFF protections.")
                .define("oculusShaderReloadCompatibility", ModList.get() != null && (ModList.get().isLoaded("oculus") || ModList.get().isLoaded("iris")));
        MASS_MESH = c.comment("Experimental render-only packed mass mesh. Native cubes and pulse selection are never replaced; unsupported models retain native rendering.")
                .define("massMesh", true);
        MASS_UNDERGLOW = c.comment("Experimental native-texture underside color for body/tentacles; original cubes remain unchanged.",
                "Yal\u00c4\u00b1zca g\u00c3\u00b6vdenin alt y\u00c3\u00bczlerine par\u00c4\u00b1lt\u00c4\u00b1 ekler; istemci ayar\u00c4\u00b1d\u00c4\u00b1r.").define("massUnderglow", false);
        HEAD_INJURY_BLEND = c.comment("Smooth normal/injured head visuals over eight ticks. False restores the native instant transition; gameplay is unchanged.")
                .define("headInjuryBlend", true);
        INJURED_HEAD_DOWN = c.comment("Injured heads look downward while preserving native shake and jaw animations. Client visual only.")
                .define("injuredHeadDown", true);
        DYNAMIC_BEAM = c.comment("Native hit flicker, eye-first recovery/startup and synchronized native audio; client only.")
                .define("dynamicTractorBeam", true);
        ANIMATION = c.define("transformationAnimation", true);
        // Intensity defaults to 1.0 and volume to 0.35, both bounded from 0 to 1.
        INTENSITY = c.defineInRange("hallucinationIntensity", 1.0D, 0.0D, 1.0D);
        VOLUME = c.defineInRange("hallucinationVolume", 0.35D, 0.0D, 1.0D);
        c.push("details");
        // The two excluded local parameters have no details entry; the client spec keeps only the
        // hallucinationIntensity and hallucinationVolume values above.
        for (FeatureParameter p : FeatureParameter.values()) if (p.local && p != FeatureParameter.LOCAL_INTENSITY && p != FeatureParameter.LOCAL_VOLUME)
            PARAMETERS.put(p, c.defineInRange(p.key(), p.initial, p.min, p.max));
        c.pop();
        c.pop();
        CLIENT = c.build();
    }

    private FeatureConfig() {}
}
