/*
 * Clips each buffered quad against a single plane and forwards the part lying on the normal's
 * side, or on the plane, to the target consumer. The setter overrides fill one of four vertex
 * slots, and m_5752_ advances the slot. On the fourth call, m_5752_ clips, triangulates if needed,
 * and emits. Light and overlay are kept once per consumer, not per vertex.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

final class PortalPlaneClipper implements VertexConsumer {
    private final VertexConsumer target;
    private final Vec3 plane, normal;
    /**
     * Clipping four vertices against one plane yields at most five, so eight rows are enough.
     */
    private final double[][] input = new double[4][12], clipped = new double[8][12];
    private int count;
    private double uLight, vLight, uOverlay, vOverlay;

    PortalPlaneClipper(VertexConsumer target, Vec3 plane, Vec3 normal) {
        this.target = target;
        this.plane = plane;
        this.normal = normal;
    }

    private double[] vertex() { return input[count]; }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        double[] v = vertex(); v[0] = x; v[1] = y; v[2] = z; return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int alpha) {
        double[] v = vertex(); v[3] = r; v[4] = g; v[5] = b; v[6] = alpha; return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        vertex()[7] = u; vertex()[8] = v; return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        uOverlay = u; vOverlay = v; return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        uLight = u; vLight = v; return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        double[] v = vertex(); v[9] = x; v[10] = y; v[11] = z; return this;
    }

    /**
     * Signed distance along normal from plane to the vertex. Zero or more counts as kept.
     */
    private double distance(double[] vertex) {
        return (vertex[0] - plane.f_82479_) * normal.f_82479_
                + (vertex[1] - plane.f_82480_) * normal.f_82480_
                + (vertex[2] - plane.f_82481_) * normal.f_82481_;
    }

    @Override
    public void m_5752_() {
        if (++count < 4) return;
        count = 0;
        int out = 0;
        for (int i = 0; i < 4; i++) {
            double[] a = input[(i + 3) % 4], b = input[i];
            double da = distance(a), db = distance(b);
            // The edge crosses the plane, so all twelve attributes are interpolated at f = da /
            // (da - db). For example, da = 1 and db = -3 gives f = 0.25.
            if ((da >= 0) != (db >= 0)) {
                double f = da / (da - db);
                for (int c = 0; c < 12; c++) clipped[out][c] = a[c] + f * (b[c] - a[c]);
                out++;
            }
            if (db >= 0) System.arraycopy(b, 0, clipped[out++], 0, 12);
        }
        // Four results go out as a quad. Three, or five after one corner is cut, are fanned from
        // vertex 0, and each triangle is sent as a quad with a repeated last vertex. Fewer than
        // three vertices emit nothing.
        if (out == 4) {
            for (int i = 0; i < 4; i++) emit(clipped[i]);
        } else if (out >= 3) {
            for (int i = 1; i < out - 1; i++) {
                emit(clipped[0]); emit(clipped[i]); emit(clipped[i + 1]); emit(clipped[i + 1]);
            }
        }
    }

    private void emit(double[] v) {
        target.m_5483_(v[0], v[1], v[2]).m_6122_((int) v[3], (int) v[4], (int) v[5], (int) v[6])
                .m_7421_((float) v[7], (float) v[8]).m_7122_((int) uOverlay, (int) vOverlay)
                .m_7120_((int) uLight, (int) vLight).m_5601_((float) v[9], (float) v[10], (float) v[11]).m_5752_();
    }

    @Override
    public void m_7404_(int r, int g, int b, int alpha) {
        // Applies the colour to every slot. Per-vertex colour calls made afterwards replace it for
        // that vertex.
        for (double[] v : input) { v[3] = r; v[4] = g; v[5] = b; v[6] = alpha; }
    }

    @Override
    public void m_141991_() { }
}
