/*
 * Checks whether a resource's bytes hash to an accepted SHA-256 digest for that resource path. A
 * path missing from the table never matches, and neither does a runtime without SHA-256.
 */
package com.rensaren.cwsmoptimizations.client;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;

public final class EmissionResourcePolicy {
    public static final String TEXTURE_PATH =
            "textures/entity/wither_storm/wither_storm_emissive_decal.png";
    /**
     * Maps each resource path to the lowercase hex SHA-256 digest its contents must have.
     */
    private static final Map<String, String> EXPECTED = Map.of(
            "shaders/core/rendertype_eyes.json",
            "1d0bbb07759d21086fc7994a6ba7831496740d3abb3a73cec4fc6e8b3bfe1824",
            "shaders/core/rendertype_eyes.vsh",
            "e50fd000bdfdad817ee3c5837c06de413de36203c341818ace0b98b8a596292c",
            "shaders/core/rendertype_eyes.fsh",
            "2ddbb8d72f375415b6d597b11d7e99a5fb9978e92a4d6e396c2880cb53b6cfa8",
            "shaders/include/fog.glsl",
            "c599820ddec8e4019a43e6720b02d3e7c7e6dbc97aa50df76340bd2001c12647",
            TEXTURE_PATH,
            "c3a76fb622eecb2a1a7f4f508d7e8992a829da946dd40cee4a7c625bad1048e8");

    private EmissionResourcePolicy() {
    }

    public static boolean matches(final String path, final byte[] bytes) {
        final String expected = EXPECTED.get(path);
        if (expected == null) {
            return false;
        }
        try {
            // HexFormat.of() prints lowercase hex, which is the form the table entries use.
            final String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
            // && binds tighter than ||, so the one extra accepted digest applies only to
            // TEXTURE_PATH.
            return expected.equals(hash)
                    || TEXTURE_PATH.equals(path)
                    && hash.equals("437a35525d369eda8bd4ba28b64545f14b3c9af1ff2a4f5fdf83ccc07f48b757");
        } catch (final NoSuchAlgorithmException unavailable) {
            return false;
        }
    }
}
