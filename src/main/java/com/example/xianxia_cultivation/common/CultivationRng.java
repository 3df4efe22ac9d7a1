/*
 * Picks a random talent and trait by weighted roll, and a random starting reroll count from a
 * configured band. Each roll sums the enum weights and draws one roll from the supplied random
 * source, bounded by that sum. It then walks the constants in declaration order, subtracting
 * weights until the roll drops below zero. Weight totals are checked once when the class
 * initializes, so a wrong sum fails before any roll is made.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.config.TalentsAndTraitsConfig;

import net.minecraft.util.RandomSource;

/**
 * Central weighted RNG for all cultivator rolls.
 *
 * Talent rarity lives on {@link com.example.xianxia_cultivation.capability.CultivationTalent#getRollWeight()}.
 * Trait rarity lives on {@link com.example.xianxia_cultivation.capability.CultivationTrait#getRollWeight()}.
 *
 * Change rolls or the start rerolls range: only the enums + config keys.
 */
public final class CultivationRng {

    /**
     * Talent weights must sum to exactly this value, so each talent weight acts as parts per
     * thousand of all talent rolls; trait weights work the same way against 100.
     */
    private static final int EXPECTED_TALENT_WEIGHT = 1000;
    private static final int EXPECTED_TRAIT_WEIGHT = 100;

    static {
        // A mismatch here throws during class initialization, which Java reports as an error and
        // which leaves the class unusable for the rest of the run.
        validateConfiguredWeights();
    }

    private CultivationRng() {}

    public static CultivationTalent rollTalent(RandomSource random) {
        int totalWeight = 0;
        for (CultivationTalent talent : CultivationTalent.values()) {
            totalWeight += talent.getRollWeight();
        }

        int roll = random.m_188503_(totalWeight);
        // Example with weights 600, 300 and 100 and a roll of 750: subtracting 600 leaves 150,
        // then subtracting 300 goes below zero, so the second constant is returned.
        for (CultivationTalent talent : CultivationTalent.values()) {
            roll -= talent.getRollWeight();
            if (roll < 0) {
                return talent;
            }
        }

        // Reached only when no running subtraction goes below zero.
        return CultivationTalent.MORTAL;
    }

    public static CultivationTrait rollTrait(RandomSource random) {
        int totalWeight = 0;
        for (CultivationTrait trait : CultivationTrait.values()) {
            totalWeight += trait.getRollWeight();
        }

        int roll = random.m_188503_(totalWeight);
        for (CultivationTrait trait : CultivationTrait.values()) {
            roll -= trait.getRollWeight();
            if (roll < 0) {
                return trait;
            }
        }

        return CultivationTrait.DISCIPLINED;
    }

    /** Uniform random within the configured min..max start rerolls band (inclusive). */
    public static int startingRerolls(RandomSource random) {
        // Taking the min and max of both settings tolerates a config with swapped bounds; with min
        // 5 and max 2 the band becomes 2..5 and the bound passed is 4.
        int min = Math.min(TalentsAndTraitsConfig.MIN_STARTING_REROLLS.get(),
                TalentsAndTraitsConfig.MAX_STARTING_REROLLS.get());
        int max = Math.max(TalentsAndTraitsConfig.MIN_STARTING_REROLLS.get(),
                TalentsAndTraitsConfig.MAX_STARTING_REROLLS.get());
        return min + random.m_188503_(max - min + 1);
    }

    private static void validateConfiguredWeights() {
        int talentWeight = 0;
        for (CultivationTalent talent : CultivationTalent.values()) {
            talentWeight += talent.getRollWeight();
        }
        int traitWeight = 0;
        for (CultivationTrait trait : CultivationTrait.values()) {
            traitWeight += trait.getRollWeight();
        }
        if (talentWeight != EXPECTED_TALENT_WEIGHT || traitWeight != EXPECTED_TRAIT_WEIGHT) {
            throw new IllegalStateException(
                    "Invalid cultivation roll weights: talents=" + talentWeight + ", traits=" + traitWeight);
        }
    }
}
