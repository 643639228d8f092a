/*
 * Builds an axis-aligned box around a tapering beam and tests points against it. create maps the
 * beam's direction, right and up vectors into world space and places four corners at each end of
 * the beam. It then pads the minimum and maximum of those eight points. contains is an inclusive
 * box test on all three axes.
 */
package com.rensaren.cwsmoptimizations;

public record BeamEnvelope(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    public boolean contains(double x, double y, double z) {
        // Non-finite coordinates count as inside, so such entities are kept rather than filtered
        // out.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) return true;
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    public static BeamEnvelope create(
            double ox, double oy, double oz,
            double dx, double dy, double dz,
            double rx, double ry, double rz,
            double ux, double uy, double uz,
            double totalLength
    ) {
        // A zero, negative, NaN or infinite length gives null, which BeamCandidateQuery treats as
        // a reason to skip narrowing.
        if (totalLength <= 0D || !Double.isFinite(totalLength)) return null;

        double cx = ry * uz - rz * uy;
        double cy = rz * ux - rx * uz;
        double cz = rx * uy - ry * ux;
        double det = dx * cx + dy * cy + dz * cz;
        // The determinant is the triple product direction·(right×up); below 0.5 in magnitude the
        // basis is too close to flat to invert, so null is returned.
        if (!Double.isFinite(det) || Math.abs(det) < 0.5D) return null;

        // Columns of the inverse of the (direction, right, up) basis
        double ax = cx / det;
        double ay = cy / det;
        double az = cz / det;
        double bx = (uy * dz - uz * dy) / det;
        double by = (uz * dx - ux * dz) / det;
        double bz = (ux * dy - uy * dx) / det;
        double tx = (dy * rz - dz * ry) / det;
        double ty = (dz * rx - dx * rz) / det;
        double tz = (dx * ry - dy * rx) / det;

        double minX = Double.POSITIVE_INFINITY;
        double minY = minX;
        double minZ = minX;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = maxX;
        double maxZ = maxX;

        // Bound the eight corners of the beam at its start and end
        for (int end = 0; end < 2; end++) {
            double along = end == 0 ? 0D : totalLength;
            // The half-width goes from 0.3 at the start to length/18 at the end. For example, take
            // a beam of length 36 from (0, 64, 0) along +z, with right +x and up +y: its end
            // corners reach x ±2 and y 62 to 66, while z spans 0 to 36.
            double radius = (end == 0 ? 0.3D : totalLength / 18D) + 1.0E-5D;
            for (int rightSide = -1; rightSide <= 1; rightSide += 2) {
                for (int upSide = -1; upSide <= 1; upSide += 2) {
                    double x = ox + ax * along + bx * rightSide * radius + tx * upSide * radius;
                    double y = oy + ay * along + by * rightSide * radius + ty * upSide * radius;
                    double z = oz + az * along + bz * rightSide * radius + tz * upSide * radius;
                    if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) return null;
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    minZ = Math.min(minZ, z);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                    maxZ = Math.max(maxZ, z);
                }
            }
        }

        double scale = Math.max(Math.max(Math.abs(minX), Math.abs(maxX)), Math.max(Math.max(Math.abs(minY), Math.abs(maxY)), Math.max(Math.abs(minZ), Math.abs(maxZ))));
        // Padding is at least 1e-6 and grows with coordinate size through 32 ulps, to absorb
        // rounding in the corner sums far from the origin.
        double padding = Math.max(1.0E-6D, Math.ulp(scale) * 32D);
        return new BeamEnvelope(minX - padding, minY - padding, minZ - padding, maxX + padding, maxY + padding, maxZ + padding);
    }
}
