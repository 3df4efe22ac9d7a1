/*
 * Keeps a client-side map from each player's UUID to an immutable record of that player's synced
 * cultivation state, and mirrors each incoming sync packet into the player's capability data too.
 * A sync packet enters through apply, which first replaces the stored snapshot and then copies the
 * same values one field at a time into the capability of the matching player, when that player can
 * be found. Readers use get, has or local; get and local fall back to the shared MORTAL snapshot,
 * so they never return null. clear and remove drop entries, and get returns the fallback again
 * until a new packet arrives for that UUID.
 */
package com.example.xianxia_cultivation.client;

import com.example.xianxia_cultivation.capability.BodyType;
import com.example.xianxia_cultivation.capability.ConstitutionType;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.capability.PlayerRace;
import com.example.xianxia_cultivation.capability.SkinSource;
import com.example.xianxia_cultivation.common.animation.PlayerAnimationState;
import com.example.xianxia_cultivation.mission.PendingReward;
import com.example.xianxia_cultivation.network.CultivationSyncPacket;
import com.example.xianxia_cultivation.sect.SectRank;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public final class ClientCultivationCache {
    /**
     * Keyed by the packet's playerId, so each player has at most one entry. A newer packet for the
     * same UUID replaces the older snapshot whole rather than merging fields into it.
     */
    private static final Map<UUID, CultivationSnapshot> SNAPSHOTS = new HashMap<>();

    private ClientCultivationCache() {
    }

    /**
     * The snapshot is stored even when the capability step finds no level or no player, so get and
     * has still see state for a player the capability copy could not reach.
     */
    public static void apply(CultivationSyncPacket packet) {
        // The argument order must match the CultivationSnapshot component list exactly. Many
        // neighbouring components share a type, such as the four int mastery fields, so a swapped
        // pair would still compile and quietly store values under the wrong names.
        SNAPSHOTS.put(packet.playerId(), new CultivationSnapshot(
                packet.realm(),
                packet.cultivationStage(),
                packet.talent(),
                packet.trait(),
                packet.auraColorRgb(),
                packet.hasChosenQiColor(),
                packet.race(),
                packet.hasChosenRace(),
                packet.bodyType(),
                packet.skinSource(),
                packet.constitution(),
                packet.constitutionAwakened(),
                packet.constitutionActive(),
                packet.partialDragonTransformationActive(),
                packet.constitutionMasteryLevel(),
                packet.constitutionMasteryPoints(),
                packet.partialDragonTransformationMasteryLevel(),
                packet.partialDragonTransformationMasteryPoints(),
                packet.firstName(),
                packet.surname(),
                packet.currentSect(),
                packet.sectRank(),
                packet.sectContributionPoints(),
                packet.pendingSectContribution(),
                packet.traitHeavenlyPride(),
                packet.traitRelentlessHeart(),
                packet.traitSonOfTheHeavens(),
                packet.playerKarma(),
                packet.defenseMultiplier(),
                packet.defenseBonus(),
                packet.missionHealthBonus(),
                packet.missionDefenseBonus(),
                packet.talentRolled(),
                packet.remainingRerolls(),
                packet.reincarnationCount(),
                packet.currentQuestId(),
                packet.activeMainQuestIndex(),
                packet.questQiProgress(),
                packet.questStatus(),
                packet.missionData(),
                packet.pendingReward(),
                packet.qi(),
                packet.maxQi(),
                packet.qiRegen(),
                packet.permanentQiGainMultiplier(),
                packet.temporaryQiGainMultiplier(),
                packet.temporaryQiGainMultiplierTicks(),
                packet.realmProgress(),
                packet.realmProgressRequired(),
                packet.daoComprehension(),
                packet.stamina(),
                packet.maxStamina(),
                packet.meditationTicks(),
                packet.meditating(),
                packet.animationState(),
                packet.flightEnabled(),
                packet.swordFlightActive(),
                packet.swordFlightSwordSlot(),
                packet.hasQiFist(),
                packet.qiFistActive(),
                packet.qiFistMasteryLevel(),
                packet.qiFistMasteryPoints(),
                packet.hasRealmSuppression(),
                packet.realmSuppressionActive()));
        // Runs after the map update, so by the time the capability setters run, the snapshot for
        // this UUID already holds the new packet.
        applyToClientCapability(packet);
    }

    /**
     * Copies the packet into the player's capability data. animationState is the only packet value
     * read in apply that is not copied here, so it lives only in the snapshot.
     */
    private static void applyToClientCapability(CultivationSyncPacket packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Returns without error when f_91073_ is null, leaving only the snapshot updated. Nothing
        // retries later, so the capability catches up only when the next packet for this player
        // arrives.
        if (minecraft.f_91073_ == null) {
            return;
        }

        // The player is looked up by the packet's UUID through f_91073_. A null result also ends
        // the copy, with the cache already updated.
        Player player = minecraft.f_91073_.m_46003_(packet.playerId());
        if (player == null) {
            return;
        }

        // Because of ifPresent, a player without this capability is skipped without error.
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(capability -> {
            ICultivationData data = capability;
            data.setRealm(packet.realm());
            data.setCultivationStage(packet.cultivationStage());
            data.setTalent(packet.talent());
            data.setTrait(packet.trait());
            data.setAuraColorRgb(packet.auraColorRgb());
            data.setHasChosenQiColor(packet.hasChosenQiColor());
            data.setRace(packet.race());
            data.setHasChosenRace(packet.hasChosenRace());
            data.setBodyType(packet.bodyType());
            data.setSkinSource(packet.skinSource());
            data.setConstitution(packet.constitution());
            data.setConstitutionAwakened(packet.constitutionAwakened());
            data.setConstitutionActive(packet.constitutionActive());
            data.setConstitutionMasteryLevel(packet.constitutionMasteryLevel());
            data.setConstitutionMasteryPoints(packet.constitutionMasteryPoints());
            data.setPartialDragonTransformationMastery(packet.partialDragonTransformationMasteryLevel());
            data.setPartialDragonTransformationMasteryPoints(packet.partialDragonTransformationMasteryPoints());
            data.setPartialDragonTransformationActive(packet.partialDragonTransformationActive());
            data.setFirstName(packet.firstName());
            data.setSurname(packet.surname());
            data.setCurrentSect(packet.currentSect());
            data.setSectRank(packet.sectRank());
            data.setSectContributionPoints(packet.sectContributionPoints());
            data.setPendingSectContribution(packet.pendingSectContribution());
            data.setTraitHeavenlyPride(packet.traitHeavenlyPride());
            data.setTraitRelentlessHeart(packet.traitRelentlessHeart());
            data.setTraitSonOfTheHeavens(packet.traitSonOfTheHeavens());
            data.setPlayerKarma(packet.playerKarma());
            data.setDefenseMultiplier(packet.defenseMultiplier());
            data.setDefenseBonus(packet.defenseBonus());
            data.setMissionHealthBonus(packet.missionHealthBonus());
            data.setMissionDefenseBonus(packet.missionDefenseBonus());
            data.setTalentRolled(packet.talentRolled());
            data.setRemainingRerolls(packet.remainingRerolls());
            data.setReincarnationCount(packet.reincarnationCount());
            data.setCurrentQuestId(packet.currentQuestId());
            data.setActiveMainQuestIndex(packet.activeMainQuestIndex());
            data.setQuestQiProgress(packet.questQiProgress());
            data.setQuestStatus(packet.questStatus());
            data.setMissionData(packet.missionData());
            data.setPendingReward(packet.pendingReward());
            data.setQi(packet.qi());
            data.setMaxQi(packet.maxQi());
            data.setQiRegen(packet.qiRegen());
            data.setPermanentQiGainMultiplier(packet.permanentQiGainMultiplier());
            data.setTemporaryQiGainMultiplier(packet.temporaryQiGainMultiplier());
            data.setTemporaryQiGainMultiplierTicks(packet.temporaryQiGainMultiplierTicks());
            data.setRealmProgress(packet.realmProgress());
            data.setRealmProgressRequired(packet.realmProgressRequired());
            data.setDaoComprehension(packet.daoComprehension());
            data.setStamina(packet.stamina());
            data.setMaxStamina(packet.maxStamina());
            data.setMeditationTicks(packet.meditationTicks());
            data.setMeditating(packet.meditating());
            data.setFlightEnabled(packet.flightEnabled());
            data.setSwordFlightActive(packet.swordFlightActive());
            data.setSwordFlightSwordSlot(packet.swordFlightSwordSlot());
            data.setHasQiFist(packet.hasQiFist());
            data.setQiFistMasteryLevel(packet.qiFistMasteryLevel());
            data.setQiFistMasteryPoints(packet.qiFistMasteryPoints());
            data.setQiFistActive(packet.qiFistActive());
            data.setHasRealmSuppression(packet.hasRealmSuppression());
            data.setRealmSuppressionActive(packet.realmSuppressionActive());
        });
    }

    /**
     * Looks the player up by m_20148_. An unknown UUID yields MORTAL, so use has to tell a player
     * that was never synced apart from one who really is mortal.
     */
    public static CultivationSnapshot get(Player player) {
        CultivationSnapshot snapshot = SNAPSHOTS.get(player.m_20148_());
        return snapshot == null ? CultivationSnapshot.MORTAL : snapshot;
    }

    /**
     * True only when a packet for this UUID has been applied and not removed or cleared since;
     * unlike get, no fallback is involved.
     */
    public static boolean has(Player player) {
        return SNAPSHOTS.containsKey(player.m_20148_());
    }

    /**
     * Reads the snapshot for f_91074_ and returns MORTAL when that field is null, so callers get a
     * usable value before any local player exists.
     */
    public static CultivationSnapshot local() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91074_ == null ? CultivationSnapshot.MORTAL : get(minecraft.f_91074_);
    }

    /**
     * Empties every entry; afterwards get and local return MORTAL for all players until new sync
     * packets arrive.
     */
    public static void clear() {
        SNAPSHOTS.clear();
    }

    /**
     * Drops one player's entry. A UUID with no entry is a no-op, and later get calls for that
     * player return MORTAL.
     */
    public static void remove(UUID playerId) {
        SNAPSHOTS.remove(playerId);
    }

    /**
     * Immutable copy of one sync packet, with components in the same order apply reads the packet
     * getters. The display helpers below return the raw realm and stage fields, so going through
     * them gives the same values as reading the components directly.
     */
    public record CultivationSnapshot(
            CultivationRealm realm,
            int cultivationStage,
            CultivationTalent talent,
            CultivationTrait trait,
            int auraColorRgb,
            boolean hasChosenQiColor,
            PlayerRace race,
            boolean hasChosenRace,
            BodyType bodyType,
            SkinSource skinSource,
            ConstitutionType constitution,
            boolean constitutionAwakened,
            boolean constitutionActive,
            boolean partialDragonTransformationActive,
            int constitutionMasteryLevel,
            int constitutionMasteryPoints,
            int partialDragonTransformationMasteryLevel,
            int partialDragonTransformationMasteryPoints,
            String firstName,
            String surname,
            String currentSect,
            SectRank sectRank,
            int sectContributionPoints,
            int pendingSectContribution,
            boolean traitHeavenlyPride,
            boolean traitRelentlessHeart,
            boolean traitSonOfTheHeavens,
            int playerKarma,
            double defenseMultiplier,
            double defenseBonus,
            double missionHealthBonus,
            double missionDefenseBonus,
            boolean talentRolled,
            int remainingRerolls,
            int reincarnationCount,
            int currentQuestId,
            int activeMainQuestIndex,
            int questQiProgress,
            int questStatus,
            CompoundTag missionData,
            PendingReward pendingReward,
            int qi,
            int maxQi,
            double qiRegen,
            double permanentQiGainMultiplier,
            double temporaryQiGainMultiplier,
            int temporaryQiGainMultiplierTicks,
            int realmProgress,
            int realmProgressRequired,
            double daoComprehension,
            int stamina,
            int maxStamina,
            int meditationTicks,
            boolean meditating,
            PlayerAnimationState animationState,
            boolean flightEnabled,
            boolean swordFlightActive,
            int swordFlightSwordSlot,
            boolean hasQiFist,
            boolean qiFistActive,
            int qiFistMasteryLevel,
            int qiFistMasteryPoints,
            boolean hasRealmSuppression,
            boolean realmSuppressionActive) {
        // Default for players with no entry: realm, talent and constitution at their base values,
        // and every flag off except flightEnabled. Mastery levels start at 1 with 0 points,
        // multipliers at 1.0, realmProgressRequired at 1000, maxStamina at 100, currentQuestId at
        // 1 and swordFlightSwordSlot at -1. Every caller that receives this default shares its
        // single CompoundTag, so treat it as read-only.
        public static final CultivationSnapshot MORTAL = new CultivationSnapshot(
                CultivationRealm.MORTAL,
                0,
                CultivationTalent.MORTAL,
                CultivationTrait.DISCIPLINED,
                0x9A9A9A,
                false,
                PlayerRace.HUMAN,
                false,
                BodyType.STANDARD,
                SkinSource.ACCOUNT,
                ConstitutionType.NATURAL_SPIRITUAL_BODY,
                false,
                false,
                false,
                1,
                0,
                1,
                0,
                "", "", "",
                SectRank.NONE, 0, 0,
                false, false, false, 0,
                1.0D, 0.0D, 0.0D, 0.0D,
                false, 0, 0,
                1, 0,
                0, 0,
                new CompoundTag(),
                PendingReward.NONE,
                0, 0, 0.0D, 1.0D, 1.0D, 0, 0, 1000, 0.0D, 0, 100,
                0, false, PlayerAnimationState.IDLE, true, false, -1, false, false, 1, 0, false, false);

        // Goes through displayRealm, so any realm other than MORTAL counts as a cultivator
        // whatever the stage; the MORTAL default itself returns false.
        public boolean isCultivator() {
            return displayRealm() != CultivationRealm.MORTAL;
        }

        // Forces full opacity by setting the alpha byte over the stored RGB. For example, the
        // default 0x9A9A9A becomes 0xFF9A9A9A, and any bits already in the top byte end up as 0xFF
        // as well.
        public int auraColorArgb() {
            return 0xFF000000 | auraColorRgb;
        }

        public CultivationRealm displayRealm() {
            return realm;
        }

        public int displayStage() {
            return cultivationStage;
        }

        // Counts a player as meditating when either the flag is set or meditationTicks is
        // positive, so a snapshot with meditating false but 20 ticks left still reports true.
        public boolean isMeditating() {
            return meditating || meditationTicks > 0;
        }
    }
}
