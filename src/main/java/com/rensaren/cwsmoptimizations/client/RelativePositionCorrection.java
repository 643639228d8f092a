/*
 * Callers reset with a total offset, then call advance once per step and read stepX, stepY and
 * stepZ until advance returns false; clear stops it early.
 */
package com.rensaren.cwsmoptimizations.client;

/** Spreads a relative position correction evenly over a number of steps. */
public final class RelativePositionCorrection {
    private double remainingX, remainingY, remainingZ;
    private int steps;
    private double stepX, stepY, stepZ;

    public void reset(double dx, double dy, double dz, int steps) {
        remainingX = dx;
        remainingY = dy;
        remainingZ = dz;
        // Counts below three become three, so reset(9, 0, 0, 1) yields three steps of 3.
        this.steps = Math.max(steps, 3);
    }

    public void clear() {
        steps = 0;
    }

    public boolean advance() {
        if (steps <= 0) return false;
        // Dividing what is left by the steps left keeps each step equal and leaves the remainder
        // at zero after the last.
        stepX = remainingX / steps;
        stepY = remainingY / steps;
        stepZ = remainingZ / steps;
        remainingX -= stepX;
        remainingY -= stepY;
        remainingZ -= stepZ;
        steps--;
        return true;
    }

    public double stepX() { return stepX; }
    public double stepY() { return stepY; }
    public double stepZ() { return stepZ; }
}
