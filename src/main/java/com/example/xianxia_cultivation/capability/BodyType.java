package com.example.xianxia_cultivation.capability;

import java.util.Locale;

/**
 * Body proportions chosen at character creation. The id is lowercase and short because it is sent
 * with a 24-character limit and becomes part of model-layer paths; byId must round-trip it.
 */
public enum BodyType {
    STANDARD("standard"),
    NARROW("narrow"),
    BROAD("broad");

    private final String id;

    BodyType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTranslationKey() {
        return "cultivation.body_type." + id;
    }

    public BodyType next() {
        BodyType[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public BodyType previous() {
        BodyType[] values = values();
        return values[(ordinal() + values.length - 1) % values.length];
    }

    /**
     * Accepts the id or the constant name, trimmed and case-insensitive; null, blank or unknown
     * input falls back to STANDARD.
     */
    public static BodyType byId(String id) {
        if (id == null || id.isBlank()) {
            return STANDARD;
        }
        String normalized = id.trim().toLowerCase(Locale.ROOT);
        for (BodyType type : values()) {
            if (type.id.equals(normalized) || type.name().toLowerCase(Locale.ROOT).equals(normalized)) {
                return type;
            }
        }
        return STANDARD;
    }
}
