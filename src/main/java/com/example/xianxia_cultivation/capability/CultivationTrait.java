/*
 * Defines eight personality traits, each with a lowercase command name and a roll weight, and the
 * weights sum to 100. The general multipliers and the color come from config by constant name. The
 * crit, qi regen, rare loot and tribulation multipliers each apply to a single trait and return
 * 1.00 for the rest. byCommandName matches command names and a few aliases and returns null when
 * nothing matches; byName builds on it with more aliases and numbers and falls back to DISCIPLINED
 * instead of null.
 */
package com.example.xianxia_cultivation.capability;

import com.example.xianxia_cultivation.config.TalentsAndTraitsConfig;

import java.util.Locale;

public enum CultivationTrait {
    AMBITIOUS("ambitious", 20),
    DISCIPLINED("disciplined", 22),
    CELESTIAL_PRIDE("celestial_pride", 15),
    CUNNING("cunning", 15),
    RUTHLESS_HEART("ruthless_heart", 10),
    TYRANNICAL_BODY("tyrannical_body", 10),
    CHILD_OF_HEAVEN("child_of_heaven", 6),
    DEVOURING_SOUL("devouring_soul", 2);

    /**
     * Identifier matched by byCommandName; for every trait it equals the lowercased constant name.
     */
    private final String commandName;
    private final int rollWeight;

    CultivationTrait(String commandName, int rollWeight) {
        this.commandName = commandName;
        this.rollWeight = rollWeight;
    }

    public double getQiMultiplier() {
        return TalentsAndTraitsConfig.traitQiMultiplier(name());
    }

    public double getDamageMultiplier() {
        return TalentsAndTraitsConfig.traitDamageMultiplier(name());
    }

    public double getMaxHealthMultiplier() {
        return TalentsAndTraitsConfig.traitHealthMultiplier(name());
    }

    public double getDefenseMultiplier() {
        return TalentsAndTraitsConfig.traitDefenseMultiplier(name());
    }

    /**
     * Returns the same 1.00 for every trait and is not read from config.
     */
    public double getRealmHealthMultiplier() {
        return 1.00D;
    }

    public String getCommandName() {
        return this.commandName;
    }

    public int getRollWeight() {
        return this.rollWeight;
    }

    public int getColor() {
        return TalentsAndTraitsConfig.traitColor(name());
    }

    /**
     * Only CUNNING reads a configured value here, and every other trait gets the neutral 1.00. The
     * three methods below follow the same pattern for their own trait.
     */
    public double getCriticalChanceMultiplier() {
        return this == CUNNING ? TalentsAndTraitsConfig.CUNNING_CRITICAL_CHANCE_MULTIPLIER.get() : 1.00D;
    }

    public double getQiRegenMultiplier() {
        return this == DEVOURING_SOUL ? TalentsAndTraitsConfig.DEVOURING_SOUL_QI_REGEN_MULTIPLIER.get() : 1.00D;
    }

    public double getRareLootChanceMultiplier() {
        return this == CHILD_OF_HEAVEN ? TalentsAndTraitsConfig.CHILD_OF_HEAVEN_RARE_LOOT_CHANCE_MULTIPLIER.get() : 1.00D;
    }

    public double getTribulationDamageMultiplier() {
        return this == CHILD_OF_HEAVEN ? TalentsAndTraitsConfig.CHILD_OF_HEAVEN_TRIBULATION_DAMAGE_MULTIPLIER.get() : 1.00D;
    }

    public String getTranslationKey() {
        return "cultivation.trait." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * Builds a new array in declaration order on each call; aliases are not included.
     */
    public static String[] commandNames() {
        CultivationTrait[] values = values();
        String[] names = new String[values.length];

        for (int i = 0; i < values.length; i++) {
            names[i] = values[i].getCommandName();
        }

        return names;
    }

    /**
     * Lowercases the name without trimming it, so " cunning" fails. After the exact command names
     * it tries the aliases below, and it returns null, not a default, when nothing matches.
     */
    public static CultivationTrait byCommandName(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }

        String normalized = name.toLowerCase(Locale.ROOT);
        for (CultivationTrait trait : values()) {
            if (trait.commandName.equals(normalized)) {
                return trait;
            }
        }

        return switch (normalized) {
            case "arrogant" -> CELESTIAL_PRIDE;
            case "ruthless" -> RUTHLESS_HEART;
            case "tyrannical", "tyrannical_body" -> TYRANNICAL_BODY;
            case "heavens_child", "child_of_heaven", "child_of_heavens" -> CHILD_OF_HEAVEN;
            case "devouring", "devouring_soul" -> DEVOURING_SOUL;
            default -> null;
        };
    }

    /**
     * Tries byCommandName first, then trimmed uppercase aliases, including the numbers 1 to 3,
     * then exact constant names. Example: " cunning " misses byCommandName, then trims to
     * "CUNNING" and matches the constant. Null, blank or unmatched text gives DISCIPLINED.
     */
    public static CultivationTrait byName(String name) {
        if (name == null || name.isBlank()) {
            return DISCIPLINED;
        }

        CultivationTrait commandTrait = byCommandName(name);
        if (commandTrait != null) {
            return commandTrait;
        }

        return switch (name.trim().toUpperCase(Locale.ROOT)) {
            case "COMPATIBILITY", "1" -> DISCIPLINED;
            case "2" -> CUNNING;
            case "3" -> RUTHLESS_HEART;
            case "AMBICIOSO" -> AMBITIOUS;
            case "DISCIPLINADO" -> DISCIPLINED;
            case "ORGULHO_CELESTIAL", "ARROGANTE" -> CELESTIAL_PRIDE;
            case "ASTUTO" -> CUNNING;
            case "CORACAO_IMPLACAVEL", "IMPLACAVEL" -> RUTHLESS_HEART;
            case "CORPO_TIRANICO" -> TYRANNICAL_BODY;
            case "FILHO_DOS_CEUS" -> CHILD_OF_HEAVEN;
            case "ALMA_DEVORADORA" -> DEVOURING_SOUL;
            default -> {
                try {
                    yield CultivationTrait.valueOf(name.trim().toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException ignored) {
                    yield DISCIPLINED;
                }
            }
        };
    }
}
