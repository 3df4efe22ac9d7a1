package com.example.xianxia_cultivation.capability;

/**
 * A cultivator's bloodline. HUMAN is neutral; DRAGON scales every attribute by the same factor
 * (the menu shows the health factor as the "all attributes" value), resists fire and is the only
 * race with the partial dragon form. Saved by name and synced by ordinal, so keep the order.
 */
public enum PlayerRace {
    HUMAN("cultivation.race.human", 1.0D, false),
    DRAGON("cultivation.race.dragon", 1.5D, true);

    private final String translationKey;
    private final double multiplier;
    private final boolean fireResistant;

    PlayerRace(String translationKey, double multiplier, boolean fireResistant) {
        this.translationKey = translationKey;
        this.multiplier = multiplier;
        this.fireResistant = fireResistant;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public double getHealthMultiplier() {
        return multiplier;
    }

    public double getDamageMultiplier() {
        return multiplier;
    }

    public double getDefenseMultiplier() {
        return multiplier;
    }

    public double getSpeedMultiplier() {
        return multiplier;
    }

    public double getQiMultiplier() {
        return multiplier;
    }

    public boolean isFireResistant() {
        return fireResistant;
    }

    /**
     * Cycles in declaration order and wraps back to HUMAN.
     */
    public PlayerRace next() {
        PlayerRace[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Unknown or missing names (a tag without the key reads as "") fall back to HUMAN, because older
     * saves and entity tags may lack the key.
     */
    public static PlayerRace byName(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return HUMAN;
        }
    }
}
