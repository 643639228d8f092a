/*
 * Drops quads whose texture area is entirely zero before they reach the wrapped VertexConsumer.
 * Whole vertices from m_5954_ are buffered four at a time. The quad's UV bounding box is then
 * tested against a ZeroTexelMask, and a matching quad is counted instead of forwarded. The first
 * per-element call flushes any buffered vertices and switches the wrapper into plain forwarding
 * for good. Callers must call finish afterwards so a trailing incomplete quad still reaches the
 * target.
 */
package com.rensaren.cwsmoptimizations.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

public final class ZeroEmissionVertexConsumer implements VertexConsumer {
    private final VertexConsumer target;
    private final ZeroTexelMask mask;
    /**
     * Twelve floats per vertex (position, colour, UV, normal) for four vertices; overlay and light
     * sit in the int arrays at the same vertex index.
     */
    private final float[] values = new float[48];
    private final int[] overlays = new int[4];
    private final int[] lights = new int[4];
    private int count;
    /**
     * Never cleared once set, so a consumer that has seen one element-style call forwards
     * everything from then on.
     */
    private boolean passThrough;
    private long removedQuads;

    public ZeroEmissionVertexConsumer(VertexConsumer target, ZeroTexelMask mask) { this.target = target; this.mask = mask; }

    @Override public void m_5954_(float x,float y,float z,float r,float g,float b,float a,float u,float v,int overlay,int light,float nx,float ny,float nz) {
        if (passThrough) { target.m_5954_(x,y,z,r,g,b,a,u,v,overlay,light,nx,ny,nz); return; }
        int i = count * 12;
        values[i]=x; values[i+1]=y; values[i+2]=z; values[i+3]=r; values[i+4]=g; values[i+5]=b; values[i+6]=a; values[i+7]=u; values[i+8]=v; values[i+9]=nx; values[i+10]=ny; values[i+11]=nz;
        overlays[count]=overlay; lights[count]=light;
        if (++count != 4) return;
        float u0=Float.POSITIVE_INFINITY,v0=u0,u1=Float.NEGATIVE_INFINITY,v1=u1; boolean finite=true;
        for (float value : values) finite &= Float.isFinite(value);
        for (int vtx=0; vtx<4; vtx++) { u0=Math.min(u0,values[vtx*12+7]); u1=Math.max(u1,values[vtx*12+7]); v0=Math.min(v0,values[vtx*12+8]); v1=Math.max(v1,values[vtx*12+8]); }
        // A single non-finite value anywhere in the quad keeps it; a dropped quad only resets
        // count, so none of its vertices are emitted.
        if (finite && mask.isZero(u0,v0,u1,v1)) { removedQuads++; count = 0; return; }
        flush();
    }

    /**
     * Replays buffered vertices in arrival order with their own overlay and light; a partial quad
     * is emitted too.
     */
    private void flush() { for (int q=0;q<count;q++) { int i=q*12; target.m_5954_(values[i],values[i+1],values[i+2],values[i+3],values[i+4],values[i+5],values[i+6],values[i+7],values[i+8],overlays[q],lights[q],values[i+9],values[i+10],values[i+11]); } count=0; }
    public void finish() { flush(); }
    public long removedQuads() { return removedQuads; }

    private void fallback() { flush(); passThrough = true; }
    @Override public VertexConsumer m_5483_(double x,double y,double z){fallback(); target.m_5483_(x,y,z); return this;}
    @Override public VertexConsumer m_6122_(int r,int g,int b,int a){fallback(); target.m_6122_(r,g,b,a); return this;}
    @Override public VertexConsumer m_7421_(float u,float v){fallback(); target.m_7421_(u,v); return this;}
    @Override public VertexConsumer m_7122_(int u,int v){fallback(); target.m_7122_(u,v); return this;}
    @Override public VertexConsumer m_7120_(int u,int v){fallback(); target.m_7120_(u,v); return this;}
    @Override public VertexConsumer m_5601_(float x,float y,float z){fallback(); target.m_5601_(x,y,z); return this;}
    @Override public void m_5752_(){fallback(); target.m_5752_();}
    @Override public void m_7404_(int r,int g,int b,int a){fallback(); target.m_7404_(r,g,b,a);}
    @Override public void m_141991_(){fallback(); target.m_141991_();}
}
