/*
 * Computes how an active Qi Fist scales outgoing damage. The mastery level is clamped to the range
 * 0 to CultivationData.maxQiFistMasteryLevel(), and each level adds QI_FIST_DAMAGE_PER_MASTERY to
 * a base of 1. When Qi Fist is inactive the multiplier is 1 and damage is unchanged.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationData;
import com.example.xianxia_cultivation.config.ProgressionConfig;

/** Damage math for the Qi Fist mastery multiplier. */
public final class CultivationCombatMath {
    private CultivationCombatMath() {
    }

    public static double qiFistDamageMultiplier(boolean qiFistActive, int qiFistMasteryLevel) {
        if (!qiFistActive) {
            return 1.0;
        }
        int level = Math.max(
                0,
                Math.min(CultivationData.maxQiFistMasteryLevel(), qiFistMasteryLevel));
        // For example, level 5 at 0.1 per level gives a multiplier of 1.5, and a level above the
        // maximum counts as the maximum.
        return 1.0
                + level * ProgressionConfig.QI_FIST_DAMAGE_PER_MASTERY.get();
    }

    public static double effectiveOutgoingDamage(
            double attributeDamage,
            boolean qiFistActive,
            int qiFistMasteryLevel) {
        // Negative attribute damage becomes 0 before the multiplier applies.
        return Math.max(0.0, attributeDamage)
                * qiFistDamageMultiplier(qiFistActive, qiFistMasteryLevel);
    }
}
