/*
 * Wraps bufferables for the emissive decal's eyes render type so their vertices pass through a
 * ZeroEmissionVertexConsumer built from a mask of the decal texture, and counts the quads that get
 * dropped. The mask is loaded lazily on the first wrap. It is built only when the eyes shaders,
 * the fog include and the texture all hash to digests that EmissionResourcePolicy accepts, and the
 * texture has no .mcmeta. invalidate clears the mask and bumps a generation that key pairs with
 * caller keys, so keys made before and after an invalidation differ.
 */
package com.rensaren.cwsmoptimizations.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import nonamecrackers2.witherstormmod.client.instancing.BufferedInstance;

public final class MassEmissionCulling {
    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "witherstormmod", "textures/entity/wither_storm/"
                    + "wither_storm_emissive_decal.png");
    private static final String[] SHADER_RESOURCES = {
            "shaders/core/rendertype_eyes.json",
            "shaders/core/rendertype_eyes.vsh",
            "shaders/core/rendertype_eyes.fsh",
            "shaders/include/fog.glsl"
    };
    /**
     * True once a load has been attempted, even a failed one, so a failed check is not repeated
     * until invalidate.
     */
    private static boolean checked;
    private static ZeroTexelMask mask;
    /**
     * Incremented by each invalidate and stored in every MaskedKey.
     */
    private static int generation;
    private static boolean referenceRendering;
    /**
     * Atomic because wrapped bufferables may run on executor threads.
     */
    private static final AtomicLong removedQuads = new AtomicLong();

    private MassEmissionCulling() {
    }

    public static void invalidate() {
        checked = false;
        mask = null;
        generation++;
    }

    public static Object key(final Object original) {
        return new MaskedKey(original, generation);
    }

    /**
     * Returns null rather than the original when culling does not apply, so callers must treat
     * null as "use the original". It applies only to the eyes render type for TEXTURE with one
     * specific vertex format, and only when shader compatibility is not active.
     */
    public static BufferedInstance.Bufferable wrap(final RenderType type, final BufferedInstance.Bufferable original) {
        if (referenceRendering || ShaderCompatibility.active()
                || type != RenderType.m_110488_(TEXTURE)
                || !type.m_110508_().equals(DefaultVertexFormat.f_85812_)) {
            return null;
        }
        if (!checked) {
            loadMask();
        }
        final ZeroTexelMask snapshot = mask;
        // The texture manager's object for TEXTURE must be exactly SimpleTexture; a subclass
        // disables culling.
        if (snapshot == null || Minecraft.m_91087_().m_91097_().m_118506_(TEXTURE)
                .getClass() != SimpleTexture.class) {
            return null;
        }
        // The mask is captured in a local, so a later invalidate does not change it for a
        // bufferable that is already wrapped.
        return (stack, consumer, light, overlay, r, g, b, a) -> {
            final ZeroEmissionVertexConsumer filtered = new ZeroEmissionVertexConsumer(consumer, snapshot);
            original.bufferInto(stack, filtered, light, overlay, r, g, b, a);
            // finish runs after the original has emitted everything, and only then is the removed
            // count added.
            filtered.finish();
            removedQuads.addAndGet(filtered.removedQuads());
        };
    }

    private static void loadMask() {
        // Set first, so every early return below leaves the check marked done with mask still
        // null.
        checked = true;
        final ResourceManager resources = Minecraft.m_91087_().m_91098_();
        try {
            // Any shader that is missing or does not match stops the load and leaves mask null.
            for (final String path : SHADER_RESOURCES) {
                final Optional<Resource> shader = resources.m_213713_(
                        new ResourceLocation("minecraft", path));
                if (shader.isEmpty()) {
                    return;
                }
                try (final InputStream stream = shader.get().m_215507_()) {
                    // At most 1 MiB is read, so a longer file is hashed truncated and does not
                    // match.
                    if (!EmissionResourcePolicy.matches(path, stream.readNBytes(1_048_576))) {
                        return;
                    }
                }
            }
            final Optional<Resource> resource = resources.m_213713_(TEXTURE);
            // Any .mcmeta beside the texture disables culling.
            if (resource.isEmpty() || resources.m_213713_(new ResourceLocation(
                    TEXTURE.m_135827_(), TEXTURE.m_135815_() + ".mcmeta")).isPresent()) {
                return;
            }
            final byte[] bytes;
            try (final InputStream stream = resource.get().m_215507_()) {
                bytes = stream.readNBytes(1_048_576);
            }
            if (!EmissionResourcePolicy.matches(TEXTURE.m_135815_(), bytes)) {
                return;
            }
            try (final NativeImage image = NativeImage.m_85058_(new ByteArrayInputStream(bytes))) {
                final int width = image.m_84982_();
                final int height = image.m_85084_();
                // The 4096 cap per side keeps pixels at most 16,777,216 ints, well inside int
                // range.
                if (width > 4096 || height > 4096) {
                    return;
                }
                final int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Pixels are stored row by row: for width 64, pixel (3, 2) goes to index 2
                        // * 64 + 3 = 131.
                        pixels[y * width + x] = image.m_84985_(x, y);
                    }
                }
                mask = new ZeroTexelMask(width, height, pixels);
            }
        } catch (IOException | RuntimeException unsupported) {
            mask = null;
        }
    }

    /**
     * Record equality compares both fields, so the same original key under two generations gives
     * unequal keys.
     */
    private record MaskedKey(Object original, int generation) {
    }
}
