/*
 * Resets a player's cultivation data for a new life once the main mission line is finished,
 * keeping only learned techniques and granting extra rerolls. reincarnate checks eligibility and
 * captures techniques and counters first. It then wipes the capability by loading a fresh
 * CultivationData and writes back the incremented reincarnation count, the rerolls, a newly rolled
 * constitution and the techniques usable at the Mortal realm. Afterwards it rebuilds attributes,
 * fills health, clears effects and realm suppression, syncs, and announces the result.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationData;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.mission.Mission;
import com.example.xianxia_cultivation.mission.MissionRegistry;
import com.example.xianxia_cultivation.mission.MissionStatus;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.registry.ModEffects;
import com.example.xianxia_cultivation.registry.ModSounds;

import java.util.EnumSet;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/** Starts a new life only after the complete main mission storyline has been finished. */
public final class CultivationReincarnationManager {
    /** Rerolls granted on each reincarnation. */
    public static final int BONUS_REROLLS = 25;

    private CultivationReincarnationManager() {
    }

    public static boolean canReincarnate(ICultivationData data) {
        // Assumes MAIN_QUESTS is not empty: index size − 1 is the final mission, and an empty list
        // would make get(-1) throw.
        Mission finalMission = MissionRegistry.MAIN_QUESTS.get(MissionRegistry.MAIN_QUESTS.size() - 1);
        // Both must hold: the active index is past the last mission, and the final mission's
        // status is COMPLETED.
        return data.getActiveMainQuestIndex() >= MissionRegistry.MAIN_QUESTS.size()
                && CultivationQuestManager.status(data, finalMission.id()) == MissionStatus.COMPLETED;
    }

    public static boolean reincarnate(ServerPlayer player) {
        // Returns false without a message when the capability is absent, and false with a message
        // when the player is not eligible.
        return player.getCapability(CultivationProvider.CULTIVATION).map(data -> {
            if (!canReincarnate(data)) {
                player.m_5661_(Component.m_237115_(
                        "message.xianxia_cultivation.reincarnation_unavailable"), true);
                return false;
            }

            // Only learned techniques survive. Current cultivation, masteries and race do not.
            TechniqueKnowledge preservedTechniques = TechniqueKnowledge.capture(data);
            int nextReincarnation = data.getReincarnationCount() + 1;
            // Adding in long and capping at Integer.MAX_VALUE stops a large reroll count from
            // wrapping negative.
            int nextRerolls = (int) Math.min(Integer.MAX_VALUE,
                    (long) data.getRemainingRerolls() + BONUS_REROLLS);

            // Sword flight is disabled while the old data is still in place.
            SwordFlightManager.disable(player, data, false);
            // Reset to defaults before writing any preserved field.
            data.deserializeNBT(new CultivationData().serializeNBT());
            // Reincarnation starts a new life: the player chooses race and Qi color again.
            data.setHasChosenRace(false);
            data.setHasChosenQiColor(false);
            data.setReincarnationCount(nextReincarnation);
            data.setRemainingRerolls(nextRerolls);
            // The constitution is assigned at once but left dormant, so awakening has to happen
            // again.
            data.setConstitution(ConstitutionDistribution.rollReincarnation(player.m_217043_()));
            data.setHasAssignedConstitution(true);
            data.setConstitutionAwakened(false);
            // Restoring against MORTAL keeps only techniques whose required realm has a command id
            // no higher than MORTAL's.
            preservedTechniques.restore(data, CultivationRealm.MORTAL);
            // Clears active flags and masteries explicitly after the restore step.
            resetMasteries(data);
            data.setFlightEnabled(false);

            // Attributes are rebuilt from the reset data, and health is then set to the new max
            // instead of keeping its ratio.
            CultivationAttributes.applyEffectiveModifiers(player, data);
            player.m_21153_(player.m_21233_());
            // For players failing both checks, the two ability flags are cleared and m_6885_ is
            // called, in step with flight being disabled in the data.
            if (!player.m_7500_() && !player.m_5833_()) {
                player.m_150110_().f_35935_ = false;
                player.m_150110_().f_35936_ = false;
                player.m_6885_();
            }
            // Removes effects carried over from the previous life, including the transformation's
            // exhaustion, and clears suppression keyed by m_20148_.
            player.m_21195_(ModEffects.QI_DEVIATION.get());
            player.m_21195_(ModEffects.DRAGON_EXHAUSTION.get());
            RealmSuppressionHandler.clear(player.m_20148_());
            ModNetwork.syncToTrackingAndSelf(player);

            player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.REINCARNATION.get(),
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            // The multiplier is read from the reset data and formatted with Locale.ROOT to one
            // decimal, so the separator is always a period.
            player.m_213846_(Component.m_237110_(
                    "message.xianxia_cultivation.reincarnation_complete", nextReincarnation, BONUS_REROLLS,
                    String.format(Locale.ROOT, "%.1f", data.getReincarnationQiMultiplier())));
            return true;
        }).orElse(false);
    }

    /**
     * Resets the active flag, level and points of each of the three masteries.
     */
    private static void resetMasteries(ICultivationData data) {
        data.setQiFistActive(false);
        data.setQiFistMasteryLevel(0);
        data.setQiFistMasteryPoints(0);
        data.setPartialDragonTransformationActive(false);
        data.setPartialDragonTransformationMastery(0);
        data.setPartialDragonTransformationMasteryPoints(0);
        data.setConstitutionActive(false);
        data.setConstitutionMasteryLevel(0);
        data.setConstitutionMasteryPoints(0);
    }

    /**
     * Learned techniques that carry over into later lives.
     *
     * <p>Current realm and current mastery are excluded: every reincarnation restarts
     * from the Mortal realm and grinds mastery again.
     */
    private enum LearnedTechnique {
        /**
         * QI_FIST needs only the Mortal realm, so once learned it is always kept across
         * reincarnation.
         */
        QI_FIST(CultivationRealm.MORTAL) {
            @Override
            boolean isLearned(ICultivationData data) {
                return data.hasQiFist();
            }

            @Override
            void restore(ICultivationData data) {
                data.setHasQiFist(true);
            }
        };

        private final CultivationRealm requiredRealm;

        LearnedTechnique(CultivationRealm requiredRealm) {
            this.requiredRealm = requiredRealm;
        }

        /** Whether the technique may be used at the given realm. */
        boolean canUseAt(CultivationRealm realm) {
            // Compares command ids, so realm order here follows the order of those ids.
            return requiredRealm.getCommandId() <= realm.getCommandId();
        }

        abstract boolean isLearned(ICultivationData data);

        abstract void restore(ICultivationData data);
    }

    /** A tiny value object used only across one reincarnation reset. */
    private record TechniqueKnowledge(EnumSet<LearnedTechnique> learnedTechniques) {
        /**
         * Checks every technique against the current data; the EnumSet holds only the learned
         * ones.
         */
        private static TechniqueKnowledge capture(ICultivationData data) {
            EnumSet<LearnedTechnique> preserved = EnumSet.noneOf(LearnedTechnique.class);
            for (LearnedTechnique technique : LearnedTechnique.values()) {
                if (technique.isLearned(data)) preserved.add(technique);
            }
            return new TechniqueKnowledge(preserved);
        }

        /**
         * Techniques that need a realm above the starting one are not restored.
         */
        private void restore(ICultivationData data, CultivationRealm startingRealm) {
            for (LearnedTechnique technique : learnedTechniques) {
                if (technique.canUseAt(startingRealm)) technique.restore(data);
            }
        }
    }
}
