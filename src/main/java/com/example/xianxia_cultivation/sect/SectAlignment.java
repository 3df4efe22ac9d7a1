package com.example.xianxia_cultivation.sect;

import java.util.Locale;

/**
 * The path a sect follows, chosen at creation. NEUTRAL is the default.
 */
public enum SectAlignment {
    ORTHODOX,
    NEUTRAL,
    DEMONIC;

    public String getTranslationKey() {
        return "cultivation.sect.alignment." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * Cycles in declaration order and wraps back to ORTHODOX.
     */
    public SectAlignment next() {
        SectAlignment[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Unknown or missing names fall back to NEUTRAL.
     */
    static SectAlignment byName(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return NEUTRAL;
        }
    }
}
