/*
 * Pure calculations for how much Qi a player gains and regenerates and how much Qi each realm
 * stage requires. Gain reads a chain of factors from the player data, replacing a null talent,
 * trait, constitution or race with a default, and passes them to calculateAbsorptionGain. That
 * method floors each factor at zero, rounds, and saturates at Integer.MAX_VALUE. Requirements come
 * from config per realm, with the stage clamped into the realm's range. Constitution factors apply
 * only once awakened, and the active factor applies only while it is also active.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.ConstitutionType;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.capability.PlayerRace;
import com.example.xianxia_cultivation.config.ProgressionConfig;

/**
 * Arithmetic for Qi absorption and realm requirements.
 */
public final class CultivationQiMath {
    private CultivationQiMath() {
    }

    /**
     * Returns a multiplicative chain:
     * input × talent × trait × base constitution × active constitution × race ×
     * reincarnation multiplier × permanent Qi multiplier × temporary Qi multiplier × environment.
     */
    public static int modifiedQiGain(ICultivationData data, int baseAmount) {
        // An environment multiplier of 1.0 leaves the chain unchanged.
        return modifiedQiGain(data, baseAmount, 1.0D);
    }

    /** The environment scales the gain, but an empty input never yields Qi. */
    public static int modifiedQiGain(ICultivationData data, int baseAmount, double environmentMultiplier) {
        // Null data or non-positive input yields 0 before any multiplier is read.
        if (data == null || baseAmount <= 0) return 0;
        CultivationTalent talent = data.getTalent() == null ? CultivationTalent.MORTAL : data.getTalent();
        CultivationTrait trait = data.getTrait() == null ? CultivationTrait.DISCIPLINED : data.getTrait();
        ConstitutionType constitution = data.getConstitution() == null
                ? ConstitutionType.NATURAL_SPIRITUAL_BODY : data.getConstitution();
        PlayerRace race = data.getRace() == null ? PlayerRace.HUMAN : data.getRace();
        boolean awakened = data.isConstitutionAwakened();
        // The active multiplier needs both awakening and activation; an active but unawakened
        // constitution contributes 1.0.
        double activeConstitutionMultiplier = awakened && data.isConstitutionActive()
                ? constitution.getActiveQiMultiplier() : 1.0D;
        return calculateAbsorptionGain(baseAmount,
                talent.getMainMultiplier(), trait.getQiMultiplier(),
                awakened ? constitution.getBaseQiMultiplier() : 1.0D,
                activeConstitutionMultiplier, race.getQiMultiplier(),
                data.getReincarnationQiMultiplier(), data.getPermanentQiGainMultiplier(),
                data.getTemporaryQiGainMultiplier(), environmentMultiplier);
    }

    /** Resolves the realm by its command id. */
    public static int getRequiredQi(int realmId, int level) {
        // If byCommandId returns null, the overload below treats it as MORTAL.
        return getRequiredQi(CultivationRealm.byCommandId(realmId), level);
    }

    /**
     * The stage is clamped to 1..maxStage, so level 0 reads stage 1 and an oversized level reads
     * the last stage. Later realms are linear: level-1 Qi plus (stage − 1) × per-stage Qi. For
     * example, 1000 and 200 make stage 3 need 1400.
     */
    public static int getRequiredQi(CultivationRealm realm, int level) {
        CultivationRealm safeRealm = realm == null ? CultivationRealm.MORTAL : realm;
        int stage = Math.max(1, Math.min(safeRealm.getMaxStage(), level));
        return switch (safeRealm) {
            case MORTAL -> 0;
            case QI_CONDENSATION -> qiCondensationRequirement(stage);
            case FOUNDATION_ESTABLISHMENT -> ProgressionConfig.FOUNDATION_LEVEL_1_QI.get()
                    + (stage - 1) * ProgressionConfig.FOUNDATION_QI_PER_STAGE.get();
            case CORE_FORMATION -> ProgressionConfig.CORE_FORMATION_LEVEL_1_QI.get()
                    + (stage - 1) * ProgressionConfig.CORE_FORMATION_QI_PER_STAGE.get();
            case NASCENT_SOUL -> ProgressionConfig.NASCENT_SOUL_LEVEL_1_QI.get()
                    + (stage - 1) * ProgressionConfig.NASCENT_SOUL_QI_PER_STAGE.get();
            case SOUL_FORMATION -> ProgressionConfig.SOUL_FORMATION_LEVEL_1_QI.get()
                    + (stage - 1) * ProgressionConfig.SOUL_FORMATION_QI_PER_STAGE.get();
        };
    }

    private static int qiCondensationRequirement(int stage) {
        // Stage 15 and above uses the separate breakthrough amount, reachable only if the realm's
        // max stage allows it after clamping.
        if (stage <= 1) return ProgressionConfig.QI_CONDENSATION_LEVEL_1_QI.get();
        if (stage >= 15) return ProgressionConfig.QI_CONDENSATION_BREAKTHROUGH_QI.get();
        // Linear interpolation between the stage 1 and stage 14 requirements.
        return (int) Math.round(ProgressionConfig.QI_CONDENSATION_LEVEL_1_QI.get()
                + (stage - 1) * (ProgressionConfig.QI_CONDENSATION_LEVEL_14_QI.get()
                - ProgressionConfig.QI_CONDENSATION_LEVEL_1_QI.get()) / 13.0D);
    }

