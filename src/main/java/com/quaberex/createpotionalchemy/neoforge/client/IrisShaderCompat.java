package com.quaberex.createpotionalchemy.neoforge.client;

import java.lang.reflect.Method;

import net.neoforged.fml.ModList;

/**
 * Asks Iris (or its port Oculus), when one is installed, whether a shader pack is in use. The
 * lookup goes through reflection on Iris's public API, so neither mod is needed to build or run.
 */
public final class IrisShaderCompat {

    private static final String IRIS_API = "net.irisshaders.iris.api.v0.IrisApi";

    /** Whether the API lookup has been made; it is made once. */
    private static boolean resolved;
    /**
     * Null when no shader mod is loaded, the lookup failed, or a call threw. Null always reads as
     * "no shader pack".
     */
    private static Object api;
    private static Method inUse;

    private IrisShaderCompat() {}

    /** True while a shader pack is active; false when no shader mod is loaded or it cannot be asked. */
    public static boolean shaderPackActive() {
        // Once resolved is set, resolve() is never called again, even if the lookup found nothing.
        if (!resolved) resolve();
        if (api == null) return false;
        try {
            return (Boolean) inUse.invoke(api);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A broken API is treated as no shader pack, and is not asked again.
            api = null;
            return false;
        }
    }

    private static void resolve() {
        // Set before anything that could fail, so the lookup is made only once.
        resolved = true;
        ModList mods = ModList.get();
        if (mods == null || !(mods.isLoaded("iris") || mods.isLoaded("oculus"))) return;
        try {
            Class<?> type = Class.forName(IRIS_API);
            Object instance = type.getMethod("getInstance").invoke(null);
            Method method = type.getMethod("isShaderPackInUse");
            // Both fields are assigned only after every reflective step has succeeded, so api is
            // never non-null without inUse.
            inUse = method;
            api = instance;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            api = null;
        }
    }
}
