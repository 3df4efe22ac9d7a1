/*
 * Works out which realm a cultivator's next breakthrough reaches and how likely it is to succeed.
 * targetRealm returns MORTAL when no realm step applies, and the rate methods then report
 * certainty. Otherwise the chance starts from a per-realm base read from ProgressionConfig, adds
 * any external modifier, is multiplied for the CHILD_OF_HEAVEN trait, and is clamped to the
 * configured minimum and maximum. Overloads take either the data object or the realm, stage and
 * trait directly.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.config.ProgressionConfig;
import com.example.xianxia_cultivation.config.TalentsAndTraitsConfig;

/** Computes the success probability for the next breakthrough. */
public final class BreakthroughChance {
    private BreakthroughChance() {
    }

    public static double successRate(ICultivationData data) {
        return successRate(data, 0.0);
    }

    /** Adds the external modifier to the base chance, then applies the trait multiplier and config bounds. */
    public static double successRate(ICultivationData data, double externalModifier) {
        // Null data yields a 0 chance rather than an exception.
        if (data == null) {
            return 0.0;
        }

        CultivationRealm target = targetRealm(data);
        if (target == CultivationRealm.MORTAL) {
            return 1.0;
        }

        // The modifier is added before the trait multiplier: a base of 0.5 plus 0.1 with a
        // multiplier of 1.5 gives 0.9 before clamping, not 0.85.
        double rate = baseSuccessRate(target) + externalModifier;
        rate *= traitMultiplier(data.getTrait());
        // Clamping comes last so the config bounds limit the final value even with a negative
        // modifier or a large multiplier.
        return Math.max(
                ProgressionConfig.MIN_BREAKTHROUGH_SUCCESS.get(),
                Math.min(ProgressionConfig.MAX_BREAKTHROUGH_SUCCESS.get(), rate));
    }

    public static int successRatePercent(ICultivationData data) {
        return (int) Math.round(successRate(data) * 100.0);
    }

    /**
     * Takes no external modifier and repeats the same clamp as successRate, for callers that hold
     * only realm, stage and trait.
     */
    public static int successRatePercent(
            CultivationRealm currentRealm,
            int cultivationStage,
            CultivationTrait trait) {
        CultivationRealm target = targetRealm(currentRealm, cultivationStage);
        if (target == CultivationRealm.MORTAL) {
            return 100;
        }

        double rate = baseSuccessRate(target) * traitMultiplier(trait);
        // Rounding happens after clamping, so a clamped 0.456 becomes 46.
        return (int) Math.round(Math.max(
                ProgressionConfig.MIN_BREAKTHROUGH_SUCCESS.get(),
                Math.min(ProgressionConfig.MAX_BREAKTHROUGH_SUCCESS.get(), rate)) * 100.0);
    }

    public static CultivationRealm targetRealm(ICultivationData data) {
        if (data == null) {
            return CultivationRealm.MORTAL;
        }
        CultivationRealm current = data.getRealm();
        // Qi Condensation uses a fixed stage 15 rather than getMaxStage, so from stage 15 it
        // targets Foundation Establishment whatever hasNamedStages returns for it.
        if (current == CultivationRealm.QI_CONDENSATION && data.getCultivationStage() >= 15) {
            return CultivationRealm.FOUNDATION_ESTABLISHMENT;
        }
        // Realms with named stages advance once the stage reaches their maximum, and because of >=
        // a stage past the maximum still counts.
        if (current.hasNamedStages() && data.getCultivationStage() >= current.getMaxStage()) {
            return nextRealm(current);
        }
        return CultivationRealm.MORTAL;
    }

    public static CultivationRealm targetRealm(
            CultivationRealm currentRealm,
            int cultivationStage) {
        // Mirrors the data-based overload, so a change to one of these rules needs the same change
        // there.
        if (currentRealm == CultivationRealm.QI_CONDENSATION && cultivationStage >= 15) {
            return CultivationRealm.FOUNDATION_ESTABLISHMENT;
        }
        if (currentRealm.hasNamedStages() && cultivationStage >= currentRealm.getMaxStage()) {
            return nextRealm(currentRealm);
        }
        return CultivationRealm.MORTAL;
    }

    /**
     * QI_CONDENSATION and MORTAL have no config entry and give certain success (1.0).
     */
    private static double baseSuccessRate(CultivationRealm realm) {
        return switch (realm) {
            case QI_CONDENSATION -> 1.0;
            case FOUNDATION_ESTABLISHMENT -> ProgressionConfig.FOUNDATION_BREAKTHROUGH_SUCCESS.get();
            case CORE_FORMATION -> ProgressionConfig.CORE_BREAKTHROUGH_SUCCESS.get();
            case NASCENT_SOUL -> ProgressionConfig.NASCENT_BREAKTHROUGH_SUCCESS.get();
            case SOUL_FORMATION -> ProgressionConfig.SOUL_BREAKTHROUGH_SUCCESS.get();
            case MORTAL -> 1.0;
        };
    }

    private static double traitMultiplier(CultivationTrait trait) {
        if (trait == CultivationTrait.CHILD_OF_HEAVEN) {
            return TalentsAndTraitsConfig.CHILD_OF_HEAVEN_REALM_BREAKTHROUGH_MULTIPLIER.get();
        }
        return 1.0;
    }

    /**
     * SOUL_FORMATION maps to MORTAL, so a cultivator at its maximum stage gets MORTAL as the
     * target, which the rate methods treat as certain.
     */
    private static CultivationRealm nextRealm(CultivationRealm current) {
        return switch (current) {
            case MORTAL -> CultivationRealm.MORTAL;
            case QI_CONDENSATION -> CultivationRealm.FOUNDATION_ESTABLISHMENT;
            case FOUNDATION_ESTABLISHMENT -> CultivationRealm.CORE_FORMATION;
            case CORE_FORMATION -> CultivationRealm.NASCENT_SOUL;
            case NASCENT_SOUL -> CultivationRealm.SOUL_FORMATION;
            case SOUL_FORMATION -> CultivationRealm.MORTAL;
        };
    }
}
