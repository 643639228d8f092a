/*
 * Maps transition progress to seconds, then to fractional keyframe clocks sampled by Catmull-Rom.
 * Mass motion runs on a fixed two-speed clock and fades with evolution. Heads start at per-head
 * times and retract. Tentacles step through per-bone durations from CemTransitionData.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureMath;

public final class CemTransitionClip {
    public static final float SECONDS = 12.5F;
    private static final float[] MASS_X = {9,9,-26,-17,13,5,-12,-5}, MASS_Y = {-76,-41,-20,1,7,22,37,58}, MASS_Z = {0,0,8,0,-4,0,0,0};
    private static final float[][] MASS_ROTATION = {
        {25,17,15,-1,0,10,10,0,9,9,-26,-17,13,5,-12,-5},{0,-2,-7,12,0,-1,7,0,-76,-41,-20,1,7,22,37,58},{6,-3,5,-5,0,5,-1,0,0,0,8,0,-4,0,0,0}
    };
    private static final float[] HEAD_START = {1.25F,3.625F,2.5F}, HEAD_FADE = {6.5F,8.5F,7.5F}, HEAD_RETRACT_RATE = {2,1.8F,1.3F};
    private static final int[] JAVA_HEAD_TO_CEM = {1,2,0};
    private CemTransitionClip() {}

    /** Catmull-Rom interpolation over looping keyframes. */
    public static float key(float clock, float[] values) {
        // Indices wrap, so clock 7.5 over eight keys blends keys 7 and 0 with neighbours 6 and 1;
        // a zero fraction returns key b exactly.
        int i=(int)Math.floor(clock), n=values.length; float t=clock-i;
        float a=values[Math.floorMod(i-1,n)], b=values[Math.floorMod(i,n)], c=values[Math.floorMod(i+1,n)], d=values[Math.floorMod(i+2,n)];
        return b+0.5f*t*(c-a+t*(2*a-5*b+4*c-d+t*(3*(b-c)+d-a)));
    }

    public static float clock(float seconds, float[] durations) {
        float remaining=Math.max(0,seconds);
        // Durations {1,2} at 2 seconds give 1.5; a zero duration is skipped, and past the total
        // the key count is returned.
        for (int i=0;i<durations.length;i++) { if (remaining<durations[i]) return i+remaining/durations[i]; remaining-=durations[i]; }
        return durations.length;
    }

    public static float seconds(float progress) { return FeatureMath.clamp(progress) * SECONDS; }
    /**
     * The linear term is 1 at 2.5 s and 0 at 12.5 s.
     */
    public static float evolution(float seconds) { return FeatureMath.clamp(1-(seconds-2.5F)*0.1F); }
    /**
     * Runs 0.8 keys per second until 3.75 s (clock 3), then 0.9, reaching 5.475 at the 6.5 s cap.
     */
    public static float massClock(float seconds){float s=Math.min(Math.max(0F,seconds),6.5F);return s<=3.75F?s*.8F:3+(s-3.75F)*.9F;}
    public static float massTranslation(float seconds,int axis){float[] k=axis==0?MASS_X:axis==1?MASS_Y:MASS_Z;return -key(massClock(seconds),k)*evolution(seconds)/16F;}
    public static float massRotation(float seconds,int axis){return key(massClock(seconds),MASS_ROTATION[axis])*evolution(seconds);}

    public static float headWeight(float seconds, int head) { int h=JAVA_HEAD_TO_CEM[head]; return seconds<=HEAD_START[h]?0:FeatureMath.clamp(1-(seconds-HEAD_FADE[h])*0.7F); }
    /**
     * Advances 1.5 keys per second after the head's start and is capped at the last key so the
     * curve does not wrap.
     */
    public static float headRotation(float seconds,int head,int axis){int h=JAVA_HEAD_TO_CEM[head];float[] k=CemTransitionData.HEADS[h][axis];return key(Math.min(k.length-1,Math.max(0,seconds-HEAD_START[h])*1.5F),k);}
    /**
     * The sine term runs from sin(3π/2)-1 = -2 to sin(5π/2)-1 = 0 as its factor goes from 0 to 1;
     * per-head, per-axis constants then scale it.
     */
    public static float headTranslation(float seconds,int head,int axis){int h=JAVA_HEAD_TO_CEM[head];float retract=FeatureMath.clamp(1-Math.max(0,seconds-HEAD_START[h])*HEAD_RETRACT_RATE[h]/3)*3;float amount=(float)Math.sin(3*Math.PI/2+FeatureMath.clamp(1-retract/(axis==1?3:3.4F))*Math.PI)-1;return amount*(axis==0?(h==0?-2:h==2?11:0):axis==1?(h==0?-6:3):h==0?-18:h==1?-15:-14)*FeatureMath.clamp(retract*5)/16F;}
    public static float tentacleRotation(float seconds,int tentacle,int sourceBone,int axis){float[] k=CemTransitionData.TENTACLES[tentacle][sourceBone][axis];float c=clock(seconds,CemTransitionData.DURATIONS[tentacle][sourceBone]);return key(Math.min(k.length-1,c),k);}
}
