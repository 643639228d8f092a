/*
 * Clips each quad written to it against a plane and passes the result on to the target consumer,
 * so that a portal aperture can cut through geometry. The setter overrides fill one of four
 * buffered vertex slots, and m_5752_ moves to the next slot. On the fourth call, m_5752_ keeps the
 * part of the quad in front of the plane. If any corner lies behind the plane, it also emits the
 * behind part as up to four strips: left, right, bottom and top of the rectangle. Light and
 * overlay are held once rather than per vertex, so each emitted vertex gets the most recently set
 * pair.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

/** Clips each emitted quad against the aperture plane; the part behind it is kept only outside the aperture rectangle. */
final class PortalApertureClipper implements VertexConsumer {
    private final VertexConsumer target;
    /**
     * Axes and their opposites are fixed at construction, so each quad's clipping passes reuse
     * them. Width and height act as half-extents along right and up.
     */
    private final Vec3 center, normal, right, up, backNormal, left, down;
    private final double width, height;
    /**
     * Each row holds twelve attributes. Each clip against one plane adds at most one vertex, so
     * sixteen rows are more than the at most eight vertices the four-pass middle band can reach.
     */
    private final double[][] input = new double[4][12], scratchA = new double[16][12],
            scratchB = new double[16][12], back = new double[16][12];

    /**
     * Index of the slot being filled, from 0 to 3. It wraps back to 0 once a quad is complete.
     */
    private int count;
    private int lightU, lightV, overlayU, overlayV;

    PortalApertureClipper(VertexConsumer target, Vec3 center, Vec3 normal, Vec3 right, Vec3 up,
            double width, double height) {
        this.target = target;
        this.center = center;
        this.normal = normal;
        this.right = right;
        this.up = up;
        this.width = width;
        this.height = height;
        backNormal = normal.m_82490_(-1.0);
        left = right.m_82490_(-1.0);
        down = up.m_82490_(-1.0);
    }

    /** Current buffered vertex: x,y,z,r,g,b,a,u,v,nx,ny,nz. */
    private double[] vertex() { return input[count]; }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        double[] v = vertex();
        v[0] = x; v[1] = y; v[2] = z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int alpha) {
        double[] v = vertex();
        v[3] = r; v[4] = g; v[5] = b; v[6] = alpha;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        vertex()[7] = u;
        vertex()[8] = v;
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        overlayU = u;
        overlayV = v;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        lightU = u;
        lightV = v;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        double[] v = vertex();
        v[9] = x; v[10] = y; v[11] = z;
        return this;
    }

    /**
     * Signed offset of the vertex from center, projected onto axis, plus offset. The clip keeps
     * points where this is at least zero, so an offset of minus width moves the boundary width
     * units out along axis.
     */
    private double distance(double[] v, Vec3 axis, double offset) {
        return (v[0] - center.f_82479_) * axis.f_82479_
                + (v[1] - center.f_82480_) * axis.f_82480_
                + (v[2] - center.f_82481_) * axis.f_82481_ + offset;
    }

    /**
     * Clips polygon edges against one half-space. Where an edge crosses the boundary, all twelve
     * attributes are interpolated, not just position. For example, pd = 2 and cd = -1 gives
     * fraction 2/3, which is two thirds of the way toward current. The return value is the new
     * vertex count in to.
     */
    private int clip(double[][] from, int n, double[][] to, Vec3 axis, double offset) {
        int out = 0;
        for (int i = 0; i < n; i++) {
            double[] previous = from[(i + n - 1) % n];
            double[] current = from[i];
            double pd = distance(previous, axis, offset);
            double cd = distance(current, axis, offset);
            if ((pd >= 0) != (cd >= 0)) {
                double fraction = pd / (pd - cd);
                for (int c = 0; c < 12; c++)
                    to[out][c] = previous[c] + fraction * (current[c] - previous[c]);
                out++;
            }
            if (cd >= 0) System.arraycopy(current, 0, to[out++], 0, 12);
        }
        return out;
    }

    @Override
    public void m_5752_() {
        if (++count < 4) return;
        count = 0;
        // Emits the front part first; scratchA is free again right after emitPolygon has read it.
        emitPolygon(scratchA, clip(input, 4, scratchA, normal, 0));

        boolean touchesBackSide = false;
        for (double[] v : input)
            if (distance(v, normal, 0) < -1.0e-8) touchesBackSide = true;
        if (!touchesBackSide) return;

        int n = clip(input, 4, back, backNormal, 0);
        if (n < 3) return;
        // Left and right strips hold points beyond width along left or right. Each one is emitted
        // before the next clip overwrites scratchA.
        emitPolygon(scratchA, clip(back, n, scratchA, left, -width));
        emitPolygon(scratchA, clip(back, n, scratchA, right, -width));
        // These two clips leave the middle band, between -width and width along right, in
        // scratchB. The bottom and top strips are then cut from that band only, so the corners are
        // not drawn twice.
        n = clip(back, n, scratchA, right, width);
        n = clip(scratchA, n, scratchB, left, width);
        emitPolygon(scratchA, clip(scratchB, n, scratchA, down, -height));
        emitPolygon(scratchA, clip(scratchB, n, scratchA, up, -height));
    }

    /**
     * Four vertices pass through as one quad. Three or more than four are fanned from vertex 0,
     * and each triangle is sent as a quad with its last vertex repeated. For n = 5, that gives
     * triangles (0,1,2), (0,2,3) and (0,3,4), which is twelve vertices. Fewer than three vertices
     * emit nothing.
     */
    private void emitPolygon(double[][] polygon, int n) {
        if (n == 4) {
            for (int i = 0; i < 4; i++) emit(polygon[i]);
        } else if (n >= 3) {
            for (int i = 1; i < n - 1; i++) {
                emit(polygon[0]); emit(polygon[i]); emit(polygon[i + 1]); emit(polygon[i + 1]);
            }
        }
    }

    private void emit(double[] v) {
        // Interpolated colour values are truncated back to int, and the shared overlay and light
        // values are attached to every vertex.
        target.m_5483_(v[0], v[1], v[2]).m_6122_((int) v[3], (int) v[4], (int) v[5], (int) v[6])
                .m_7421_((float) v[7], (float) v[8]).m_7122_(overlayU, overlayV).m_7120_(lightU, lightV)
                .m_5601_((float) v[9], (float) v[10], (float) v[11]).m_5752_();
    }

    @Override
    public void m_7404_(int r, int g, int b, int alpha) {
        // Writes the colour into all four slots, so later per-vertex colour calls still overwrite
        // it.
        for (double[] v : input) {
            v[3] = r; v[4] = g; v[5] = b; v[6] = alpha;
        }
    }

    @Override
    public void m_141991_() { }
}
