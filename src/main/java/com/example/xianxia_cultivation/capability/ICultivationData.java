/*
 * Defines the per-player cultivation record as an interface that also round-trips through a
 * CompoundTag via INBTSerializable. Most members are abstract get/set pairs covering realm,
 * talent, body, constitution, sect standing, quests, Qi, stamina, meditation and special
 * abilities, and implementations decide how each value is stored. The default methods build
 * arithmetic on top of those accessors: saturating adds, the move of pending sect contribution
 * into spendable points, spending with a balance check, and Qi gain with or without multipliers.
 * Defense defaults delegate to CustomDefenseSystem and multiplied Qi gain to CultivationQiMath,
 * each receiving this object so they can read its other fields.
 */
package com.example.xianxia_cultivation.capability;

import com.example.xianxia_cultivation.common.CultivationQiMath;
import com.example.xianxia_cultivation.common.CustomDefenseSystem;
import com.example.xianxia_cultivation.mission.PendingReward;
import com.example.xianxia_cultivation.sect.SectRank;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * Implementations supply both the field storage and the CompoundTag serialisation that
 * INBTSerializable requires.
 */
public interface ICultivationData extends INBTSerializable<CompoundTag> {

    // ─── Realm ────────────────────────────────────────────────────────────────
    CultivationRealm getRealm();
    void setRealm(CultivationRealm realm);

    int getCultivationStage();
    void setCultivationStage(int stage);

    // ─── Talent ───────────────────────────────────────────────────────────────
    CultivationTalent getTalent();
    void setTalent(CultivationTalent talent);

    // ─── Trait ────────────────────────────────────────────────────────────────
    CultivationTrait getTrait();
    void setTrait(CultivationTrait trait);

    // ─── Aura color ───────────────────────────────────────────────────────────
    int getAuraColorRgb();
    void setAuraColorRgb(int rgb);

    boolean hasChosenQiColor();
    void setHasChosenQiColor(boolean choice);

    // ─── Custom body ──────────────────────────────────────────────────────────
    PlayerRace getRace();
    void setRace(PlayerRace race);

    boolean hasChosenRace();
    void setHasChosenRace(boolean chosen);

    BodyType getBodyType();
    void setBodyType(BodyType bodyType);

    SkinSource getSkinSource();
    void setSkinSource(SkinSource skinSource);

    // ─── Constitution ─────────────────────────────────────────────────────────
    ConstitutionType getConstitution();
    void setConstitution(ConstitutionType constitution);

    boolean hasAssignedConstitution();
    void setHasAssignedConstitution(boolean assigned);

    boolean isConstitutionAwakened();
    void setConstitutionAwakened(boolean awakened);

    boolean isConstitutionActive();
    void setConstitutionActive(boolean active);

    boolean isPartialDragonTransformationActive();
    void setPartialDragonTransformationActive(boolean active);

    int getPartialDragonTransformationMastery();
    void setPartialDragonTransformationMastery(int mastery);

    int getPartialDragonTransformationMasteryPoints();
    void setPartialDragonTransformationMasteryPoints(int points);

    int getPartialDragonTransformationMasteryPointsRequired();
    int addPartialDragonTransformationMasteryPoints(int amount);

    double getPartialDragonTransformationQiDrainRemainder();
    void setPartialDragonTransformationQiDrainRemainder(double remainder);

    int getConstitutionMasteryLevel();
    void setConstitutionMasteryLevel(int level);

    int getConstitutionMasteryPoints();
    void setConstitutionMasteryPoints(int points);

    int getConstitutionMasteryPointsRequired();
    int addConstitutionMasteryPoints(int amount);

    double getConstitutionQiDrainRemainder();
    void setConstitutionQiDrainRemainder(double remainder);

    // ─── Character identity and sect traits ───────────────────────────────────
    String getFirstName();
    void setFirstName(String firstName);

    String getSurname();
    void setSurname(String surname);

    String getCurrentSect();
    void setCurrentSect(String currentSect);

    SectRank getSectRank();
    void setSectRank(SectRank sectRank);

    int getSectContributionPoints();
    void setSectContributionPoints(int points);
    int getPendingSectContribution();
    void setPendingSectContribution(int points);

    boolean hasTraitHeavenlyPride();
    void setTraitHeavenlyPride(boolean enabled);

    boolean hasTraitRelentlessHeart();
    void setTraitRelentlessHeart(boolean enabled);

    boolean hasTraitSonOfTheHeavens();
    void setTraitSonOfTheHeavens(boolean enabled);

    int getPlayerKarma();
    void setPlayerKarma(int karma);

    /**
     * Zero or negative amounts are ignored. The sum is taken in long and clamped so it cannot wrap
     * negative: 2,147,483,000 plus 1,000 stores 2,147,483,647.
     */
    default void addSectContributionPoints(int amount) {
        if (amount <= 0) return;
        long updated = (long) getSectContributionPoints() + amount;
        setSectContributionPoints((int) Math.min(Integer.MAX_VALUE, updated));
    }

