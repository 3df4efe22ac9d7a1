package com.example.xianxia_cultivation.sect;

import java.util.Locale;

/**
 * A player's standing in a sect. NONE means "no sect". The other constants are declared from the
 * most junior up, so declaration order is seniority (isAtLeast compares ordinals); ranks are
 * synced by ordinal and saved by name.
 */
public enum SectRank {
    NONE,
    OUTER_DISCIPLE,
    INNER_DISCIPLE,
    CORE_DISCIPLE,
    ELDER,
    PATRIARCH;

    public String getTranslationKey() {
        return "cultivation.sect.rank." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * Elders and the patriarch invite, promote and kick members.
     */
    public boolean canManageMembers() {
        return isAtLeast(ELDER);
    }

    /**
     * Only the sect head spends the vault on perks.
     */
    public boolean canManagePerks() {
        return this == PATRIARCH;
    }

    public boolean isAtLeast(SectRank other) {
        return other == null || ordinal() >= other.ordinal();
    }

    /**
     * Unknown or missing names (a tag without the key reads as "") give NONE: no sect.
     */
    public static SectRank byName(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return NONE;
        }
    }
}
