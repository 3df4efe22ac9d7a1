/*
 * Defines four physical constitutions, each with a translation key, a description key, a roll
 * weight and two sets of five multipliers for health, damage, defense, speed and qi. The base set
 * applies while the constitution is inactive and the active set while it is active, and the
 * get…Multiplier(boolean) methods choose between them so callers need not branch. byName turns a
 * stored or typed name back into a constant and falls back to NATURAL_SPIRITUAL_BODY when nothing
 * matches.
 */
package com.example.xianxia_cultivation.capability;

import java.util.Locale;

public enum ConstitutionType {
    /**
     * Arguments run in this order: name key, description key, roll weight, then base health,
     * damage, defense, speed and qi, then the active values in the same order. Here the base set
     * is all 1.0, so the inactive state changes nothing, and being active raises each stat by 30%.
     */
    NATURAL_SPIRITUAL_BODY("cultivation.constitution.natural_spiritual_body",
            "cultivation.menu.constitution.common_spiritual_body_description",
            32, 1.0D, 1.0D, 1.0D, 1.0D, 1.0D, 1.30D, 1.30D, 1.30D, 1.30D, 1.30D),
    /**
     * The four weights are 32, 27, 26 and 15, which sum to 100, so a draw in proportion to weight
     * gives this constitution 27 chances in 100.
     */
    STRONG_SPIRITUAL_BODY("cultivation.constitution.strong_spiritual_body",
            "cultivation.menu.constitution.strong_spiritual_body_description",
            27, 1.5D, 1.2D, 1.2D, 1.2D, 1.2D, 2.0D, 1.5D, 1.5D, 1.5D, 1.5D),
    SUPERIOR_SPIRITUAL_BODY("cultivation.constitution.superior_spiritual_body",
            "cultivation.menu.constitution.superior_spiritual_body_description",
            26, 1.5D, 1.5D, 1.5D, 1.5D, 1.5D, 1.8D, 2.0D, 1.8D, 1.8D, 1.8D),
    /**
     * This is the only constitution whose base qi (2.3) differs from its other base values, and
     * its active qi (3.0) is the highest value in its active set.
     */
    DIVINE_SPIRITUAL_BODY("cultivation.constitution.divine_spiritual_body",
            "cultivation.menu.constitution.divine_spiritual_body_description",
            15, 2.0D, 2.0D, 2.0D, 2.0D, 2.3D, 2.5D, 2.5D, 2.5D, 2.5D, 3.0D);

    private final String translationKey;
    private final String descriptionTranslationKey;
    private final int rollWeight;
    /**
     * Base multipliers, returned while the constitution is not active.
     */
    private final double baseHealthMultiplier;
    private final double baseDamageMultiplier;
    private final double baseDefenseMultiplier;
    private final double baseSpeedMultiplier;
    private final double baseQiMultiplier;
    /**
     * Active multipliers, returned instead of the base ones while active. For every constant, each
     * active value is at least its base counterpart.
     */
    private final double activeHealthMultiplier;
    private final double activeDamageMultiplier;
    private final double activeDefenseMultiplier;
    private final double activeSpeedMultiplier;
    private final double activeQiMultiplier;

    ConstitutionType(String translationKey,
                     String descriptionTranslationKey,
                     int rollWeight,
                     double baseHealthMultiplier,
                     double baseDamageMultiplier,
                     double baseDefenseMultiplier,
                     double baseSpeedMultiplier,
                     double baseQiMultiplier,
                     double activeHealthMultiplier,
                     double activeDamageMultiplier,
                     double activeDefenseMultiplier,
                     double activeSpeedMultiplier,
                     double activeQiMultiplier) {
        this.translationKey = translationKey;
        this.descriptionTranslationKey = descriptionTranslationKey;
        this.rollWeight = rollWeight;
        this.baseHealthMultiplier = baseHealthMultiplier;
        this.baseDamageMultiplier = baseDamageMultiplier;
        this.baseDefenseMultiplier = baseDefenseMultiplier;
        this.baseSpeedMultiplier = baseSpeedMultiplier;
        this.baseQiMultiplier = baseQiMultiplier;
        this.activeHealthMultiplier = activeHealthMultiplier;
        this.activeDamageMultiplier = activeDamageMultiplier;
        this.activeDefenseMultiplier = activeDefenseMultiplier;
        this.activeSpeedMultiplier = activeSpeedMultiplier;
        this.activeQiMultiplier = activeQiMultiplier;
    }

    public String getTranslationKey() {
        return this.translationKey;
    }

    public String getDescriptionTranslationKey() {
        return this.descriptionTranslationKey;
    }

    public int getRollWeight() {
        return this.rollWeight;
    }

    public double getBaseHealthMultiplier() {
        return this.baseHealthMultiplier;
    }

    public double getBaseDamageMultiplier() {
        return this.baseDamageMultiplier;
    }

    public double getBaseDefenseMultiplier() {
        return this.baseDefenseMultiplier;
    }

    public double getBaseSpeedMultiplier() {
        return this.baseSpeedMultiplier;
    }

    public double getBaseQiMultiplier() {
        return this.baseQiMultiplier;
    }

    public double getActiveHealthMultiplier() {
        return this.activeHealthMultiplier;
    }

    public double getActiveDamageMultiplier() {
        return this.activeDamageMultiplier;
    }

    public double getActiveDefenseMultiplier() {
        return this.activeDefenseMultiplier;
    }

    public double getActiveSpeedMultiplier() {
        return this.activeSpeedMultiplier;
    }

    public double getActiveQiMultiplier() {
        return this.activeQiMultiplier;
    }

    /**
     * Example: STRONG_SPIRITUAL_BODY gives 1.5 when inactive and 2.0 when active. The four methods
     * below make the same true/false choice.
     */
    public double getHealthMultiplier(boolean active) {
        return active ? this.activeHealthMultiplier : this.baseHealthMultiplier;
    }

    public double getDamageMultiplier(boolean active) {
        return active ? this.activeDamageMultiplier : this.baseDamageMultiplier;
    }

    public double getDefenseMultiplier(boolean active) {
        return active ? this.activeDefenseMultiplier : this.baseDefenseMultiplier;
    }

    public double getSpeedMultiplier(boolean active) {
        return active ? this.activeSpeedMultiplier : this.baseSpeedMultiplier;
    }

    public double getQiMultiplier(boolean active) {
        return active ? this.activeQiMultiplier : this.baseQiMultiplier;
    }

    /**
     * Matches the constant name in any letter case, using Locale.ROOT so a locale such as Turkish
     * cannot change how letters are uppercased; "divine_spiritual_body" gives
     * DIVINE_SPIRITUAL_BODY. The name is not trimmed, so text with surrounding spaces, null, blank
     * or unknown text all yield NATURAL_SPIRITUAL_BODY.
     */
    public static ConstitutionType byName(String name) {
        if (name == null || name.isBlank()) {
            return NATURAL_SPIRITUAL_BODY;
        }

        try {
            return ConstitutionType.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return NATURAL_SPIRITUAL_BODY;
        }
    }
}
