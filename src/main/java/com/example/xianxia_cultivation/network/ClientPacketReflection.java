package com.example.xianxia_cultivation.network;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * Calls client-only packet handlers by name, so the common packet classes never link a client
 * class. A dedicated server therefore loads them without touching client code.
 */
public final class ClientPacketReflection {
    private static final Logger LOGGER = LogUtils.getLogger();

    private ClientPacketReflection() {
    }

    /**
     * Invokes a public static method and returns its result, or null when the call fails. A
     * failure is logged rather than thrown: the compiler cannot see these targets, so a renamed
     * handler or changed parameter list would otherwise fail silently.
     */
    public static Object call(String className, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            return Class.forName(className).getMethod(methodName, parameterTypes).invoke(null, args);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            LOGGER.error("Client packet handler {}.{} failed", className, methodName, exception);
            return null;
        }
    }
}
