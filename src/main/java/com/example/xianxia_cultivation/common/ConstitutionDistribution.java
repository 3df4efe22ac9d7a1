/*
 * Picks a constitution type by a weighted random draw from one of two fixed pools, using each
 * type's getRollWeight. The static initializer checks that the pools' weights sum to 100 and 68.
 * Changing a weight in ConstitutionType without updating these totals therefore fails class
 * initialisation. assignFirstAwakeningIfNeeded rolls from the first-awakening pool and marks the
 * data, so that roll happens at most once per data object.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.ConstitutionType;
import com.example.xianxia_cultivation.capability.ICultivationData;

import java.util.List;

import net.minecraft.util.RandomSource;

/** Weighted constitution rolls used by awakening and reincarnation. */
public final class ConstitutionDistribution {
    private static final List<ConstitutionType> FIRST_AWAKENING_POOL = List.of(
            ConstitutionType.NATURAL_SPIRITUAL_BODY,
            ConstitutionType.STRONG_SPIRITUAL_BODY,
            ConstitutionType.SUPERIOR_SPIRITUAL_BODY,
            ConstitutionType.DIVINE_SPIRITUAL_BODY);

    /**
     * NATURAL_SPIRITUAL_BODY is left out, so reincarnation can never roll it.
     */
    private static final List<ConstitutionType> REINCARNATION_POOL = List.of(
            ConstitutionType.STRONG_SPIRITUAL_BODY,
            ConstitutionType.SUPERIOR_SPIRITUAL_BODY,
            ConstitutionType.DIVINE_SPIRITUAL_BODY);

    static {
        validateTotalWeight("first awakening", FIRST_AWAKENING_POOL, 100);
        validateTotalWeight("reincarnation", REINCARNATION_POOL, 68);
    }

    private ConstitutionDistribution() {
    }

    public static ConstitutionType rollFirstAwakening(RandomSource random) {
        return weightedRoll(random, FIRST_AWAKENING_POOL);
    }

    public static ConstitutionType rollReincarnation(RandomSource random) {
        return weightedRoll(random, REINCARNATION_POOL);
    }

    /** Rolls and assigns a first-awakening constitution once for a cultivator that has none yet. */
    public static boolean assignFirstAwakeningIfNeeded(
            ICultivationData data,
            RandomSource random) {
        // Returns false without touching the data for null inputs, non-cultivators, or data
        // already marked as assigned. True means a new constitution was stored.
        if (data == null
                || random == null
                || !data.isCultivator()
                || data.hasAssignedConstitution()) {
            return false;
        }
        data.setConstitution(rollFirstAwakening(random));
        // Setting the flag after storing the constitution is what makes later calls return early.
        data.setHasAssignedConstitution(true);
        return true;
    }

    private static ConstitutionType weightedRoll(
            RandomSource random,
            List<ConstitutionType> pool) {
        int totalWeight = pool.stream()
                .mapToInt(ConstitutionType::getRollWeight)
                .sum();
        // A pool whose weights sum to zero or less cannot be drawn from, so it throws instead.
        if (totalWeight <= 0) {
            throw new IllegalStateException("Constitution pool must have a positive total weight");
        }

        // Weights are subtracted in pool order until the remainder goes negative. With weights 10
        // and 20 and a draw of 15, 15 - 10 = 5 stays non-negative and 5 - 20 goes negative, so the
        // second type wins.
        int remaining = random.m_188503_(totalWeight);
        for (ConstitutionType constitution : pool) {
            remaining -= constitution.getRollWeight();
            if (remaining < 0) {
                return constitution;
            }
        }

        // Fallback that keeps the method total.
        return pool.get(pool.size() - 1);
    }

    private static void validateTotalWeight(
            String poolName,
            List<ConstitutionType> pool,
            int expectedWeight) {
        int actualWeight = pool.stream()
                .mapToInt(ConstitutionType::getRollWeight)
                .sum();
        if (actualWeight != expectedWeight) {
            throw new IllegalStateException("Invalid " + poolName
                    + " constitution weight: " + actualWeight
                    + " (expected " + expectedWeight + ")");
        }
    }
}
