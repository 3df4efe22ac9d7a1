/*
 * Forwards each call to a wrapped java.util.Random, so a seeded source repeats that Random's
 * sequence.
 */
package net.minecraft.util;

import java.util.Random;

/** Stand-in for Minecraft's RandomSource (host); only what the mod calls, over java.util.Random. */
public interface RandomSource {
    /** create(): randomly seeded. */
    static RandomSource m_216327_() {
        return new Simple(new Random());
    }

    /** create(seed) */
    static RandomSource m_216335_(long seed) {
        return new Simple(new Random(seed));
    }

    /** nextBoolean */
    boolean m_188499_();

    /** nextInt(bound) */
    int m_188503_(int bound);

    /** nextLong */
    long m_188505_();

    /** nextFloat */
    float m_188501_();

    /** nextDouble */
    double m_188500_();

    /** The java.util.Random-backed implementation. */
    final class Simple implements RandomSource {
        private final Random random;

        Simple(Random random) {
            this.random = random;
        }

        @Override
        public boolean m_188499_() {
            return random.nextBoolean();
        }

        @Override
        public int m_188503_(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long m_188505_() {
            return random.nextLong();
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }
    }
}
