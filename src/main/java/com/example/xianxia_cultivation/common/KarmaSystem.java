package com.example.xianxia_cultivation.common;

/**
 * Bounds for player karma. The alignment bar in the menu spans the same -1000..1000 range.
 */
public final class KarmaSystem {
    private static final int MIN_KARMA = -1000;
    private static final int MAX_KARMA = 1000;

    private KarmaSystem() {
    }

    public static int clamp(int karma) {
        return Math.max(MIN_KARMA, Math.min(MAX_KARMA, karma));
    }
}
