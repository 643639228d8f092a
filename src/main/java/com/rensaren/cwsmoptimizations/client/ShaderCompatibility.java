/*
 * Reports whether a shader pack may be active, by reading OptiFine's loaded flag and asking the
 * Iris API, both looked up reflectively once at class load. Every lookup or call failure other
 * than a plainly absent class makes active answer true, so a caller treats uncertainty as shaders
 * being on.
 */
package com.rensaren.cwsmoptimizations.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Detects whether an Oculus/Iris or OptiFine shader pack may be in use. */
public final class ShaderCompatibility {
    /**
     * Must stay above shaderInUse, since static fields initialize in order and inUse reads oculus.
     */
    private static final Method oculus = find();
    private static final Method shaderInUse = inUse();
    /**
     * Set only by findOptifine when the OptiFine class exists but its field cannot be read; it has
     * no initializer, so that value is kept.
     */
    private static boolean unsafeOptifine;
    private static final Field optifineLoaded = findOptifine();

    private static Method inUse() {
        if (oculus == null) return null;
        try {
            return oculus.getReturnType().getMethod("isShaderPackInUse");
        } catch (ReflectiveOperationException unavailable) {
            return null;
        }
    }

    private static Field findOptifine() {
        try {
            // Loading with initialize false finds the class without running its static setup.
            Class<?> shaders = Class.forName("net.optifine.shaders.Shaders", false,
                ShaderCompatibility.class.getClassLoader());
            return shaders.getField("shaderPackLoaded");
        } catch (ClassNotFoundException absent) {
            return null;
        } catch (ReflectiveOperationException unsafe) {
            unsafeOptifine = true;
            return null;
        }
    }

    private static Method find() {
        for (String name : new String[]{"net.irisshaders.iris.api.v0.IrisApi", "net.coderbot.iris.api.v0.IrisApi"}) {
            try {
                return Class.forName(name, false,
                    ShaderCompatibility.class.getClassLoader()).getMethod("getInstance");
            } catch (ReflectiveOperationException ignored) {
                // Try the next class name; optional shader support must never fail hard.
            }
        }
        return null;
    }

    /**
     * Returns false only when neither OptiFine nor Iris is found, or both report no pack in use.
     */
    public static boolean active() {
        if (unsafeOptifine) return true;
        if (optifineLoaded != null) {
            try {
                if (optifineLoaded.getBoolean(null)) return true;
            } catch (ReflectiveOperationException unsafe) {
                return true;
            }
        }
        if (oculus != null) {
            try {
                if (shaderInUse == null) return true;
                Object api = oculus.invoke(null);
                return (Boolean) shaderInUse.invoke(api);
            } catch (ReflectiveOperationException failure) {
                return true;
            }
        }
        return false;
    }
}