    /** Combined multiplier applied to the realm's base Qi regeneration. */
    public static double qiRegenMultiplier(ICultivationData data) {
        // Unlike the gain chain, race is read without a null default. The constitution enters
        // through its regen multiplier, which also scales with mastery while active.
        CultivationTalent talent = data.getTalent() == null ? CultivationTalent.MORTAL : data.getTalent();
        CultivationTrait trait = data.getTrait() == null ? CultivationTrait.DISCIPLINED : data.getTrait();
        return talent.getQiRegenMultiplier() * trait.getQiRegenMultiplier()
                * data.getRace().getQiMultiplier() * constitutionQiRegenMultiplier(data);
    }

    /**
     * Natural recovery: none in the Mortal realm, a flat 1.0 while the partial dragon transformation
     * is active, and otherwise the realm baseline scaled by {@link #qiRegenMultiplier}.
     */
    public static double qiRegen(ICultivationData data) {
        if (data.getRealm() == CultivationRealm.MORTAL) return 0.0D;
        if (data.isPartialDragonTransformationActive()) return 1.0D;
        return baseQiRegen(data.getRealm()) * qiRegenMultiplier(data);
    }

    private static double baseQiRegen(CultivationRealm realm) {
        return switch (realm) {
            case MORTAL -> 0.0D;
            case QI_CONDENSATION -> ProgressionConfig.QI_CONDENSATION_REGEN.get();
            case FOUNDATION_ESTABLISHMENT -> ProgressionConfig.FOUNDATION_REGEN.get();
            case CORE_FORMATION -> ProgressionConfig.CORE_FORMATION_REGEN.get();
            case NASCENT_SOUL -> ProgressionConfig.NASCENT_SOUL_REGEN.get();
            case SOUL_FORMATION -> ProgressionConfig.SOUL_FORMATION_REGEN.get();
        };
    }

    /** Combined Qi gain multiplier for the given environment. */
    public static double totalQiMultiplier(ICultivationData data, double environmentMultiplier) {
        // Uses the same factors as modifiedQiGain but returns a raw double, with no rounding or
        // saturation; only the environment is floored at zero.
        if (data == null) return 0.0D;
        CultivationTalent talent = data.getTalent() == null ? CultivationTalent.MORTAL : data.getTalent();
        CultivationTrait trait = data.getTrait() == null ? CultivationTrait.DISCIPLINED : data.getTrait();
        ConstitutionType constitution = data.getConstitution() == null
                ? ConstitutionType.NATURAL_SPIRITUAL_BODY : data.getConstitution();
        PlayerRace race = data.getRace() == null ? PlayerRace.HUMAN : data.getRace();
        return talent.getMainMultiplier() * trait.getQiMultiplier()
                * (data.isConstitutionAwakened() ? constitution.getBaseQiMultiplier() : 1.0D)
                * (data.isConstitutionAwakened() && data.isConstitutionActive()
                ? constitution.getActiveQiMultiplier() : 1.0D)
                * race.getQiMultiplier() * data.getReincarnationQiMultiplier()
                * data.getPermanentQiGainMultiplier() * data.getTemporaryQiGainMultiplier()
                * Math.max(0.0D, environmentMultiplier);
    }

    private static double constitutionQiRegenMultiplier(ICultivationData data) {
        // An unawakened constitution gives 1.0. An awakened one uses its multiplier for the
        // current active state, floored at zero, and while active that value is also multiplied by
        // the mastery multiplier from CultivationAttributes.
        if (!data.isConstitutionAwakened()) return 1.0D;
        boolean active = data.isConstitutionActive();
        double base = Math.max(0.0D, data.getConstitution().getQiMultiplier(active));
        return active ? base * CultivationAttributes.constitutionMasteryMultiplier(data) : base;
    }

    /**
     * Each factor is floored at zero, so a negative factor zeroes the gain instead of flipping its
     * sign. The product is rounded half up: input 10 with one factor of 0.33 gives 3.3 and then 3,
     * and with 1.25 gives 12.5 and then 13.
     */
    static int calculateAbsorptionGain(int input, double talent, double trait, double baseConstitution,
                                       double activeConstitution, double pureEthnicity, double reincarnation,
                                       double permanentQi, double temporaryQi, double environment) {
        if (input <= 0) return 0;
        double product = input * nonNegative(talent) * nonNegative(trait)
                * nonNegative(baseConstitution) * nonNegative(activeConstitution)
                * nonNegative(pureEthnicity) * nonNegative(reincarnation)
                * nonNegative(permanentQi) * nonNegative(temporaryQi)
                * nonNegative(environment);
        // An infinite or NaN product, or one at or above Integer.MAX_VALUE, returns
        // Integer.MAX_VALUE instead of overflowing the int cast.
        if (!Double.isFinite(product) || product >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return Math.max(0, (int) Math.round(product));
    }

    private static double nonNegative(double value) {
        return Math.max(0.0D, value);
    }
}
