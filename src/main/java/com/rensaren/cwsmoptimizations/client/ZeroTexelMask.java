/*
 * Answers in constant time whether a rectangular texture region contains only zero texels, using a
 * summed-area table of non-zero texels.
 */
package com.rensaren.cwsmoptimizations.client;

public final class ZeroTexelMask {
    private final int width;
    private final int height;
    private final int stride;
    private final int[] occupied;

    public ZeroTexelMask(int width, int height, int[] rgba) {
        if (width <= 0 || height <= 0 || width > 4096 || height > 4096 || (long) width * height != rgba.length) throw new IllegalArgumentException("texture size");
        this.width = width; this.height = height; this.stride = width + 1; this.occupied = new int[stride * (height + 1)];
        // Cell (y+1, x+1) counts non-zero texels in rows 0..y and columns 0..x; row 0 and column 0
        // stay zero as padding.
        for (int y=0;y<height;y++) for (int x=0,row=0;x<width;x++) { if (rgba[y*width+x] != 0) row++; occupied[(y+1)*stride+x+1]=occupied[y*stride+x+1]+row; }
    }

    public boolean isZero(float u0, float v0, float u1, float v1) {
        if (!Float.isFinite(u0) || !Float.isFinite(v0) || !Float.isFinite(u1) || !Float.isFinite(v1) || u0 > u1 || v0 > v1 || u0 < 0 || v0 < 0 || u1 > 1 || v1 > 1) return false;
        // Widens the span by one texel below and two above: width 16 with u from 0.25 to 0.5
        // checks texels 3 to 9, and a span leaving the texture returns false.
        int x0=(int)Math.floor((double)u0*width)-1, y0=(int)Math.floor((double)v0*height)-1, x1=(int)Math.ceil((double)u1*width)+2, y1=(int)Math.ceil((double)v1*height)+2;
        if (x0<0 || y0<0 || x1>width || y1>height) return false;
        return occupied[y1*stride+x1]-occupied[y0*stride+x1]-occupied[y1*stride+x0]+occupied[y0*stride+x0] == 0;
    }
}
