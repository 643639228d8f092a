/*
 * Detects shader reloads in Iris or Oculus through two method handles found at class load,
 * returning a generation counter that poll raises when the pipeline manager object or its version
 * number differs from the previous sample. Sampling stops while the OCULUS_RELOAD config is off,
 * and any failure during a poll turns observation off for good. Callers compare successive poll
 * results to notice a reload.
 */
package com.rensaren.cwsmoptimizations.client;

import com.rensaren.cwsmoptimizations.feature.FeatureConfig;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.logging.log4j.LogManager;

/**
 * Observes the Iris/Oculus pipeline manager and its shader reload counter, and
 * bumps a generation number whenever either changes.
 */
public final class ShaderReloadCompatibility {

    private record Access(MethodHandle manager, MethodHandle version) {}

    private static final Access ACCESS = find();
    private static boolean unavailable;
    private static boolean sampled;
    private static boolean everSampled;
    private static Object lastManager;
    private static int lastVersion;
    private static long generation;

    private static Access find() {
        for (String name : new String[]{"net.irisshaders.iris.Iris", "net.coderbot.iris.Iris"}) {
            try {
                Class<?> iris = Class.forName(name, false,
                    ShaderReloadCompatibility.class.getClassLoader());
                Method manager = iris.getMethod("getPipelineManager");
                Method version = manager.getReturnType()
                    .getMethod("getVersionCounterForSodiumShaderReload");

                // Rejects a class whose getPipelineManager is not static, whose version method is
                // static, or whose version does not return int, and tries the next name.
                if (!Modifier.isStatic(manager.getModifiers())
                    || Modifier.isStatic(version.getModifiers())
                    || version.getReturnType() != int.class) {
                    continue;
                }

                MethodHandles.Lookup lookup = MethodHandles.publicLookup();
                // asType fixes the handle types to ()Object and (Object)int so the invokeExact
                // calls in poll, with their matching casts, do not fail on a type mismatch.
                return new Access(
                    lookup.unreflect(manager).asType(MethodType.methodType(Object.class)),
                    lookup.unreflect(version).asType(MethodType.methodType(int.class, Object.class)));
            } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
                // Keep the native shader path; this compatibility interface is optional.
            }
        }
        return null;
    }

    public static boolean supported() {
        return ACCESS != null && !unavailable;
    }

    public static long poll() {
        // Clearing sampled here makes the first poll after re-enabling count as a change.
        if (!FeatureConfig.OCULUS_RELOAD.get() || !supported()) {
            sampled = false;
            lastManager = null;
            return generation;
        }
        try {
            Object manager = (Object) ACCESS.manager.invokeExact();
            // A null manager leaves the last sample untouched, so the next non-null manager is
            // compared with it.
            if (manager == null) return generation;
            int version = (int) ACCESS.version.invokeExact(manager);
            // The very first sample never bumps, since everSampled is still false; a sample after
            // a pause always bumps; otherwise a new manager object or version number bumps once.
            if ((!sampled && everSampled) || (sampled && (manager != lastManager || version != lastVersion))) {
                generation++;
            }
            sampled = true;
            everSampled = true;
            lastManager = manager;
            lastVersion = version;
        } catch (Throwable failure) {
            // Disable only this optional observation; fatal JVM errors still propagate.
            if (failure instanceof VirtualMachineError fatal) throw fatal;
            if (failure instanceof ThreadDeath threadDeath) throw threadDeath;
            // From here on supported is false, so every later poll returns the same generation.
            unavailable = true;
            sampled = false;
            lastManager = null;
            LogManager.getLogger("cwsmoptimizations").warn(
                "Optional shader reload observer unavailable; retaining native shader/world/resource protections",
                failure);
        }
        return generation;
    }

    private ShaderReloadCompatibility() {}
}
