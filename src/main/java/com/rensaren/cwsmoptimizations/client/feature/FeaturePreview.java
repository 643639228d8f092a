/*
 * Describes the images shown for one option. A preview is either a short list of still images or a
 * 231-frame animation packed into sprite sheets. The key alone decides which of the two it is. The
 * geometry methods tell a renderer which region of which texture holds a given frame. The static
 * factories map numeric option ids to previews, and they throw for any id they don't list.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

import net.minecraft.resources.ResourceLocation;

public record FeaturePreview(String key, List<String> frames) {
    private static final String BASE = "cwsmoptimizations";
    private static FeaturePreview of(String key, String... frames) {
        return new FeaturePreview(key, List.of(frames));
    }
    /**
     * Frame names are the strings "0" to "230". For animated previews they only set the frame
     * count, because texture() builds sheet names from the frame number instead.
     */
    private static FeaturePreview film(String key) {
        return new FeaturePreview(key, IntStream.range(0, 231).mapToObj(Integer::toString).toList());
    }

    /**
     * This depends only on the key, so a preview built with of() under either key would also count
     * as animated.
     */
    public boolean animated() {
        return key.equals("portalTentacles") || key.equals("largePortals");
    }
    public int sourceWidth() {
        return animated() ? 3840 : 640;
    }
    public int sourceHeight() {
        return animated() ? 2160 : 360;
    }
    public int frameWidth() {
        return animated() ? 480 : 640;
    }
    public int frameHeight() {
        return animated() ? 270 : 360;
    }
    // Animated films are stored as 8x8 frame grids, 64 frames per sheet
    public int u(int frame) {
        return animated() ? frame % 8 * 480 : 0;
    }
    public int v(int frame) {
        return animated() ? frame % 64 / 8 * 270 : 0;
    }

    /**
     * Animated frames map to a sheet suffix padded to two digits; frame 230 gives "03". Stills
     * index the frame list directly, so the frame must lie within it.
     */
    public ResourceLocation texture(int frame) {
        final String file = animated()
                ? (key.equals("largePortals") ? "portal-large-sheet-" : "portal-small-sheet-") + String.format(Locale.ROOT, "%02d", frame / 64)
                : frames.get(frame);
        return new ResourceLocation(BASE, "textures/gui/previews/" + file + ".png");
    }

    /**
     * Animated previews use their own wrap image, and stills reuse their first frame.
     */
    public ResourceLocation thumbnail() {
        return animated()
                ? new ResourceLocation(BASE, "textures/gui/previews/" + (key.equals("largePortals") ? "large-portal-wrap" : "portal-wrap") + ".png")
                : texture(0);
    }

    /**
     * Ids 0 and 11 share the hallucinations preview. Only ids 0 to 15 are handled, and any other
     * id throws IllegalArgumentException.
     */
    public static FeaturePreview world(int id) {
        return switch (id) {
            case 0, 11 -> of("hallucinations", "hallucination-mobs", "hallucination-inventory", "hallucination-cured");
            case 1 -> of("offhand", "offhand-amulet", "offhand-tool");
            case 2 -> of("checkpoint", "bowels-corridor");
            case 3 -> of("crops", "crops-healthy", "crops-withered");
            case 4 -> of("destroyCrops", "crops-withered", "crops-destroyed");
            case 5 -> of("itemDamage", "hallucination-inventory");
            case 6 -> of("tentacles", "tentacles-one", "tentacles-two", "tentacles-three");
            case 7 -> of("parrots", "parrot-roar");
            case 8 -> of("eyeClusters", "eye-clusters-far", "eye-clusters-near");
            case 9 -> film("portalTentacles");
            case 10 -> of("items", "hallucination-inventory");
            case 12 -> of("fleshEndermen", "flesh-enderman");
            case 13 -> film("largePortals");
            case 14 -> of("commandBookProtection", "command-book-protected");
            case 15 -> of("beamEscape", "beam-swim");
            default -> throw new IllegalArgumentException("Unknown preview option " + id);
        };
    }

    /**
     * Options 0 to 4 are handled, and any other throws.
     */
    public static FeaturePreview local(int option) {
        return switch (option) {
            case 0 -> of("sounds", "hallucination-mobs");
            case 1 -> of("mobs", "hallucination-mobs", "hallucination-cured");
            case 2 -> of("vignette", "hallucination-mobs", "hallucination-cured");
            case 3 -> of("items", "hallucination-inventory");
            case 4 -> of("amuletLocalization", "amulet-localized-tr", "amulet-localized-en");
            default -> throw new IllegalArgumentException("Unknown personal preview " + option);
        };
    }
}
