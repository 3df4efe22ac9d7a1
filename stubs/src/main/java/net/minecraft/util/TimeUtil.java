package net.minecraft.util;

import net.minecraft.util.valueproviders.UniformInt;

/** Stand-in for Minecraft's TimeUtil (host); only what the mod calls. */
public final class TimeUtil {
    private TimeUtil() {
    }

    /** rangeOfSeconds: a tick range, 20 ticks per second. */
    public static UniformInt m_145020_(int minSeconds, int maxSeconds) {
        return UniformInt.of(minSeconds * 20, maxSeconds * 20);
    }
}
