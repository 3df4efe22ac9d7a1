/*
 * Stores cultivation state in plain fields and keeps related fields consistent through its
 * setters. Setters clamp or default their input, and those feeding derived values then call
 * recalculateDefenseBonus or recalculateQiRegen, which reads this object back through
 * CultivationQiMath.qiRegen. Several flags depend on others: an active constitution needs an
 * awakened one, dragon form needs race DRAGON, and an active qi fist or realm suppression needs
 * the matching unlock. That is why copyFrom and deserializeNBT call setters in a fixed order. The
 * three mastery tracks share masteryRequirement and saturatingAdd, with base, growth and caps read
 * from ProgressionConfig, and serializeNBT and deserializeNBT use the same key names.
 */
package com.example.xianxia_cultivation.capability;

import com.example.xianxia_cultivation.common.CultivationAttributes;
import com.example.xianxia_cultivation.common.CultivationQiMath;
import com.example.xianxia_cultivation.common.KarmaSystem;
import com.example.xianxia_cultivation.config.ProgressionConfig;
import com.example.xianxia_cultivation.mission.PendingReward;
import com.example.xianxia_cultivation.sect.SectRank;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;

/**
 * A new instance starts MORTAL at stage 0, with empty names and sect, level 1 in every mastery
 * track and flight enabled. Most setters normalise their argument, so direct field writes inside
 * this class bypass those ranges and have to apply them themselves.
 */
public class CultivationData implements ICultivationData {
    /**
     * Used as the initial aura colour and returned by legacyAuraColorRgb for a null or
     * unrecognised colour name.
     */
    public static final int DEFAULT_AURA_COLOR_RGB = 0x9A9A9A;

    private CultivationRealm realm = CultivationRealm.MORTAL;
    /**
     * Held in 0..realm.getMaxStage() by setRealm, setCultivationStage and deserializeNBT.
     */
    private int cultivationStage = 0;
    private CultivationTalent talent = CultivationTalent.MORTAL;
    private CultivationTrait trait = CultivationTrait.DISCIPLINED;
    private int auraColorRgb = DEFAULT_AURA_COLOR_RGB;
    private boolean hasChosenQiColor = false;
    private PlayerRace race = PlayerRace.HUMAN;
    private boolean hasChosenRace = false;
    private BodyType bodyType = BodyType.STANDARD;
    private SkinSource skinSource = SkinSource.ACCOUNT;
    private ConstitutionType constitution = ConstitutionType.NATURAL_SPIRITUAL_BODY;
    /**
     * Tracked apart from constitution, because constitution always holds a value and defaults to
     * NATURAL_SPIRITUAL_BODY even before any assignment.
     */
    private boolean hasAssignedConstitution = false;
    /**
     * Can only become true outside MORTAL and QI_CONDENSATION. constitutionActive additionally
     * needs this flag and is cleared whenever it drops.
     */
    private boolean constitutionAwakened = false;
    private boolean constitutionActive = false;
    /**
     * Kept in 0..maxConstitutionMasteryLevel(), and points are forced to 0 once the level reaches
     * that cap.
     */
    private int constitutionMasteryLevel = 1;
    private int constitutionMasteryPoints = 0;
    /**
     * Its setter keeps it in [0, 0.999999], and it is reset to 0 whenever the constitution stops
     * being active or awakened.
     */
    private double constitutionQiDrainRemainder = 0.0D;
    private boolean partialDragonTransformationActive = false;
    private int partialDragonTransformationMastery = 1;
    private int partialDragonTransformationMasteryPoints = 0;
    /**
     * Same range as the constitution remainder, and reset to 0 when the transformation ends or the
     * race is not DRAGON.
     */
    private double partialDragonTransformationQiDrainRemainder = 0.0D;
    private String firstName = "";
    private String surname = "";
    /**
     * An empty string pairs with SectRank.NONE. setCurrentSect and setSectRank each clear the
     * other side when they receive the empty or NONE value.
     */
    private String currentSect = "";
    private SectRank sectRank = SectRank.NONE;
    private int sectContributionPoints = 0;
    private int pendingSectContribution = 0;
    private boolean traitHeavenlyPride = false;
    private boolean traitRelentlessHeart = false;
    private boolean traitSonOfTheHeavens = false;
    private int playerKarma = 0;
    /**
     * Seeded from the default trait. setTrait overwrites it with the new trait's value, and a
     * stored DefenseMultiplier key replaces that on load.
     */
    private double defenseMultiplier = trait.getDefenseMultiplier();
    private double defenseBonus = 0.0D;
    private double missionHealthBonus = 0.0D;
    private double missionDefenseBonus = 0.0D;
    private boolean talentRolled = false;
    private int remainingRerolls = 0;
    private int reincarnationCount = 0;
    /**
     * Clamped to 0..999 by its setter and on load, and defaults to 1 when the key is absent.
     */
    private int currentQuestId = 1;
    private int activeMainQuestIndex = 0;
    private int questQiProgress = 0;
    private int questStatus = 0;
    /**
     * Never handed out or stored as-is: the getter and setter both pass it through m_6426_.
     */
    private CompoundTag missionData = new CompoundTag();
    private PendingReward pendingReward = PendingReward.NONE;
    /**
     * Kept in 0..maxQi by setQi. setMaxQi re-applies that clamp after the cap changes.
     */
    private int qi = 0;
    private int maxQi = 0;
    private double qiRegen = 0.0D;
    private double permanentQiGainMultiplier = 1.0D;
    private double temporaryQiGainMultiplier = 1.0D;
    /**
     * While this count is above zero getTemporaryQiGainMultiplier reports
     * temporaryQiGainMultiplier; otherwise it reports 1.0.
     */
    private int temporaryQiGainMultiplierTicks = 0;
    private int realmProgress = 0;
    /**
     * Never below 1. realmProgress is capped at this value.
     */
    private int realmProgressRequired = 1000;
    private double daoComprehension = 0.0D;
    private int stamina = 0;
    /**
     * Never below 1. stamina is capped at this value by setStamina.
     */
    private int maxStamina = 100;
    private int meditationTicks = 0;
    private boolean meditating = false;
    private boolean flightEnabled = true;
    private boolean swordFlightActive = false;
    /**
     * -1 means no slot. The setter allows -1..8, and the field returns to -1 whenever sword flight
     * is switched off or the realm becomes MORTAL.
     */
    private int swordFlightSwordSlot = -1;
    private boolean hasQiFist = false;
    private boolean qiFistActive = false;
    /**
     * Reset to 1, with points cleared, when qi fist is removed through setHasQiFist(false).
     */
    private int qiFistMasteryLevel = 1;
    private int qiFistMasteryPoints = 0;
    private boolean hasRealmSuppression = false;
    /**
     * Only stays true while hasRealmSuppression is true. Its getter and setter both AND the two
     * flags.
     */
    private boolean realmSuppressionActive = false;

    @Override
    public CultivationRealm getRealm() {
        return realm;
    }

    @Override
    public void setRealm(CultivationRealm realm) {
        // A null realm falls back to MORTAL, so realm is never null for the getMaxStage call
        // below.
        this.realm = realm == null ? CultivationRealm.MORTAL : realm;
        // Re-clamps the current stage against the new realm's cap. For example, stage 7 moved into
        // a realm whose getMaxStage returns 3 becomes stage 3.
        this.cultivationStage = Math.max(0, Math.min(this.realm.getMaxStage(), this.cultivationStage));
        // Mirrors the rule in setConstitutionAwakened: neither of these realms may hold an
        // awakened or active constitution, so entering one clears both along with the drain
        // remainder.
        if (this.realm == CultivationRealm.MORTAL || this.realm == CultivationRealm.QI_CONDENSATION) {
            this.constitutionAwakened = false;
            this.constitutionActive = false;
            this.constitutionQiDrainRemainder = 0.0D;
        }
        // Dropping to MORTAL ends dragon form, realm suppression and sword flight. The unlock
        // flags such as hasRealmSuppression and hasQiFist are left as they were.
        if (this.realm == CultivationRealm.MORTAL) {
            this.partialDragonTransformationActive = false;
            this.partialDragonTransformationQiDrainRemainder = 0.0D;
            this.realmSuppressionActive = false;
            this.swordFlightActive = false;
            this.swordFlightSwordSlot = -1;
        }
        // Defense bonus and qi regen are both derived from realm and stage, so they are recomputed
        // after both settle.
        recalculateDefenseBonus();
        recalculateQiRegen();
    }

