package net.minecraft.util;

import java.util.function.IntPredicate;

/** Stand-in for Minecraft's math helpers (host); only what the mod calls. */
public final class Mth {
    private Mth() {
    }

    /** sin(float) */
    public static float m_14031_(float value) {
        return (float) Math.sin(value);
    }

    /** cos(float) */
    public static float m_14089_(float value) {
        return (float) Math.cos(value);
    }

    /** sqrt(float) */
    public static float m_14116_(float value) {
        return (float) Math.sqrt(value);
    }

    /** floor(double) */
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    /** floor(float) */
    public static int m_14143_(float value) {
        return (int) Math.floor(value);
    }

    /** ceil(double) */
    public static int m_14165_(double value) {
        return (int) Math.ceil(value);
    }

    /** clamp(int) */
    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** clamp(float) */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(double) */
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** atan2(y, x) */
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    /** wrapDegrees(float): into [-180, 180). */
    public static float m_14177_(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    /** lerp(float) */
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** lerp(double) */
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** lerpInt: linear blend of two ints, floored. */
    public static int m_269140_(float delta, int start, int end) {
        return start + m_14143_(delta * (end - start));
    }

    /** rotLerp: blend of two angles in degrees along the shorter way. */
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * m_14177_(end - start);
    }

    /** frac(float): the part above the floor. */
    public static float m_14187_(float value) {
        return value - m_14143_(value);
    }

    /**
     * binarySearch: the first index in [from, to) where the (monotone false-then-true) predicate
     * holds, or {@code to} when it never does.
     */
    public static int m_14049_(int from, int to, IntPredicate predicate) {
        int low = from;
        int high = to;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (predicate.test(mid)) {
                high = mid;
            } else {
                low = mid + 1;
            }
        }
        return low;
    }
}
