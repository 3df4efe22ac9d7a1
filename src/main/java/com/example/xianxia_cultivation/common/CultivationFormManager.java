/*
 * Server-side rules for switching the dragon race's partial transformation and an awakened
 * constitution on and off, and for draining Qi while either stays on. The toggle methods validate
 * the capability data, flip the flag, zero the fractional drain remainder and rebuild attributes.
 * tick is passed already-resolved data; on every 20th value of f_19797_ it grants passive mastery
 * and charges Qi, carrying the fractional part forward. Every attribute rebuild goes through
 * reapplyAttributesPreservingHealthRatio, so current health keeps its share of the maximum, and
 * state changes end in a sync to the player and to trackers.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationData;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.capability.PlayerRace;
import com.example.xianxia_cultivation.config.ProgressionConfig;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.registry.ModEffects;
import com.example.xianxia_cultivation.registry.ModSounds;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;

/** Usage rules for the partial dragon transformation and the active constitution. */
public final class CultivationFormManager {
    /** Fraction of maximum Qi drained each second while the partial transformation is active. */
    public static final double PARTIAL_TRANSFORMATION_QI_DRAIN_PERCENT_PER_SECOND = 0.007D;

    private CultivationFormManager() {
    }

    /**
     * Does nothing for non-cultivators or non-dragons. An active form is switched off with
     * exhaustion. An inactive form needs positive Qi and needs the player check on
     * DRAGON_EXHAUSTION to be false, and that is the effect deactivation applies.
     */
    public static void togglePartialDragonTransformation(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (!data.isCultivator() || data.getRace() != PlayerRace.DRAGON) return;
            if (data.isPartialDragonTransformationActive()) {
                deactivatePartialDragonTransformation(player, data, true);
                return;
            }
            if (data.getQi() <= 0 || player.m_21023_(ModEffects.DRAGON_EXHAUSTION.get())) return;

            data.setPartialDragonTransformationActive(true);
            // Starting from a zero remainder means the first charge is computed from scratch.
            data.setPartialDragonTransformationQiDrainRemainder(0.0D);
            // The form changes attributes, so max health may change; health keeps its ratio to the
            // maximum.
            reapplyAttributesPreservingHealthRatio(player, data);
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    ModSounds.PARTIAL_DRAGON_TRANSFORMATION.get(), SoundSource.PLAYERS, 0.9F, 1.0F);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * Needs a cultivator with positive max Qi and an awakened constitution. The toggle cost is
     * charged in both directions, but only activation is refused when Qi is short; deactivation
     * takes whatever Qi is left, down to zero.
     */
    public static void toggleConstitution(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (!data.isCultivator() || data.getMaxQi() <= 0) return;
            if (!data.isConstitutionAwakened()) {
                player.m_5661_(Component.m_237115_("message.xianxia_cultivation.constitution_dormant"), true);
                return;
            }

            // Example: max Qi 250 and a configured cost of 0.05 give ceil(12.5) = 13.
            int toggleCost = percentageQiCost(data, ProgressionConfig.CONSTITUTION_TOGGLE_QI_COST.get());
            boolean activating = !data.isConstitutionActive();
            if (activating && data.getQi() < toggleCost) {
                player.m_5661_(Component.m_237110_(
                        "message.xianxia_cultivation.constitution_not_enough_qi", toggleCost), true);
                return;
            }

            // The min keeps the charge within current Qi, so Qi 5 with cost 13 ends at 0 on
            // deactivation.
            data.setQi(Math.max(0, data.getQi() - Math.min(data.getQi(), toggleCost)));
            // Realm progress mirrors the remaining Qi.
            data.setRealmProgress(data.getQi());
            data.setConstitutionActive(activating);
            // Resetting the remainder starts the next drain cycle fresh, whichever way the toggle
            // went.
            data.setConstitutionQiDrainRemainder(0.0D);
            reapplyAttributesPreservingHealthRatio(player, data);
            player.m_5661_(Component.m_237115_(activating
                    ? "message.xianxia_cultivation.constitution_activated"
                    : "message.xianxia_cultivation.constitution_deactivated"), true);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * Each helper returns whether a sync is still needed, and the OR collapses both into one sync.
     * Paths that force deactivation return false because they sync on their own.
     */
    public static void tick(ServerPlayer player, ICultivationData data) {
        boolean changed = false;
        if (data.isPartialDragonTransformationActive()) changed |= tickPartialDragonTransformation(player, data);
        if (data.isConstitutionActive()) changed |= tickConstitution(player, data);
        if (changed) ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * The eligibility check runs on every call and ends the form with exhaustion if the player no
     * longer qualifies. Otherwise, once per 20 counter values, it grants passive mastery and then
     * charges max Qi times the drain percent plus the carried fraction. Example: max Qi 100 gives
     * 0.7 in the first second (cost 0, remainder 0.7) and 1.4 in the second (cost 1, remainder
     * 0.4).
     */
    private static boolean tickPartialDragonTransformation(ServerPlayer player, ICultivationData data) {
        if (!data.isCultivator() || data.getRace() != PlayerRace.DRAGON || data.getMaxQi() <= 0) {
            deactivatePartialDragonTransformation(player, data, true);
            return false;
        }
        if (player.f_19797_ % 20 != 0) return false;

        grantPartialDragonPassiveMastery(player, data);

        double costWithRemainder = data.getMaxQi() * PARTIAL_TRANSFORMATION_QI_DRAIN_PERCENT_PER_SECOND
                + data.getPartialDragonTransformationQiDrainRemainder();
        int wholeCost = (int) Math.floor(costWithRemainder);
        data.setPartialDragonTransformationQiDrainRemainder(costWithRemainder - wholeCost);
        // No whole Qi is due yet, but the remainder changed, so true still requests a sync.
        if (wholeCost <= 0) return true;
        // Qi equal to the cost also counts as exhaustion. Qi and realm progress go to zero and the
        // form ends with the exhaustion effect, so the player is never left transformed at zero
        // Qi.
        if (data.getQi() <= wholeCost) {
            data.setQi(0);
            data.setRealmProgress(0);
            deactivatePartialDragonTransformation(player, data, true);
            player.m_5661_(Component.m_237115_(
                    "message.xianxia_cultivation.partial_transformation_qi_exhausted"), true);
            return false;
        }

        data.setQi(data.getQi() - wholeCost);
        data.setRealmProgress(data.getQi());
        return true;
    }

    /**
     * Same pattern as the transformation drain, with the rate taken from config. Losing cultivator
     * status, awakening or positive max Qi ends the constitution without any effect or message.
     */
    private static boolean tickConstitution(ServerPlayer player, ICultivationData data) {
        if (!data.isCultivator() || !data.isConstitutionAwakened() || data.getMaxQi() <= 0) {
            forceDeactivateConstitution(player, data);
            return false;
        }
        if (player.f_19797_ % 20 != 0) return false;

        // Passive mastery is granted before the drain, so a level gained this second changes
        // attributes before Qi is charged.
        int levelsGained = data.addConstitutionMasteryPoints(ProgressionConfig.CONSTITUTION_PASSIVE_MASTERY_POINTS.get());
        if (levelsGained > 0) {
            reapplyAttributesPreservingHealthRatio(player, data);
            player.m_213846_(Component.m_237110_(
                    "message.xianxia_cultivation.constitution_mastery_up", data.getConstitutionMasteryLevel()));
        }
        // At max mastery the constitution costs no Qi. The remainder is cleared, and a sync is
        // requested only if a level was just gained.
        if (data.getConstitutionMasteryLevel() >= CultivationData.maxConstitutionMasteryLevel()) {
            data.setConstitutionQiDrainRemainder(0.0D);
            return levelsGained > 0;
        }

        double costWithRemainder = data.getMaxQi() * ProgressionConfig.CONSTITUTION_QI_DRAIN_PER_SECOND.get()
                + data.getConstitutionQiDrainRemainder();
        int wholeCost = (int) Math.floor(costWithRemainder);
        data.setConstitutionQiDrainRemainder(costWithRemainder - wholeCost);
        if (wholeCost <= 0) return true;
        if (data.getQi() <= wholeCost) {
            data.setQi(0);
            data.setRealmProgress(0);
            forceDeactivateConstitution(player, data);
            player.m_5661_(Component.m_237115_(
                    "message.xianxia_cultivation.constitution_qi_exhausted"), true);
            return false;
        }

        data.setQi(data.getQi() - wholeCost);
        data.setRealmProgress(data.getQi());
        return true;
    }

    /**
     * Adds the configured points. On a level up, attributes are rebuilt and the new mastery is
     * messaged. Returns whether any levels were gained.
     */
    private static boolean grantPartialDragonPassiveMastery(ServerPlayer player, ICultivationData data) {
        int levelsGained = data.addPartialDragonTransformationMasteryPoints(
                ProgressionConfig.DRAGON_FORM_PASSIVE_MASTERY_POINTS.get());
        if (levelsGained <= 0) return false;
        reapplyAttributesPreservingHealthRatio(player, data);
        player.m_213846_(Component.m_237110_(
                "message.xianxia_cultivation.dragon_form_mastery_up",
                data.getPartialDragonTransformationMastery()));
        return true;
    }

    /**
     * Does nothing when already inactive, so repeated tick calls do not sync again.
     */
    private static void forceDeactivateConstitution(ServerPlayer player, ICultivationData data) {
        if (!data.isConstitutionActive()) return;
        data.setConstitutionActive(false);
        data.setConstitutionQiDrainRemainder(0.0D);
        reapplyAttributesPreservingHealthRatio(player, data);
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Rounds up and never charges less than 1 Qi. A negative percentage counts as 0, so it still
     * costs 1.
     */
    private static int percentageQiCost(ICultivationData data, double percentage) {
        return Math.max(1, (int) Math.ceil(data.getMaxQi() * Math.max(0.0D, percentage)));
    }

    /**
     * Does nothing when the form is inactive. With exhaustion, both the amplifier and the duration
     * fall as mastery rises.
     */
    private static void deactivatePartialDragonTransformation(ServerPlayer player, ICultivationData data,
                                                              boolean applyExhaustion) {
        if (!data.isPartialDragonTransformationActive()) return;
        data.setPartialDragonTransformationActive(false);
        data.setPartialDragonTransformationQiDrainRemainder(0.0D);
        reapplyAttributesPreservingHealthRatio(player, data);
        if (applyExhaustion) {
            // Higher mastery softens and shortens the exhaustion after the transformation.
            int mastery = data.getPartialDragonTransformationMastery();
            // Mastery 0 to 2 gives amplifier 2, 3 to 4 gives 1, and 5 and up gives 0.
            int amplifier = mastery >= 5 ? 0
                    : mastery >= 3 ? 1 : 2;
            // Mastery 0 lasts 700 ticks and mastery 3 lasts 400; mastery 5 and beyond stays at the
            // 200 floor.
            int durationTicks = Math.max(200, 700 - mastery * 100);
            player.m_7292_(new MobEffectInstance(
                    ModEffects.DRAGON_EXHAUSTION.get(), durationTicks, amplifier, false, true, true));
        }
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Reads the ratio of current to max health before rebuilding attributes, then sets health to
     * the same fraction of the new max. Example: 15 of 20 is 0.75, so with a new max of 40 health
     * becomes 30. The old max is floored at 1 before dividing and the result is floored at 1, so a
     * rebuild never sets health below 1.
     */
    public static void reapplyAttributesPreservingHealthRatio(ServerPlayer player, ICultivationData data) {
        float oldMax = Math.max(1.0F, player.m_21233_());
        float ratio = Math.max(0.0F, Math.min(1.0F, player.m_21223_() / oldMax));
        CultivationAttributes.applyEffectiveModifiers(player, data);
        float newHealth = Math.max(1.0F, player.m_21233_() * ratio);
        player.m_21153_(newHealth);
    }
}