    @Override
    public int getCultivationStage() {
        return cultivationStage;
    }

    @Override
    public void setCultivationStage(int cultivationStage) {
        int maxStage = realm.getMaxStage();
        // Out-of-range stages are pinned rather than rejected. For example, -2 becomes 0, and 10
        // under a cap of 9 becomes 9.
        this.cultivationStage = Math.max(0, Math.min(maxStage, cultivationStage));
        recalculateDefenseBonus();
        recalculateQiRegen();
    }

    @Override
    public CultivationTalent getTalent() {
        return talent;
    }

    @Override
    public void setTalent(CultivationTalent talent) {
        // Talent feeds the regen calculation, so it falls back to MORTAL on null and regen is
        // recomputed.
        this.talent = talent == null ? CultivationTalent.MORTAL : talent;
        recalculateQiRegen();
    }

    @Override
    public CultivationTrait getTrait() {
        return trait;
    }

    @Override
    public void setTrait(CultivationTrait trait) {
        this.trait = trait == null ? CultivationTrait.DISCIPLINED : trait;
        // A trait change resets the defense multiplier to the trait's own value, discarding any
        // multiplier set earlier through setDefenseMultiplier.
        setDefenseMultiplier(this.trait.getDefenseMultiplier());
        recalculateQiRegen();
    }

    @Override
    public int getAuraColorRgb() {
        return auraColorRgb;
    }

    @Override
    public void setAuraColorRgb(int auraColorRgb) {
        // Keeps only the low 24 bits. For example, 0xFF123456 is stored as 0x123456.
        this.auraColorRgb = auraColorRgb & 0xFFFFFF;
    }

    @Override
    public boolean hasChosenQiColor() {
        return hasChosenQiColor;
    }

    @Override
    public void setHasChosenQiColor(boolean chosen) {
        this.hasChosenQiColor = chosen;
    }

    @Override
    public PlayerRace getRace() {
        return race;
    }

    @Override
    public void setRace(PlayerRace race) {
        this.race = race == null ? PlayerRace.HUMAN : race;
        // Only DRAGON may keep a partial dragon transformation, so any other race ends it and
        // clears its drain remainder before regen is recomputed.
        if (this.race != PlayerRace.DRAGON) {
            this.partialDragonTransformationActive = false;
            this.partialDragonTransformationQiDrainRemainder = 0.0D;
        }
        recalculateQiRegen();
    }

    @Override
    public boolean hasChosenRace() {
        return hasChosenRace;
    }

    @Override
    public void setHasChosenRace(boolean chosen) {
        this.hasChosenRace = chosen;
    }

    @Override
    public BodyType getBodyType() {
        return bodyType == null ? BodyType.STANDARD : bodyType;
    }

    @Override
    public void setBodyType(BodyType bodyType) {
        this.bodyType = bodyType == null ? BodyType.STANDARD : bodyType;
    }

    @Override
    public SkinSource getSkinSource() {
        return skinSource == null ? SkinSource.ACCOUNT : skinSource;
    }

    @Override
    public void setSkinSource(SkinSource skinSource) {
        this.skinSource = skinSource == null ? SkinSource.ACCOUNT : skinSource;
    }

    @Override
    public ConstitutionType getConstitution() {
        return constitution;
    }

    @Override
    public void setConstitution(ConstitutionType constitution) {
        this.constitution = constitution == null ? ConstitutionType.NATURAL_SPIRITUAL_BODY : constitution;
        recalculateQiRegen();
    }

    @Override
    public boolean hasAssignedConstitution() {
        return hasAssignedConstitution;
    }

    @Override
    public void setHasAssignedConstitution(boolean assigned) {
        this.hasAssignedConstitution = assigned;
    }

    @Override
    public boolean isConstitutionAwakened() {
        return constitutionAwakened;
    }

    @Override
    public void setConstitutionAwakened(boolean awakened) {
        // Awakening is refused in MORTAL and QI_CONDENSATION, whatever the argument.
        this.constitutionAwakened = awakened && realm != CultivationRealm.MORTAL
                && realm != CultivationRealm.QI_CONDENSATION;
        // An unawakened constitution cannot stay active, so the active flag and drain remainder
        // are cleared here as well.
        if (!constitutionAwakened) {
            constitutionActive = false;
            constitutionQiDrainRemainder = 0.0D;
        }
        recalculateQiRegen();
    }

    @Override
    public boolean isConstitutionActive() {
        return constitutionActive;
    }

    @Override
    public void setConstitutionActive(boolean active) {
        // Needs the constitution to be awakened already. Callers that set both must set awakened
        // first, as copyFrom and deserializeNBT do.
        this.constitutionActive = active && constitutionAwakened && realm != CultivationRealm.MORTAL;
        if (!constitutionActive) {
            constitutionQiDrainRemainder = 0.0D;
        }
        recalculateQiRegen();
    }

    @Override
    public boolean isPartialDragonTransformationActive() {
        return partialDragonTransformationActive;
    }

    @Override
    public void setPartialDragonTransformationActive(boolean active) {
        // Refused unless the race is DRAGON. setRace must therefore run before this when loading
        // or copying.
        this.partialDragonTransformationActive = active && race == PlayerRace.DRAGON;
        if (!partialDragonTransformationActive) {
            partialDragonTransformationQiDrainRemainder = 0.0D;
        }
        recalculateQiRegen();
    }

    @Override
    public int getPartialDragonTransformationMastery() {
        return partialDragonTransformationMastery;
    }

    @Override
    public void setPartialDragonTransformationMastery(int mastery) {
        // The level is clamped to 0..max. Reaching the max discards leftover points, so a maxed
        // track never shows partial progress.
        partialDragonTransformationMastery = Math.max(0, Math.min(maxPartialDragonTransformationMastery(), mastery));
        if (partialDragonTransformationMastery >= maxPartialDragonTransformationMastery()) {
            partialDragonTransformationMasteryPoints = 0;
        }
    }

    @Override
    public int getPartialDragonTransformationMasteryPoints() {
        return partialDragonTransformationMasteryPoints;
    }

    @Override
    public void setPartialDragonTransformationMasteryPoints(int points) {
        // Points are ignored and held at 0 at the max level. Setting the level before the points
        // lets the level's cap apply.
        partialDragonTransformationMasteryPoints = partialDragonTransformationMastery >= maxPartialDragonTransformationMastery()
                ? 0 : Math.max(0, points);
    }

    @Override
    public int getPartialDragonTransformationMasteryPointsRequired() {
        // Reads the base and growth from ProgressionConfig on each call, so a config change alters
        // the requirement for the current level immediately. It returns 0 at the max level.
        return masteryRequirement(ProgressionConfig.DRAGON_FORM_BASE_MASTERY_POINTS.get(),
                ProgressionConfig.DRAGON_FORM_MASTERY_REQUIREMENT_GROWTH.get(),
                partialDragonTransformationMastery, maxPartialDragonTransformationMastery());
    }