    /**
     * Pending contribution builds up here, separate from spendable points, with the same
     * positive-only, clamp-at-Integer.MAX_VALUE rule until transferPendingSectContribution moves
     * it.
     */
    default void addPendingSectContribution(int amount) {
        if (amount <= 0) return;
        long updated = (long) getPendingSectContribution() + amount;
        setPendingSectContribution((int) Math.min(Integer.MAX_VALUE, updated));
    }

    /**
     * Moves the whole pending balance into spendable points, zeroes the pending counter and
     * returns the amount moved. When pending is zero or negative, neither counter changes and that
     * value is returned as is.
     */
    default int transferPendingSectContribution() {
        int pending = getPendingSectContribution();
        if (pending <= 0) return pending;
        addSectContributionPoints(pending);
        setPendingSectContribution(0);
        return pending;
    }

    /**
     * Returns false and leaves the balance untouched for a non-positive amount or an insufficient
     * balance. With a balance of 50, spending 60 fails, while spending 50 succeeds and leaves 0.
     */
    default boolean spendSectContributionPoints(int amount) {
        if (amount <= 0 || getSectContributionPoints() < amount) return false;
        setSectContributionPoints(getSectContributionPoints() - amount);
        return true;
    }

    /**
     * Both names must be non-blank. Because isBlank is called directly on the getters' results,
     * implementations must never return null here.
     */
    default boolean hasCharacterIdentity() {
        return !getFirstName().isBlank() && !getSurname().isBlank();
    }

    // ─── Defense ──────────────────────────────────────────────────────────────
    double getDefenseMultiplier();

    void setDefenseMultiplier(double mult);

    double getDefenseBonus();

    void setDefenseBonus(double bonus);

    double getMissionHealthBonus();

    void setMissionHealthBonus(double bonus);

    double getMissionDefenseBonus();

    void setMissionDefenseBonus(double bonus);

    void recalculateDefenseBonus();

    void updateDefenseOnLevelUp(int internalStageForDefense, boolean fullHeal);

    /**
     * Returns the cultivation-derived defense of this data.
     */
    default double getBaseCultivationDefense() {
        return CustomDefenseSystem.cultivationDefense(this);
    }

    /**
     * Returns the defense granted by the player's custom armor.
     */
    default double getCustomArmorDefense(Player player) {
        return CustomDefenseSystem.customArmorDefense(player);
    }

    /**
     * Returns the player's total defense as computed by CustomDefenseSystem.
     */
    default double getTotalDefense(Player player) {
        return CustomDefenseSystem.totalDefense(player, this);
    }

    // ─── Talent rolling ───────────────────────────────────────────────────────
    boolean hasRolledTalent();

    void setTalentRolled(boolean rolled);

    int getRemainingRerolls();

    void setRemainingRerolls(int rerolls);

    int getReincarnationCount();

    void setReincarnationCount(int count);

    // ─── Main quests ──────────────────────────────────────────────────────────
    int getCurrentQuestId();

    void setCurrentQuestId(int questId);

    int getActiveMainQuestIndex();

    void setActiveMainQuestIndex(int questIndex);

    int getQuestQiProgress();

    void setQuestQiProgress(int qi);

    int getQuestStatus();

    void setQuestStatus(int status);

    CompoundTag getMissionData();

    void setMissionData(CompoundTag tag);

    PendingReward getPendingReward();

    void setPendingReward(PendingReward pendingReward);

    // ─── Qi ───────────────────────────────────────────────────────────────────
    int getQi();

    void setQi(int qi);

    /**
     * Same as restoreQi, without returning the gained amount.
     */
    default void addQi(int qi) {
        // The gained amount from restoreQi is discarded, so callers that need it must call
        // restoreQi themselves.
        restoreQi(qi);
    }

    /**
     * Adds Qi without any gain multipliers and returns the amount actually gained.
     */
    default int restoreQi(int baseQi) {
        // The starting Qi is captured so the return value is the change that actually landed. A
        // non-positive baseQi changes nothing and returns 0, and near the int limit the clamp
        // shrinks the result: from 2,147,483,600, adding 100 returns 47. The result is read back
        // after setQi, so any limit that setQi applies is also reflected.
        int before = getQi();
        if (baseQi > 0) {
            long updated = (long) getQi() + baseQi;
            setQi((int) Math.min(Integer.MAX_VALUE, updated));
        }
        return Math.max(0, getQi() - before);
    }

