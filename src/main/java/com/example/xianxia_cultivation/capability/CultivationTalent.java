/*
 * Ranks twelve talent qualities by tier 1 to 12, with roll weights that sum to 1000. Every
 * per-stat multiplier reads one configured value per talent name, so qi, max qi, cultivation speed
 * and spiritual XP always scale alike. Qi regeneration scales only part of that bonus, by a
 * configured factor. byName accepts constant names plus several alias words and falls back to
 * MORTAL.
 */
package com.example.xianxia_cultivation.capability;

import com.example.xianxia_cultivation.config.TalentsAndTraitsConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public enum CultivationTalent {
    /**
     * Weights fall as tiers rise: MORTAL has 160 of 1000 and DIVINE only 5.
     */
    MORTAL(1, 160),
    RUDIMENTARY(2, 150),
    INFERIOR(3, 140),
    COMMON(4, 130),
    SPIRITUAL(5, 120),
    SUPERIOR(6, 110),
    CELESTIAL(7, 70),
    SACRED(8, 50),
    IMPERIAL(9, 30),
    ANCESTRAL(10, 20),
    PRIMORDIAL(11, 15),
    DIVINE(12, 5);

    private final int tier;
    private final int rollWeight;

    CultivationTalent(int tier, int rollWeight) {
        this.tier = tier;
        this.rollWeight = rollWeight;
    }

    public int getTier() {
        return this.tier;
    }

    /**
     * The value is looked up in config by constant name on each call, not stored in the constant.
     */
    public double getMainMultiplier() {
        return TalentsAndTraitsConfig.talentMultiplier(name());
    }

    public double getQiMultiplier() {
        return getMainMultiplier();
    }

    public double getMaxQiMultiplier() {
        return getMainMultiplier();
    }

    public double getCultivationSpeedMultiplier() {
        return getMainMultiplier();
    }

    public double getSpiritualXpMultiplier() {
        return getMainMultiplier();
    }

    public double getFutureQiRegenMultiplier() {
        // Only the bonus above 1 is weighted: a main multiplier of 1.5 with a factor of 0.5 gives
        // (1.5 − 1) × 0.5 + 1 = 1.25. BigDecimal.valueOf keeps each double's decimal text and the
        // result rounds half-up to two places. So 1.3 with a factor of 0.25 gives exactly 1.075,
        // which rounds to 1.08.
        BigDecimal talentQiMultiplier = BigDecimal.valueOf(getMainMultiplier()).subtract(BigDecimal.ONE);
        BigDecimal cultivationSpeedWeight = BigDecimal.valueOf(TalentsAndTraitsConfig.TALENT_QI_REGEN_FACTOR.get());
        return talentQiMultiplier.multiply(cultivationSpeedWeight)
                .add(BigDecimal.ONE)
                .setScale(2, RoundingMode.HALF_UP)
                .doubleValue();
    }

    public double getQiRegenMultiplier() {
        return getFutureQiRegenMultiplier();
    }

    public int getRollWeight() {
        return this.rollWeight;
    }

    public String getTranslationKey() {
        return "cultivation.talent." + name().toLowerCase(Locale.ROOT);
    }

    public String getQualityTranslationKey() {
        return "cultivation.talent_quality." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * Input is trimmed and uppercased before matching. Alias words are checked first, so "good"
     * gives SPIRITUAL, then exact constant names; null, blank or unknown text gives MORTAL.
     */
    public static CultivationTalent byName(String name) {
        if (name == null || name.isBlank()) {
            return MORTAL;
        }

        return switch (name.trim().toUpperCase(Locale.ROOT)) {
            case "BAD" -> MORTAL;
            case "GOOD" -> SPIRITUAL;
            case "EXCELLENT" -> CELESTIAL;
            case "RUDIMENTAR", "IMPURO" -> RUDIMENTARY;
            case "COMUM" -> COMMON;
            case "ESPIRITUAL" -> SPIRITUAL;
            case "SAGRADO" -> SACRED;
            case "DIVINO" -> DIVINE;
            default -> {
                try {
                    yield CultivationTalent.valueOf(name.trim().toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException ignored) {
                    yield MORTAL;
                }
            }
        };
    }
}