    @Override
    public int addPartialDragonTransformationMasteryPoints(int amount) {
        // Non-positive amounts and a maxed track gain nothing, and the method reports 0 levels.
        if (amount <= 0 || partialDragonTransformationMastery >= maxPartialDragonTransformationMastery()) {
            return 0;
        }
        // saturatingAdd caps the sum at Integer.MAX_VALUE instead of letting it wrap negative.
        partialDragonTransformationMasteryPoints =
                saturatingAdd(partialDragonTransformationMasteryPoints, amount);
        int levels = 0;
        // One large award can pass several levels. Each pass subtracts the requirement of the
        // level being left, then advances the level. With requirements of 100 at level 1 and 150
        // at level 2, holding 50 points and adding 300 gives 350, then 250 at level 2, then 100 at
        // level 3, and the method returns 2.
        while (partialDragonTransformationMastery < maxPartialDragonTransformationMastery()
                && partialDragonTransformationMasteryPoints
                >= getPartialDragonTransformationMasteryPointsRequired()) {
            partialDragonTransformationMasteryPoints -=
                    getPartialDragonTransformationMasteryPointsRequired();
            partialDragonTransformationMastery++;
            levels++;
        }
        // Any remainder left when the loop hits the cap is discarded, matching the setters' rule
        // that a maxed track holds no points.
        if (partialDragonTransformationMastery >= maxPartialDragonTransformationMastery()) {
            partialDragonTransformationMasteryPoints = 0;
        }
        return levels;
    }

    @Override
    public double getPartialDragonTransformationQiDrainRemainder() {
        return partialDragonTransformationQiDrainRemainder;
    }

    @Override
    public void setPartialDragonTransformationQiDrainRemainder(double remainder) {
        // Keeps only a fraction in [0, 0.999999]. Negative input becomes 0 and 1.5 becomes
        // 0.999999.
        partialDragonTransformationQiDrainRemainder = Math.max(0.0D, Math.min(0.999999D, remainder));
    }

    @Override
    public int getConstitutionMasteryLevel() {
        return constitutionMasteryLevel;
    }

    @Override
    public void setConstitutionMasteryLevel(int level) {
        // Same clamp-then-clear rule as the dragon form mastery setter, using the constitution cap
        // from ProgressionConfig.
        constitutionMasteryLevel = Math.max(0, Math.min(maxConstitutionMasteryLevel(), level));
        if (constitutionMasteryLevel >= maxConstitutionMasteryLevel()) {
            constitutionMasteryPoints = 0;
        }
    }

    @Override
    public int getConstitutionMasteryPoints() {
        return constitutionMasteryPoints;
    }

    @Override
    public void setConstitutionMasteryPoints(int points) {
        constitutionMasteryPoints = constitutionMasteryLevel >= maxConstitutionMasteryLevel()
                ? 0 : Math.max(0, points);
    }

    @Override
    public int getConstitutionMasteryPointsRequired() {
        return masteryRequirement(ProgressionConfig.CONSTITUTION_BASE_MASTERY_POINTS.get(),
                ProgressionConfig.CONSTITUTION_MASTERY_REQUIREMENT_GROWTH.get(),
                constitutionMasteryLevel, maxConstitutionMasteryLevel());
    }

    @Override
    public int addConstitutionMasteryPoints(int amount) {
        // Unlike the dragon form track, constitution mastery also requires an awakened
        // constitution before any points are accepted.
        if (!constitutionAwakened || amount <= 0
                || constitutionMasteryLevel >= maxConstitutionMasteryLevel()) {
            return 0;
        }
        constitutionMasteryPoints = saturatingAdd(constitutionMasteryPoints, amount);
        int levels = 0;
        // Multi-level gain works as in addPartialDragonTransformationMasteryPoints, against the
        // constitution requirement curve.
        while (constitutionMasteryLevel < maxConstitutionMasteryLevel()
                && constitutionMasteryPoints >= getConstitutionMasteryPointsRequired()) {
            constitutionMasteryPoints -= getConstitutionMasteryPointsRequired();
            constitutionMasteryLevel++;
            levels++;
        }
        if (constitutionMasteryLevel >= maxConstitutionMasteryLevel()) {
            constitutionMasteryPoints = 0;
        }
        return levels;
    }

    @Override
    public double getConstitutionQiDrainRemainder() {
        return constitutionQiDrainRemainder;
    }