    /**
     * Adds Qi scaled by CultivationQiMath with the given environment multiplier
     * and returns the amount actually gained.
     */
    default int absorbQi(int baseQi, double environmentMultiplier) {
        // The raw amount is first turned into a gain by CultivationQiMath.modifiedQiGain, which is
        // given this object and the environment multiplier, and is then added with the same
        // long-sum clamp as restoreQi. The reported gain is floored at 0, even if the modified
        // gain would lower the stored Qi.
        int before = getQi();
        if (baseQi > 0) {
            int gained = CultivationQiMath
                    .modifiedQiGain(this, baseQi, environmentMultiplier);
            long updated = (long) getQi() + gained;
            setQi((int) Math.min(Integer.MAX_VALUE, updated));
        }
        return Math.max(0, getQi() - before);
    }

    int getMaxQi();

    void setMaxQi(int max);

    double getQiRegen();

    void setQiRegen(double regen);

    void recalculateQiRegen();

    // ─── Permanent Qi gain multiplier ─────────────────────────────────────────
    double getPermanentQiGainMultiplier();

    void setPermanentQiGainMultiplier(double multiplier);

    default void addPermanentQiGainMultiplier(double delta) {
        // Only positive deltas are applied, so this method can raise the multiplier but never
        // lower it; lowering it requires the setter.
        if (delta > 0) setPermanentQiGainMultiplier(getPermanentQiGainMultiplier() + delta);
    }

    default double getReincarnationQiMultiplier() {
        // Each reincarnation adds 0.5 to a base of 1.0, and negative counts are treated as zero.
        // For example, three reincarnations give 2.5.
        return 1.0 + 0.50 * Math.max(0, getReincarnationCount());
    }

    // ─── Temporary Qi gain multiplier ─────────────────────────────────────────
    double getTemporaryQiGainMultiplier();

    void setTemporaryQiGainMultiplier(double multiplier);

    int getTemporaryQiGainMultiplierTicks();

    void setTemporaryQiGainMultiplierTicks(int ticks);

    // ─── Realm progression ────────────────────────────────────────────────────
    int getRealmProgress();

    void setRealmProgress(int progress);

    int getRealmProgressRequired();

    void setRealmProgressRequired(int required);

    // ─── Dao Comprehension ────────────────────────────────────────────────────
    double getDaoComprehension();

    void setDaoComprehension(double daoComprehension);

    default void addDaoComprehension(double amount) {
        // No sign check or clamp is applied, so a negative amount lowers comprehension and can
        // take it below zero.
        setDaoComprehension(getDaoComprehension() + amount);
    }

    // ─── Stamina ──────────────────────────────────────────────────────────────
    int getStamina();

    void setStamina(int stamina);

    int getMaxStamina();

    void setMaxStamina(int max);

    // ─── Meditation state ─────────────────────────────────────────────────────
    int getMeditationTicks();

    void setMeditationTicks(int ticks);

    boolean isMeditating();

    void setMeditating(boolean meditating);

    // ─── Special abilities ────────────────────────────────────────────────────
    boolean isFlightEnabled();

    void setFlightEnabled(boolean enabled);

    boolean isSwordFlightActive();

    void setSwordFlightActive(boolean active);

    int getSwordFlightSwordSlot();

    void setSwordFlightSwordSlot(int swordSlot);

    boolean hasQiFist();

    void setHasQiFist(boolean hasQiFist);

    boolean isQiFistActive();

    void setQiFistActive(boolean qiFistActive);

    void toggleQiFistActive();

    // ─── Qi Fist Mastery ──────────────────────────────────────────────────────
    int getQiFistMasteryLevel();

    void setQiFistMasteryLevel(int level);

    int getQiFistMasteryPoints();

    void setQiFistMasteryPoints(int points);

    int getQiFistMasteryPointsRequired();

    int addQiFistMasteryPoints(int amount);

    /**
     * These deprecated aliases forward to the Qi Fist mastery methods, so the old and new names
     * read and write the same state.
     */
    @Deprecated
    default int getQiFistLevel() { return getQiFistMasteryLevel(); }
    @Deprecated
    default void setQiFistLevel(int level) { setQiFistMasteryLevel(level); }
    @Deprecated
    default int getQiFistXp() { return getQiFistMasteryPoints(); }
    @Deprecated
    default void setQiFistXp(int xp) { setQiFistMasteryPoints(xp); }
    @Deprecated
    default int getQiFistXpRequired() { return getQiFistMasteryPointsRequired(); }
    @Deprecated
    default int addQiFistXp(int amount) { return addQiFistMasteryPoints(amount); }

    // ─── Realm Suppression ────────────────────────────────────────────────────
    boolean hasRealmSuppression();

    void setHasRealmSuppression(boolean has);

    boolean isRealmSuppressionActive();

    void setRealmSuppressionActive(boolean active);

    void toggleRealmSuppressionActive();

    // ─── Helpers ──────────────────────────────────────────────────────────────
    boolean isCultivator();

    void copyFrom(ICultivationData source);
}
