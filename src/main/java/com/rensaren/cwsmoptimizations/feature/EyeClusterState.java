/*
 * Mixin-added cluster state that starts or restores the eye fade and reads the bound storm id.
 */
package com.rensaren.cwsmoptimizations.feature;

/** Eye-suction mixin bridge. */
public interface EyeClusterState
{
    void cwsm$beginEyeFade(int stormId);
    void cwsm$restoreEyeFade();
    int cwsm$eyeStormId();
}