    @Override
    public void setConstitutionQiDrainRemainder(double remainder) {
        // Same [0, 0.999999] clamp as the dragon form remainder.
        constitutionQiDrainRemainder = Math.max(0.0D, Math.min(0.999999D, remainder));
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public void setFirstName(String firstName) {
        // sanitizeName trims, caps at 24 characters and trims again, and null becomes an empty
        // string.
        this.firstName = sanitizeName(firstName);
    }

    @Override
    public String getSurname() {
        return surname;
    }

    @Override
    public void setSurname(String surname) {
        this.surname = sanitizeName(surname);
    }

    @Override
    public String getCurrentSect() {
        return currentSect;
    }

    @Override
    public void setCurrentSect(String currentSect) {
        // The sect name is trimmed and capped at 32 characters. A name that ends up blank also
        // drops the rank to NONE.
        this.currentSect = sanitizeSectName(currentSect);
        if (this.currentSect.isBlank()) {
            this.sectRank = SectRank.NONE;
        }
    }

    @Override
    public SectRank getSectRank() {
        return sectRank;
    }

    @Override
    public void setSectRank(SectRank sectRank) {
        this.sectRank = sectRank == null ? SectRank.NONE : sectRank;
        // Setting rank NONE, or null which maps to NONE, clears the sect name. Whichever of the
        // pair is set last decides whether membership survives.
        if (this.sectRank == SectRank.NONE) {
            this.currentSect = "";
        }
    }

    @Override
    public int getSectContributionPoints() {
        return sectContributionPoints;
    }

    @Override
    public void setSectContributionPoints(int points) {
        // Negative contribution values are raised to 0.
        this.sectContributionPoints = Math.max(0, points);
    }

    @Override
    public int getPendingSectContribution() {
        return pendingSectContribution;
    }

    @Override
    public void setPendingSectContribution(int points) {
        this.pendingSectContribution = Math.max(0, points);
    }

    @Override
    public boolean hasTraitHeavenlyPride() {
        return traitHeavenlyPride;
    }

    @Override
    public void setTraitHeavenlyPride(boolean unlocked) {
        this.traitHeavenlyPride = unlocked;
    }

    @Override
    public boolean hasTraitRelentlessHeart() {
        return traitRelentlessHeart;
    }

    @Override
    public void setTraitRelentlessHeart(boolean unlocked) {
        this.traitRelentlessHeart = unlocked;
    }

    @Override
    public boolean hasTraitSonOfTheHeavens() {
        return traitSonOfTheHeavens;
    }

    @Override
    public void setTraitSonOfTheHeavens(boolean unlocked) {
        this.traitSonOfTheHeavens = unlocked;
    }

    @Override
    public int getPlayerKarma() {
        return playerKarma;
    }

    @Override
    public void setPlayerKarma(int playerKarma) {
        // The allowed karma range is whatever KarmaSystem.clamp enforces.
        this.playerKarma = KarmaSystem.clamp(playerKarma);
    }

    @Override
    public double getDefenseMultiplier() {
        return defenseMultiplier;
    }

    @Override
    public void setDefenseMultiplier(double defenseMultiplier) {
        this.defenseMultiplier = Math.max(0.0D, defenseMultiplier);
    }

    @Override
    public double getDefenseBonus() {
        return defenseBonus;
    }

    @Override
    public void setDefenseBonus(double defenseBonus) {
        this.defenseBonus = Math.max(0.0D, defenseBonus);
    }

    @Override
    public double getMissionHealthBonus() {
        return missionHealthBonus;
    }

    @Override
    public void setMissionHealthBonus(double missionHealthBonus) {
        this.missionHealthBonus = Math.max(0.0D, missionHealthBonus);
    }

    @Override
    public double getMissionDefenseBonus() {
        return missionDefenseBonus;
    }

    @Override
    public void setMissionDefenseBonus(double missionDefenseBonus) {
        this.missionDefenseBonus = Math.max(0.0D, missionDefenseBonus);
    }

    @Override
    public void recalculateDefenseBonus() {
        // Recomputes from the stored realm and stage through
        // CultivationAttributes.defenseBonusForRealmStage, and setDefenseBonus floors the result
        // at 0.
        setDefenseBonus(defenseBonusFor(realm, cultivationStage));
    }

    @Override
    public void updateDefenseOnLevelUp(int newLevel, boolean isRealmBreakthrough) {
        // Uses the supplied level rather than cultivationStage, clamped to 1..maxStage, and leaves
        // cultivationStage itself unchanged. A newLevel of 0 is treated as stage 1.
        int stage = Math.max(1, Math.min(realm.getMaxStage(), newLevel));
        setDefenseBonus(defenseBonusFor(realm, stage));
    }

    @Override
    public boolean hasRolledTalent() {
        return talentRolled;
    }

    @Override
    public void setTalentRolled(boolean talentRolled) {
        this.talentRolled = talentRolled;
    }

    @Override
    public int getRemainingRerolls() {
        return remainingRerolls;
    }

    @Override
    public void setRemainingRerolls(int remainingRerolls) {
        // Negative reroll and reincarnation counts are raised to 0.
        this.remainingRerolls = Math.max(0, remainingRerolls);
    }

    @Override
    public int getReincarnationCount() {
        return reincarnationCount;
    }

    @Override
    public void setReincarnationCount(int reincarnationCount) {
        this.reincarnationCount = Math.max(0, reincarnationCount);
    }

    @Override
    public int getCurrentQuestId() {
        return currentQuestId;
    }

    @Override
    public void setCurrentQuestId(int currentQuestId) {
        this.currentQuestId = Math.max(0, Math.min(999, currentQuestId));
    }

    @Override
    public int getActiveMainQuestIndex() {
        return activeMainQuestIndex;
    }

    @Override
    public void setActiveMainQuestIndex(int activeMainQuestIndex) {
        // Kept in 0..18.
        this.activeMainQuestIndex = Math.max(0, Math.min(18, activeMainQuestIndex));
    }

    @Override
    public int getQuestQiProgress() {
        return questQiProgress;
    }

    @Override
    public void setQuestQiProgress(int questQiProgress) {
        // Kept in 0..100.
        this.questQiProgress = Math.max(0, Math.min(100, questQiProgress));
    }

    @Override
    public int getQuestStatus() {
        return questStatus;
    }

    @Override
    public void setQuestStatus(int questStatus) {
        // Only 0 or 1 survives the clamp.
        this.questStatus = Math.max(0, Math.min(1, questStatus));
    }

    @Override
    public CompoundTag getMissionData() {
        // Callers receive the result of m_6426_ on the field, not the field itself.
        return missionData.m_6426_();
    }

    @Override
    public void setMissionData(CompoundTag missionData) {
        // A null tag leaves an empty CompoundTag, so missionData is never null.
        this.missionData = missionData == null ? new CompoundTag() : missionData.m_6426_();
    }

    @Override
    public PendingReward getPendingReward() {
        return pendingReward;
    }

    @Override
    public void setPendingReward(PendingReward pendingReward) {
        this.pendingReward = pendingReward == null ? PendingReward.NONE : pendingReward;
    }

    @Override
    public int getQi() {
        return qi;
    }

    @Override
    public void setQi(int qi) {
        // The clamp needs maxQi to be set first. With maxQi at 0, any qi becomes 0.
        this.qi = Math.max(0, Math.min(qi, maxQi));
    }

    @Override
    public int getMaxQi() {
        return maxQi;
    }

    @Override
    public void setMaxQi(int maxQi) {
        // Lowering the cap re-clamps the current qi. With maxQi moving from 500 to 200 and qi at
        // 350, qi becomes 200.
        this.maxQi = Math.max(0, maxQi);
        setQi(this.qi);
    }

    @Override
    public double getQiRegen() {
        return qiRegen;
    }

    @Override
    public void setQiRegen(double qiRegen) {
        this.qiRegen = Math.max(0.0D, qiRegen);
    }

    @Override
    public void recalculateQiRegen() {
        // CultivationQiMath.qiRegen reads this object, so this must run after every input it
        // depends on has been updated. That is why the relevant setters end with this call.
        setQiRegen(CultivationQiMath.qiRegen(this));
    }

    @Override
    public double getPermanentQiGainMultiplier() {
        return permanentQiGainMultiplier;
    }

    @Override
    public void setPermanentQiGainMultiplier(double multiplier) {
        // Values below 1.0 are raised to 1.0.
        this.permanentQiGainMultiplier = Math.max(1.0D, multiplier);
        recalculateQiRegen();
    }

    @Override
    public double getTemporaryQiGainMultiplier() {
        // Once the tick count reaches 0 the stored multiplier is hidden, even if it was never
        // reset.
        return temporaryQiGainMultiplierTicks > 0 ? temporaryQiGainMultiplier : 1.0D;
    }

    @Override
    public void setTemporaryQiGainMultiplier(double temporaryQiGainMultiplier) {
        // The floor is 1.0, and regen is recomputed because the reported multiplier may change.
        this.temporaryQiGainMultiplier = Math.max(1.0D, temporaryQiGainMultiplier);
        recalculateQiRegen();
    }

    @Override
    public int getTemporaryQiGainMultiplierTicks() {
        return temporaryQiGainMultiplierTicks;
    }

    @Override
    public void setTemporaryQiGainMultiplierTicks(int temporaryQiGainMultiplierTicks) {
        // Running out of ticks also resets the stored multiplier to 1.0, so a later tick count
        // does not bring back an expired multiplier.
        this.temporaryQiGainMultiplierTicks = Math.max(0, temporaryQiGainMultiplierTicks);
        if (this.temporaryQiGainMultiplierTicks <= 0) {
            this.temporaryQiGainMultiplier = 1.0D;
        }
        recalculateQiRegen();
    }

    @Override
    public int getRealmProgress() {
        return realmProgress;
    }

    @Override
    public void setRealmProgress(int realmProgress) {
        // Kept in 0..realmProgressRequired, so the requirement must be set first for a larger
        // progress value to survive.
        this.realmProgress = Math.max(0, Math.min(realmProgress, realmProgressRequired));
    }

    @Override
    public int getRealmProgressRequired() {
        return realmProgressRequired;
    }

    @Override
    public void setRealmProgressRequired(int realmProgressRequired) {
        this.realmProgressRequired = Math.max(1, realmProgressRequired);
        // Re-clamps progress after the requirement changes. A requirement lowered to 300 with
        // progress 450 leaves progress at 300.
        setRealmProgress(this.realmProgress);
    }

    @Override
    public double getDaoComprehension() {
        return daoComprehension;
    }

    @Override
    public void setDaoComprehension(double daoComprehension) {
        // Dao comprehension is kept in 0..100.
        this.daoComprehension = Math.max(0.0D, Math.min(100.0D, daoComprehension));
    }

    @Override
    public int getStamina() {
        return stamina;
    }

    @Override
    public void setStamina(int stamina) {
        // Kept in 0..maxStamina, like qi against maxQi.
        this.stamina = Math.max(0, Math.min(stamina, maxStamina));
    }

    @Override
    public int getMaxStamina() {
        return maxStamina;
    }

    @Override
    public void setMaxStamina(int maxStamina) {
        this.maxStamina = Math.max(1, maxStamina);
        // Re-clamps stamina after the cap changes, as setMaxQi does for qi.
        setStamina(this.stamina);
    }

    @Override
    public int getMeditationTicks() {
        return meditationTicks;
    }

    @Override
    public void setMeditationTicks(int meditationTicks) {
        // Negative meditation ticks are raised to 0.
        this.meditationTicks = Math.max(0, meditationTicks);
    }

    @Override
    public boolean isMeditating() {
        // Reports meditating while either the flag is set or meditation ticks remain, so clearing
        // the flag alone is not enough to end it.
        return meditating || meditationTicks > 0;
    }

    @Override
    public void setMeditating(boolean meditating) {
        this.meditating = meditating;
    }

    @Override
    public boolean isFlightEnabled() {
        return flightEnabled;
    }

    @Override
    public void setFlightEnabled(boolean flightEnabled) {
        this.flightEnabled = flightEnabled;
    }

    @Override
    public boolean isSwordFlightActive() {
        return swordFlightActive;
    }

    @Override
    public void setSwordFlightActive(boolean active) {
        // Turning sword flight off also clears the remembered slot. Turning it on leaves the slot
        // as it was.
        this.swordFlightActive = active;
        if (!active) {
            this.swordFlightSwordSlot = -1;
        }
    }

    @Override
    public int getSwordFlightSwordSlot() {
        return swordFlightSwordSlot;
    }

    @Override
    public void setSwordFlightSwordSlot(int slot) {
        // Kept in -1..8. For example, 12 becomes 8.
        this.swordFlightSwordSlot = Math.max(-1, Math.min(8, slot));
    }

    @Override
    public boolean hasQiFist() {
        return hasQiFist;
    }

    @Override
    public void setHasQiFist(boolean hasQiFist) {
        // Learning qi fist lifts a level of 0 to 1 and re-applies the cap, and
        // setQiFistMasteryLevel clears points if that level is the max.
        this.hasQiFist = hasQiFist;
        if (hasQiFist) {
            setQiFistMasteryLevel(Math.max(1, qiFistMasteryLevel));
        } else {
            // Forgetting qi fist resets the whole track: inactive, level 1 and no points.
            this.qiFistActive = false;
            this.qiFistMasteryLevel = 1;
            this.qiFistMasteryPoints = 0;
        }
    }

    @Override
    public boolean isQiFistActive() {
        // The stored flag is ANDed with hasQiFist, so the reported state is never active without
        // the skill.
        return hasQiFist && qiFistActive;
    }

    @Override
    public void setQiFistActive(boolean qiFistActive) {
        this.qiFistActive = hasQiFist && qiFistActive;
    }

    @Override
    public void toggleQiFistActive() {
        // Flips the reported state, not the raw field. Without qi fist the result stays false.
        setQiFistActive(!isQiFistActive());
    }

    @Override
    public int getQiFistMasteryLevel() {
        return qiFistMasteryLevel;
    }

    @Override
    public void setQiFistMasteryLevel(int level) {
        // Same clamp and max-level point clearing as the other mastery tracks, using the QI_FIST
        // cap.
        this.qiFistMasteryLevel = Math.max(0, Math.min(maxQiFistMasteryLevel(), level));
        if (qiFistMasteryLevel >= maxQiFistMasteryLevel()) {
            qiFistMasteryPoints = 0;
        }
    }

    @Override
    public int getQiFistMasteryPoints() {
        return qiFistMasteryPoints;
    }

    @Override
    public void setQiFistMasteryPoints(int points) {
        qiFistMasteryPoints = qiFistMasteryLevel >= maxQiFistMasteryLevel()
                ? 0 : Math.max(0, points);
    }

    @Override
    public int getQiFistMasteryPointsRequired() {
        // Delegates to the static helper so other code can compute the requirement for any level
        // without an instance.
        return qiFistMasteryPointsRequired(qiFistMasteryLevel);
    }

    @Override
    public int addQiFistMasteryPoints(int amount) {
        // Requires the skill to be learned, a positive amount and a level below the cap.
        if (!hasQiFist || amount <= 0 || qiFistMasteryLevel >= maxQiFistMasteryLevel()) {
            return 0;
        }
        int levelsGained = 0;
        qiFistMasteryPoints = saturatingAdd(qiFistMasteryPoints, amount);
        // Same multi-level loop and cap handling as the other two mastery tracks.
        while (qiFistMasteryLevel < maxQiFistMasteryLevel()
                && qiFistMasteryPoints >= getQiFistMasteryPointsRequired()) {
            qiFistMasteryPoints -= getQiFistMasteryPointsRequired();
            qiFistMasteryLevel++;
            levelsGained++;
        }
        if (qiFistMasteryLevel >= maxQiFistMasteryLevel()) {
            qiFistMasteryPoints = 0;
        }
        return levelsGained;
    }

    @Override
    public boolean hasRealmSuppression() {
        return hasRealmSuppression;
    }

    @Override
    public void setHasRealmSuppression(boolean unlocked) {
        this.hasRealmSuppression = unlocked;
        // Losing the unlock also switches suppression off.
        if (!unlocked) {
            this.realmSuppressionActive = false;
        }
    }

    @Override
    public boolean isRealmSuppressionActive() {
        return hasRealmSuppression && realmSuppressionActive;
    }

    @Override
    public void setRealmSuppressionActive(boolean active) {
        this.realmSuppressionActive = hasRealmSuppression && active;
    }

    @Override
    public void toggleRealmSuppressionActive() {
        // Toggles the reported state. Without the unlock the result stays false.
        setRealmSuppressionActive(!isRealmSuppressionActive());
    }

    @Override
    public boolean isCultivator() {
        // Only the MORTAL realm counts as non-cultivator.
        return realm != CultivationRealm.MORTAL;
    }

    @Override
    public void copyFrom(ICultivationData other) {
        // Copies through the setters, so each value is re-normalised. The realm is set before the
        // stage so the stage is clamped against the copied realm's cap.
        this.setRealm(other.getRealm());
        this.setCultivationStage(other.getCultivationStage());
        this.setTalent(other.getTalent());
        // setTrait resets the defense multiplier. The copied multiplier is applied later, at
        // setDefenseMultiplier, and replaces it.
        this.setTrait(other.getTrait());
        this.setAuraColorRgb(other.getAuraColorRgb());
        this.setHasChosenQiColor(other.hasChosenQiColor());
        // The race must be set before the dragon form flag below, which is refused unless the race
        // is DRAGON.
        this.setRace(other.getRace());
        this.setHasChosenRace(other.hasChosenRace());
        this.setBodyType(other.getBodyType());
        this.setSkinSource(other.getSkinSource());
        this.setConstitution(other.getConstitution());
        this.setHasAssignedConstitution(other.hasAssignedConstitution());
        // Awakened before active, because setConstitutionActive only accepts true when the
        // constitution is already awakened.
        this.setConstitutionAwakened(other.isConstitutionAwakened());
        this.setConstitutionActive(other.isConstitutionActive());
        // Level before points, so a copied level at the cap forces the points to 0.
        this.setConstitutionMasteryLevel(other.getConstitutionMasteryLevel());
        this.setConstitutionMasteryPoints(other.getConstitutionMasteryPoints());
        this.setConstitutionQiDrainRemainder(other.getConstitutionQiDrainRemainder());
        this.setPartialDragonTransformationMastery(other.getPartialDragonTransformationMastery());
        this.setPartialDragonTransformationMasteryPoints(other.getPartialDragonTransformationMasteryPoints());
        this.setPartialDragonTransformationActive(other.isPartialDragonTransformationActive());
        this.setPartialDragonTransformationQiDrainRemainder(other.getPartialDragonTransformationQiDrainRemainder());
        this.setFirstName(other.getFirstName());
        this.setSurname(other.getSurname());
        // The sect name is set before the rank. A NONE rank then clears the name, keeping the pair
        // consistent.
        this.setCurrentSect(other.getCurrentSect());
        this.setSectRank(other.getSectRank());
        this.setSectContributionPoints(other.getSectContributionPoints());
        this.setPendingSectContribution(other.getPendingSectContribution());
        this.setTraitHeavenlyPride(other.hasTraitHeavenlyPride());
        this.setTraitRelentlessHeart(other.hasTraitRelentlessHeart());
        this.setTraitSonOfTheHeavens(other.hasTraitSonOfTheHeavens());
        this.setPlayerKarma(other.getPlayerKarma());
        this.setDefenseMultiplier(other.getDefenseMultiplier());
        this.setDefenseBonus(other.getDefenseBonus());
        this.setMissionHealthBonus(other.getMissionHealthBonus());
        this.setMissionDefenseBonus(other.getMissionDefenseBonus());
        this.setTalentRolled(other.hasRolledTalent());
        this.setRemainingRerolls(other.getRemainingRerolls());
        this.setReincarnationCount(other.getReincarnationCount());
        this.setCurrentQuestId(other.getCurrentQuestId());
        this.setActiveMainQuestIndex(other.getActiveMainQuestIndex());
        this.setQuestQiProgress(other.getQuestQiProgress());
        this.setQuestStatus(other.getQuestStatus());
        this.setMissionData(other.getMissionData());
        this.setPendingReward(other.getPendingReward());
        // The cap is set before the current value in each pair (maxQi/qi, realm progress,
        // stamina), so values above the old cap are not cut down.
        this.setMaxQi(other.getMaxQi());
        this.setQi(other.getQi());
        // The copied regen stands only briefly. The multiplier setters that follow call
        // recalculateQiRegen and overwrite it.
        this.setQiRegen(other.getQiRegen());
        this.setPermanentQiGainMultiplier(other.getPermanentQiGainMultiplier());
        // The getter reports 1.0 once the ticks have run out, and the tick setter then resets the
        // stored multiplier if the copied ticks are 0.
        this.setTemporaryQiGainMultiplier(other.getTemporaryQiGainMultiplier());
        this.setTemporaryQiGainMultiplierTicks(other.getTemporaryQiGainMultiplierTicks());
        this.setRealmProgressRequired(other.getRealmProgressRequired());
        this.setRealmProgress(other.getRealmProgress());
        this.setDaoComprehension(other.getDaoComprehension());
        this.setMaxStamina(other.getMaxStamina());
        this.setStamina(other.getStamina());
        this.setMeditationTicks(other.getMeditationTicks());
        // The meditating flag is never carried over. isMeditating still reports true if copied
        // meditation ticks remain.
        this.setMeditating(false);
        this.setFlightEnabled(other.isFlightEnabled());
        this.setSwordFlightActive(other.isSwordFlightActive());
        this.setSwordFlightSwordSlot(other.getSwordFlightSwordSlot());
        // Unlock before level, points and active, since setHasQiFist(false) resets the track and
        // the active setter needs the unlock.
        this.setHasQiFist(other.hasQiFist());
        this.setQiFistMasteryLevel(other.getQiFistMasteryLevel());
        this.setQiFistMasteryPoints(other.getQiFistMasteryPoints());
        this.setQiFistActive(other.isQiFistActive());
        // Unlock before active for realm suppression, for the same reason.
        this.setHasRealmSuppression(other.hasRealmSuppression());
        this.setRealmSuppressionActive(other.isRealmSuppressionActive());
    }

    @Override
    public CompoundTag serializeNBT() {
        // Writes every field under its own key. Enums are stored by name(), body type and skin
        // source through getId(), and the pending reward as a nested tag from
        // PendingReward.serialize.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Realm", realm.name());
        tag.m_128405_("CultivationStage", cultivationStage);
        tag.m_128359_("Talent", talent.name());
        tag.m_128359_("Trait", trait.name());
        tag.m_128405_("AuraColorRgb", auraColorRgb);
        tag.m_128379_("has_chosen_qi_color", hasChosenQiColor);
        tag.m_128359_("Race", race.name());
        tag.m_128379_("has_chosen_race", hasChosenRace);
        // Goes through the getters, which substitute STANDARD and ACCOUNT for a null field.
        tag.m_128359_("BodyType", getBodyType().getId());
        tag.m_128359_("SkinSource", getSkinSource().getId());
        tag.m_128359_("Constitution", constitution.name());
        tag.m_128379_("ConstitutionAssigned", hasAssignedConstitution);
        tag.m_128379_("ConstitutionAwakened", constitutionAwakened);
        tag.m_128379_("ConstitutionActive", constitutionActive);
        tag.m_128405_("ConstitutionMasteryLevel", constitutionMasteryLevel);
        tag.m_128405_("ConstitutionMasteryPoints", constitutionMasteryPoints);
        tag.m_128347_("ConstitutionQiDrainRemainder", constitutionQiDrainRemainder);
        tag.m_128379_("PartialDragonTransformationActive", partialDragonTransformationActive);
        tag.m_128405_("PartialDragonTransformationMastery", partialDragonTransformationMastery);
        tag.m_128405_("PartialDragonTransformationMasteryPoints", partialDragonTransformationMasteryPoints);
        tag.m_128347_("PartialDragonTransformationQiDrainRemainder", partialDragonTransformationQiDrainRemainder);
        tag.m_128359_("FirstName", firstName);
        tag.m_128359_("Surname", surname);
        tag.m_128359_("CurrentSect", currentSect);
        tag.m_128359_("SectRank", sectRank.name());
        tag.m_128405_("SectContributionPoints", sectContributionPoints);
        tag.m_128405_("pending_sect_contribution", pendingSectContribution);
        tag.m_128379_("trait_heavenly_pride", traitHeavenlyPride);
        tag.m_128379_("trait_relentless_heart", traitRelentlessHeart);
        tag.m_128379_("trait_son_of_the_heavens", traitSonOfTheHeavens);
        tag.m_128405_("PlayerKarma", playerKarma);
        tag.m_128347_("DefenseMultiplier", defenseMultiplier);
        tag.m_128347_("DefenseBonus", defenseBonus);
        tag.m_128347_("MissionHealthBonus", missionHealthBonus);
        tag.m_128347_("MissionDefenseBonus", missionDefenseBonus);
        tag.m_128379_("TalentRolled", talentRolled);
        tag.m_128405_("RemainingRerolls", remainingRerolls);
        tag.m_128405_("ReincarnationCount", reincarnationCount);
        tag.m_128405_("CurrentQuestId", currentQuestId);
        tag.m_128405_("ActiveMainQuestIndex", activeMainQuestIndex);
        tag.m_128405_("QuestQiProgress", questQiProgress);
        tag.m_128405_("QuestStatus", questStatus);
        tag.m_128365_("MissionData", missionData.m_6426_());
        tag.m_128365_("PendingReward", pendingReward.serialize());
        tag.m_128405_("Qi", qi);
        tag.m_128405_("MaxQi", maxQi);
        tag.m_128347_("QiRegen", qiRegen);
        tag.m_128347_("PermanentQiGainMultiplier", permanentQiGainMultiplier);
        // The raw stored multiplier is written, not the tick-dependent value reported by the
        // getter.
        tag.m_128347_("TemporaryQiGainMultiplier", temporaryQiGainMultiplier);
        tag.m_128405_("TemporaryQiGainMultiplierTicks", temporaryQiGainMultiplierTicks);
        tag.m_128405_("RealmProgress", realmProgress);
        tag.m_128405_("RealmProgressRequired", realmProgressRequired);
        tag.m_128347_("DaoComprehension", daoComprehension);
        tag.m_128405_("Stamina", stamina);
        tag.m_128405_("MaxStamina", maxStamina);
        tag.m_128405_("MeditationTicks", meditationTicks);
        tag.m_128379_("FlightEnabled", flightEnabled);
        tag.m_128379_("SwordFlightActive", swordFlightActive);
        tag.m_128405_("SwordFlightSwordSlot", swordFlightSwordSlot);
        tag.m_128379_("HasQiFist", hasQiFist);
        tag.m_128379_("QiFistActive", qiFistActive);
        tag.m_128405_("QiFistMasteryLevel", qiFistMasteryLevel);
        tag.m_128405_("QiFistMasteryPoints", qiFistMasteryPoints);
        tag.m_128379_("HasRealmSuppression", hasRealmSuppression);
        tag.m_128379_("RealmSuppressionActive", realmSuppressionActive);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // The realm is assigned directly, so setRealm's clearing of constitution, dragon form,
        // suppression and flight state does not run against fields that still hold this object's
        // previous values.
        this.realm = CultivationRealm.byName(tag.m_128461_("Realm"));
        int maxStage = this.realm.getMaxStage();
        // When CultivationStage is absent, the stage becomes 0 for MORTAL and 1 for any other
        // realm. A present value is clamped to the realm's cap.
        this.cultivationStage = tag.m_128441_("CultivationStage")
                ? Math.max(0, Math.min(maxStage, tag.m_128451_("CultivationStage")))
                : this.realm == CultivationRealm.MORTAL ? 0 : 1;
        // Computed as soon as realm and stage are known, and computed again after the defense
        // multiplier is loaded.
        recalculateDefenseBonus();
        // Talent is assigned without recalculation. setTrait on the next lines recomputes regen
        // with it in place.
        this.talent = CultivationTalent.byName(tag.m_128461_("Talent"));
        // Prefers Trait. Otherwise the integer Compatibility key is clamped to 1..3 and its
        // decimal text is passed to CultivationTrait.byName, so 5 becomes "3". With neither key
        // the trait is DISCIPLINED.
        if (tag.m_128441_("Trait")) {
            this.setTrait(CultivationTrait.byName(tag.m_128461_("Trait")));
        } else if (tag.m_128441_("Compatibility")) {
            int legacyValue = Math.max(1, Math.min(3, tag.m_128451_("Compatibility")));
            this.setTrait(CultivationTrait.byName(Integer.toString(legacyValue)));
        } else {
            this.setTrait(CultivationTrait.DISCIPLINED);
        }
        // Prefers the integer AuraColorRgb. Otherwise the AuraColor name is mapped through
        // legacyAuraColorRgb.
        if (tag.m_128441_("AuraColorRgb")) {
            this.setAuraColorRgb(tag.m_128451_("AuraColorRgb"));
        } else {
            this.setAuraColorRgb(legacyAuraColorRgb(tag.m_128461_("AuraColor")));
        }
        // Without the has_chosen_qi_color key, a non-blank FirstName counts as having chosen. The
        // race flag below uses the same fallback.
        this.hasChosenQiColor = tag.m_128441_("has_chosen_qi_color")
                ? tag.m_128471_("has_chosen_qi_color")
                : !tag.m_128461_("FirstName").isBlank();
        // A missing Race key means HUMAN. Setting the race here, before dragon form is loaded,
        // lets setPartialDragonTransformationActive check it.
        this.setRace(tag.m_128441_("Race") ? PlayerRace.byName(tag.m_128461_("Race")) : PlayerRace.HUMAN);
        this.hasChosenRace = tag.m_128441_("has_chosen_race")
                ? tag.m_128471_("has_chosen_race")
                : !tag.m_128461_("FirstName").isBlank();
        this.setBodyType(tag.m_128441_("BodyType")
                ? BodyType.byId(tag.m_128461_("BodyType"))
                : BodyType.STANDARD);
        this.setSkinSource(tag.m_128441_("SkinSource")
                ? SkinSource.byId(tag.m_128461_("SkinSource"))
                : SkinSource.ACCOUNT);
        this.setConstitution(tag.m_128441_("Constitution")
                ? ConstitutionType.byName(tag.m_128461_("Constitution"))
                : ConstitutionType.NATURAL_SPIRITUAL_BODY);
        // Without ConstitutionAssigned, any realm other than MORTAL counts as having an assigned
        // constitution.
        this.hasAssignedConstitution = tag.m_128441_("ConstitutionAssigned")
                ? tag.m_128471_("ConstitutionAssigned")
                : realm != CultivationRealm.MORTAL;
        // Needs the key present and true, and setConstitutionAwakened still refuses it for MORTAL
        // and QI_CONDENSATION using the realm loaded above.
        this.setConstitutionAwakened(tag.m_128441_("ConstitutionAwakened")
                && tag.m_128471_("ConstitutionAwakened"));
        // Runs after awakened is loaded, so an active flag stored alongside an unawakened
        // constitution is dropped.
        this.setConstitutionActive(tag.m_128471_("ConstitutionActive"));
        // A missing level defaults to 1. Points are loaded after the level so a maxed level zeroes
        // them.
        this.setConstitutionMasteryLevel(tag.m_128441_("ConstitutionMasteryLevel")
                ? tag.m_128451_("ConstitutionMasteryLevel") : 1);
        this.setConstitutionMasteryPoints(tag.m_128451_("ConstitutionMasteryPoints"));
        this.setConstitutionQiDrainRemainder(tag.m_128459_("ConstitutionQiDrainRemainder"));
        // The presence of the points key selects the format. Otherwise the single
        // PartialDragonTransformationMastery number is converted as 1 plus value/25, so 60 becomes
        // level 3 and 0 or less becomes level 1, before the cap is applied.
        if (tag.m_128441_("PartialDragonTransformationMasteryPoints")) {
            this.setPartialDragonTransformationMastery(
                    tag.m_128451_("PartialDragonTransformationMastery"));
            this.setPartialDragonTransformationMasteryPoints(
                    tag.m_128451_("PartialDragonTransformationMasteryPoints"));
        } else {
            int legacyMastery = tag.m_128451_("PartialDragonTransformationMastery");
            this.setPartialDragonTransformationMastery(legacyMastery <= 0 ? 1 : 1 + legacyMastery / 25);
            this.setPartialDragonTransformationMasteryPoints(0);
        }
        // Checked against the race loaded above, so the transformation is only restored for
        // DRAGON.
        this.setPartialDragonTransformationActive(tag.m_128471_("PartialDragonTransformationActive"));
        this.setPartialDragonTransformationQiDrainRemainder(
                tag.m_128459_("PartialDragonTransformationQiDrainRemainder"));
        this.setFirstName(tag.m_128461_("FirstName"));
        this.setSurname(tag.m_128461_("Surname"));
        this.setCurrentSect(tag.m_128461_("CurrentSect"));
        // The rank is loaded after the sect name. A NONE or unrecognised rank then clears the
        // sect, depending on what SectRank.byName returns.
        this.setSectRank(SectRank.byName(tag.m_128461_("SectRank")));
        this.setSectContributionPoints(tag.m_128451_("SectContributionPoints"));
        this.setPendingSectContribution(tag.m_128451_("pending_sect_contribution"));
        this.setTraitHeavenlyPride(tag.m_128471_("trait_heavenly_pride"));
        this.setTraitRelentlessHeart(tag.m_128471_("trait_relentless_heart"));
        this.setTraitSonOfTheHeavens(tag.m_128471_("trait_son_of_the_heavens"));
        this.setPlayerKarma(tag.m_128441_("PlayerKarma") ? tag.m_128451_("PlayerKarma") : 0);
        // A stored multiplier replaces the one setTrait derived. When absent, the trait's value
        // stays.
        if (tag.m_128441_("DefenseMultiplier")) {
            this.setDefenseMultiplier(tag.m_128459_("DefenseMultiplier"));
        }
        this.recalculateDefenseBonus();
        // These fields are written directly with the same floors or clamps their setters use.
        this.missionHealthBonus = Math.max(0.0D, tag.m_128459_("MissionHealthBonus"));
        this.missionDefenseBonus = Math.max(0.0D, tag.m_128459_("MissionDefenseBonus"));
        this.talentRolled = tag.m_128471_("TalentRolled");
        this.remainingRerolls =
                tag.m_128441_("RemainingRerolls") ? Math.max(0, tag.m_128451_("RemainingRerolls")) : 0;
        this.reincarnationCount = tag.m_128441_("ReincarnationCount")
                ? Math.max(0, tag.m_128451_("ReincarnationCount")) : 0;
        this.currentQuestId = tag.m_128441_("CurrentQuestId")
                ? Math.max(0, Math.min(999, tag.m_128451_("CurrentQuestId"))) : 1;
        this.activeMainQuestIndex = tag.m_128441_("ActiveMainQuestIndex")
                ? Math.max(0, Math.min(18, tag.m_128451_("ActiveMainQuestIndex"))) : 0;
        this.questQiProgress = tag.m_128441_("QuestQiProgress")
                ? Math.max(0, Math.min(100, tag.m_128451_("QuestQiProgress"))) : 0;
        this.questStatus = tag.m_128441_("QuestStatus")
                ? Math.max(0, Math.min(1, tag.m_128451_("QuestStatus"))) : 0;
        // A missing MissionData leaves an empty tag. A present one is stored through m_6426_.
        this.missionData = tag.m_128441_("MissionData")
                ? tag.m_128469_("MissionData").m_6426_()
                : new CompoundTag();
        // Missing PendingReward means PendingReward.NONE.
        this.pendingReward = tag.m_128441_("PendingReward")
                ? PendingReward.deserialize(tag.m_128469_("PendingReward")) : PendingReward.NONE;
        this.maxQi = tag.m_128451_("MaxQi");
        this.qi = tag.m_128451_("Qi");
        // A stored QiRegen is floored at 0. Otherwise regen is computed by
        // CultivationQiMath.qiRegen from the fields loaded by this point.
        this.qiRegen = tag.m_128441_("QiRegen")
                ? Math.max(0.0D, tag.m_128459_("QiRegen")) : CultivationQiMath.qiRegen(this);
        this.permanentQiGainMultiplier = tag.m_128441_("PermanentQiGainMultiplier")
                ? Math.max(1.0D, tag.m_128459_("PermanentQiGainMultiplier")) : 1.0D;
        this.temporaryQiGainMultiplier = tag.m_128441_("TemporaryQiGainMultiplier")
                ? Math.max(1.0D, tag.m_128459_("TemporaryQiGainMultiplier")) : 1.0D;
        this.temporaryQiGainMultiplierTicks = tag.m_128441_("TemporaryQiGainMultiplierTicks")
                ? Math.max(0, tag.m_128451_("TemporaryQiGainMultiplierTicks")) : 0;
        // Expired ticks reset the multiplier, matching setTemporaryQiGainMultiplierTicks.
        if (temporaryQiGainMultiplierTicks <= 0) {
            temporaryQiGainMultiplier = 1.0D;
        }
        // The requirement is floored at 1. A missing or zero value becomes 1.
        this.realmProgressRequired = Math.max(1, tag.m_128451_("RealmProgressRequired"));
        this.realmProgress = tag.m_128451_("RealmProgress");
        this.daoComprehension = tag.m_128441_("DaoComprehension")
                ? Math.max(0.0D, Math.min(100.0D, tag.m_128459_("DaoComprehension"))) : 0.0D;
        this.maxStamina = Math.max(1, tag.m_128451_("MaxStamina"));
        this.stamina = tag.m_128451_("Stamina");
        this.meditationTicks = tag.m_128451_("MeditationTicks");
        // Meditation is never resumed from a saved flag. Only the tick count is restored.
        this.meditating = false;
        // Flight defaults to enabled when the key is absent, and only an explicit false disables
        // it.
        this.flightEnabled = !tag.m_128441_("FlightEnabled") || tag.m_128471_("FlightEnabled");
        this.swordFlightActive = tag.m_128471_("SwordFlightActive");
        // The slot is restored only while sword flight is active, clamped to 0..8. Otherwise it is
        // -1.
        this.swordFlightSwordSlot =
                this.swordFlightActive ? Math.max(0, Math.min(8, tag.m_128451_("SwordFlightSwordSlot"))) : -1;
        // setHasQiFist resets the track first. Level, points and active are read only when the
        // skill is learned, falling back to QiFistLevel (or 1) and QiFistXp when the newer keys
        // are absent.
        boolean learnedQiFist = tag.m_128471_("HasQiFist");
        this.setHasQiFist(learnedQiFist);
        if (learnedQiFist) {
            this.setQiFistMasteryLevel(tag.m_128441_("QiFistMasteryLevel")
                    ? tag.m_128451_("QiFistMasteryLevel")
                    : tag.m_128441_("QiFistLevel") ? tag.m_128451_("QiFistLevel") : 1);
            this.setQiFistMasteryPoints(tag.m_128441_("QiFistMasteryPoints")
                    ? tag.m_128451_("QiFistMasteryPoints") : tag.m_128451_("QiFistXp"));
            this.setQiFistActive(tag.m_128471_("QiFistActive"));
        }
        // Unlock before active, so an active flag without the unlock is dropped.
        this.setHasRealmSuppression(tag.m_128471_("HasRealmSuppression"));
        this.setRealmSuppressionActive(tag.m_128471_("RealmSuppressionActive"));
    }

    /**
     * Maps colour names case-insensitively, using Locale.ROOT so the result does not depend on the
     * default locale. Null or unlisted names return DEFAULT_AURA_COLOR_RGB.
     */
    private static int legacyAuraColorRgb(String legacy) {
        if (legacy == null) {
            return DEFAULT_AURA_COLOR_RGB;
        }
        return switch (legacy.toUpperCase(Locale.ROOT)) {
            case "RED" -> 0xFF3B3B;
            case "BLUE" -> 0x4AA8FF;
            case "GREEN" -> 0x4CE66A;
            case "GOLD" -> 0xFFD447;
            case "PURPLE" -> 0xA66CFF;
            case "BLACK" -> 0x1A1A24;
            case "WHITE" -> 0xFFFFFF;
            case "CYAN" -> 0x38E8FF;
            case "ORANGE" -> 0xFF8A2A;
            default -> DEFAULT_AURA_COLOR_RGB;
        };
    }

    /**
     * Static so other code can query the cost of any level. It returns 0 for levels at or above
     * maxQiFistMasteryLevel().
     */
    public static int qiFistMasteryPointsRequired(int level) {
        return masteryRequirement(ProgressionConfig.QI_FIST_BASE_MASTERY_POINTS.get(),
                ProgressionConfig.QI_FIST_MASTERY_REQUIREMENT_GROWTH.get(),
                level, maxQiFistMasteryLevel());
    }

    public static int maxQiFistMasteryLevel() {
        // A configured max below 1 is raised to 1. The same floor applies to the dragon form and
        // constitution caps below.
        return Math.max(1, ProgressionConfig.QI_FIST_MAX_MASTERY.get());
    }

    @Deprecated
    public static int maxQiFistLevel() {
        return maxQiFistMasteryLevel();
    }

    public static int maxPartialDragonTransformationMastery() {
        return Math.max(1, ProgressionConfig.DRAGON_FORM_MAX_MASTERY.get());
    }

    public static int maxConstitutionMasteryLevel() {
        return Math.max(1, ProgressionConfig.CONSTITUTION_MAX_MASTERY.get());
    }

    /**
     * Computes base times growth to the power (level minus 1), rounded up, with base floored at 1
     * and growth at 1.0. For example, base 100, growth 1.5 and level 3 under a max of 10 give 100
     * × 2.25 = 225. Levels below 1 are costed as level 1, and any level at or above the max
     * returns 0.
     */
    private static int masteryRequirement(int base, double growth, int level, int maxLevel) {
        int clampedLevel = Math.max(1, Math.min(maxLevel, level));
        if (clampedLevel >= maxLevel) {
            return 0;
        }
        double requirement = Math.max(1, base) * Math.pow(Math.max(1.0D, growth),
                clampedLevel - 1);
        // The double is capped at Integer.MAX_VALUE before the cast, so steep growth cannot
        // produce a negative requirement.
        return (int) Math.min(Integer.MAX_VALUE, Math.ceil(requirement));
    }

    private static int saturatingAdd(int current, int amount) {
        // Negative inputs count as 0, and the sum is formed as a long and capped. For example,
        // Integer.MAX_VALUE − 10 plus 100 yields Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, (long) Math.max(0, current) + Math.max(0, amount));
    }

    private static double defenseBonusFor(CultivationRealm realm, int stage) {
        // Shared by recalculateDefenseBonus and updateDefenseOnLevelUp, so both use one formula.
        return CultivationAttributes.defenseBonusForRealmStage(realm, stage);
    }

    private static String sanitizeName(String value) {
        if (value == null) {
            return "";
        }
        String trimmed = value.trim();
        // Cut to 24 characters and trimmed again, so a space at the cut point is not kept. For
        // example, "  Li  " becomes "Li".
        if (trimmed.length() > 24) {
            return trimmed.substring(0, 24).trim();
        }
        return trimmed;
    }

    private static String sanitizeSectName(String value) {
        if (value == null) {
            return "";
        }
        String trimmed = value.trim();
        // The same trim and cut as sanitizeName, with a 32-character limit for sect names.
        if (trimmed.length() > 32) {
            return trimmed.substring(0, 32).trim();
        }
        return trimmed;
    }
}
