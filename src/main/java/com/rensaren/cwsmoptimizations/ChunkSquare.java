/*
 * Tests whether a chunk is within radius chunks of a centre on both axes; radius 1 around (0, 0)
 * includes (1, -1) but not (2, 0).
 */
package com.rensaren.cwsmoptimizations;

public final class ChunkSquare {
    public static boolean contains(int centerX, int centerZ, int chunkX, int chunkZ, int radius) {
        if (radius < 0) return false;
        int dx = chunkX - centerX;
        int dz = chunkZ - centerZ;
        return dx >= -radius && dx <= radius && dz >= -radius && dz <= radius;
    }

    private ChunkSquare() {}
}
