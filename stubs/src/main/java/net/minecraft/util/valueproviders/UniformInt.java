package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft's UniformInt (host): an int drawn evenly from [min, max]. */
public final class UniformInt {
    private final int min;
    private final int max;

    private UniformInt(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /** of(min, max), both inclusive (host-internal). */
    public static UniformInt of(int min, int max) {
        if (max < min) throw new IllegalArgumentException("max must be >= min");
        return new UniformInt(min, max);
    }

    /** sample */
    public int m_214085_(RandomSource random) {
        return min + random.m_188503_(max - min + 1);
    }
}
