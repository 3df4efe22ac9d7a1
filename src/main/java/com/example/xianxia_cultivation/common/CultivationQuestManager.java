/*
 * Tracks each player's quest state for a chain of main story missions and a set of secondary
 * missions, held in the cultivation data as one tag with a sub-tag per mission under
 * "Mission_<id>". Forge event handlers (item pickups, crafting, block breaks, kills, damage,
 * dimension changes and a once-per-second player tick) and public record, accept, start and claim
 * calls set objective flags or counters, then recompute progress. A mission whose progress reaches
 * its target becomes READY_TO_CLAIM, and claiming grants its rewards, marks it COMPLETED and, for
 * a main mission, moves the active main-quest index forward. Status, progress, removal and managed
 * writes pass through initialize first, which upgrades older saved layouts to the current schema.
 * Scripted fights for main missions 5, 11, 14, 17 and 18 are spawned, recovered and reset through
 * StoryQuestEncounterManager.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.capability.KarmaStanding;
import com.example.xianxia_cultivation.content.DemonicCultivatorEntity;
import com.example.xianxia_cultivation.content.OrthodoxCultivatorEntity;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.mission.Mission;
import com.example.xianxia_cultivation.mission.MissionRegistry;
import com.example.xianxia_cultivation.mission.MissionStatus;
import com.example.xianxia_cultivation.mission.MissionType;
import com.example.xianxia_cultivation.mission.PendingReward;
import com.example.xianxia_cultivation.mission.TraitRewardRegistry;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.registry.ModItems;
import com.example.xianxia_cultivation.sect.SectRank;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CultivationQuestManager {
    /**
     * Values passed to setQuestStatus for the player's displayed current quest; READY_TO_CLAIM (1)
     * is written by markReadyToClaim and when a ready main mission is rederived, ACTIVE (0) after
     * advancing the chain, after migration and after removing a finished secondary mission.
     */
    public static final int QUEST_STATUS_ACTIVE = 0;
    public static final int QUEST_STATUS_READY_TO_CLAIM = 1;

    /**
     * Written into the mission tag under SchemaVersion; initialize returns at once on an exact
     * match, does a light upgrade for the value one below, and rebuilds the main chain for any
     * other value.
     */
    private static final int SCHEMA_VERSION = 8;

    private CultivationQuestManager() {
    }

    /**
     * Upgrade gate that status, progress, isRemoved and setManagedMissionState call before reading
     * or writing, so every read of mission state sees the current layout. Once SchemaVersion
     * equals 8 it returns after one lookup, which keeps the repeated calls in the per-second poll
     * cheap.
     */
    public static void initialize(ICultivationData data) {
        CompoundTag existing = data.getMissionData();
        if (existing.m_128451_("SchemaVersion") == SCHEMA_VERSION) {
            return;
        }
        // The previous schema only needs its manual objective states upgraded.
        if (existing.m_128451_("SchemaVersion") == SCHEMA_VERSION - 1) {
            // For the schema just below the current one, a tag built from the existing one gets
            // the new version stamped and is stored before anything else reads it.
            CompoundTag migrated = existing.m_6426_();
            migrated.m_128405_("SchemaVersion", SCHEMA_VERSION);
            data.setMissionData(migrated);
            // Runs after setMissionData so the encounter and awakening rewrite works on the
            // version-8 tag; it reads statuses straight from the tag and does not re-enter
            // initialize.
            migrateManualObjectiveStates(data);
            // When the active index points past the main chain, mainAtIndex gives nothing and the
            // previously stored current quest id is kept rather than reset to 0.
            Mission activeMission = MissionRegistry.mainAtIndex(data.getActiveMainQuestIndex()).orElse(null);
            data.setCurrentQuestId(activeMission == null
                    ? data.getCurrentQuestId()
                    : activeMission.id());
            // status() calls initialize again here; that call returns immediately only because the
            // version-8 tag was stored above, otherwise this check would start the migration again
            // from inside itself.
            data.setQuestStatus(activeMission != null
                    && status(data, activeMission.id()) == MissionStatus.READY_TO_CLAIM
                    ? QUEST_STATUS_READY_TO_CLAIM
                    : QUEST_STATUS_ACTIVE);
            return;
        }
        // Older data: rebuild the main story from the current index and realm, keep secondary missions.
        CompoundTag migrated = new CompoundTag();
        migrated.m_128405_("SchemaVersion", SCHEMA_VERSION);
        // The resume index is at least the floor implied by the player's realm, so a saved index
        // that lags behind the player's cultivation skips the story steps they have already
        // outgrown.
        int storyIndex = migratedStoryIndex(data, existing);
        // Rebuilds every main mission from the index alone: earlier ones become COMPLETED at full
        // target, the one at the index ACTIVE with zero progress, later ones LOCKED. For example a
        // storyIndex of 3 marks indices 0 to 2 completed, 3 active and the rest locked; any old
        // main progress is dropped.
        for (int index = 0; index < MissionRegistry.MAIN_QUESTS.size(); index++) {
            Mission mission = MissionRegistry.MAIN_QUESTS.get(index);
            if (index < storyIndex) {
                setState(migrated, mission.id(), MissionStatus.COMPLETED, mission.target());
            } else if (index == storyIndex) {
                setState(migrated, mission.id(), MissionStatus.ACTIVE, 0);
            } else {
                setState(migrated, mission.id(), MissionStatus.LOCKED, 0);
            }
        }
        // Secondary missions keep their old status only when it is one of the four listed;
        // anything else, including a name statusFrom cannot parse, becomes LOCKED. Progress is
        // capped at the mission target and the Removed flag is carried over.
        for (Mission mission : MissionRegistry.MISSIONS) {
            if (mission.type() == MissionType.SECONDARY) {
                MissionStatus oldStatus = statusFrom(existing, mission.id());
                int oldProgress = progressFrom(existing, mission.id());
                MissionStatus status = oldStatus == MissionStatus.AVAILABLE
                        || oldStatus == MissionStatus.ACTIVE
                        || oldStatus == MissionStatus.READY_TO_CLAIM
                        || oldStatus == MissionStatus.COMPLETED
                                ? oldStatus
                                : MissionStatus.LOCKED;
                setState(migrated, mission.id(), status, Math.min(mission.target(), oldProgress),
                        removedFrom(existing, mission.id()));
            }
        }
        data.setMissionData(migrated);
        // The pending reward is reset to NONE and the active index set to the rebuilt one, so the
        // stored index and the statuses written above agree.
        data.setPendingReward(PendingReward.NONE);
        data.setActiveMainQuestIndex(storyIndex);
        Mission activeMission = MissionRegistry.mainAtIndex(storyIndex).orElse(null);
        data.setCurrentQuestId(activeMission == null ? 0 : activeMission.id());
        // The mission at storyIndex was just written as ACTIVE, so on this path the result is
        // QUEST_STATUS_ACTIVE, including when the index is past the end and there is no active
        // mission.
        data.setQuestStatus(activeMission != null
                && status(data, activeMission.id()) == MissionStatus.READY_TO_CLAIM
                ? QUEST_STATUS_READY_TO_CLAIM
                : QUEST_STATUS_ACTIVE);
        // Runs last so encounter states are derived from the rebuilt statuses and the new active
        // index.
        migrateManualObjectiveStates(data);
    }

    /**
     * Chooses where to resume the main chain when rebuilding: the saved index clamped to the range
     * 0 to the number of main missions, then raised to the floor implied by the realm. Example: a
     * Foundation Establishment player below its max stage has floor 10, so a saved index of 4
     * becomes 10, while a saved 11 stays 11.
     */
    private static int migratedStoryIndex(ICultivationData data, CompoundTag oldData) {
        int index = Math.max(0, Math.min(data.getActiveMainQuestIndex(), MissionRegistry.MAIN_QUESTS.size()));
        // When the old tag meets the first condition or its SchemaVersion reads as 0, the saved
        // index is ignored and only the realm floor decides.
        if (oldData.m_128456_() || oldData.m_128451_("SchemaVersion") == 0) {
            index = 0;
        }
        // Lowest story index implied by the player's current realm and stage.
        int stageFloor = switch (data.getRealm()) {
            case MORTAL -> 0;
            case QI_CONDENSATION -> data.getCultivationStage() >= CultivationRealm.QI_CONDENSATION.getMaxStage()
                    ? 9
                    : data.getCultivationStage() >= 5 ? 6 : 3;
            case FOUNDATION_ESTABLISHMENT ->
                    data.getCultivationStage() >= CultivationRealm.FOUNDATION_ESTABLISHMENT.getMaxStage()
                            ? 12
                            : 10;
            case CORE_FORMATION -> data.getCultivationStage() >= CultivationRealm.CORE_FORMATION.getMaxStage()
                    ? 14
                    : 13;
            case NASCENT_SOUL -> data.getCultivationStage() >= CultivationRealm.NASCENT_SOUL.getMaxStage()
                    ? 17
                    : 15;
            case SOUL_FORMATION -> 17;
        };
        // Math.max keeps a saved index that is already ahead of the realm floor.
        return Math.max(index, stageFloor);
    }

    /**
     * Parses the status name stored in the mission's sub-tag; any stored text that is not a
     * MissionStatus constant makes valueOf throw IllegalArgumentException, which is reported as
     * LOCKED.
     */
    public static MissionStatus status(ICultivationData data, int missionId) {
        initialize(data);
        try {
            return MissionStatus.valueOf(data.getMissionData().m_128469_(key(missionId)).m_128461_("Status"));
        } catch (IllegalArgumentException ex) {
            return MissionStatus.LOCKED;
        }
    }

    /**
     * Progress is floored at zero, so a negative stored value never reaches callers or the claim
     * and comparison logic.
     */
    public static int progress(ICultivationData data, int missionId) {
        initialize(data);
        return Math.max(0, data.getMissionData().m_128469_(key(missionId)).m_128451_("Progress"));
    }

    /**
     * Writes status and progress for a mission after the upgrade gate, without checking the
     * current status or the mission type.
     */
    static void setManagedMissionState(ICultivationData data, int missionId,
            MissionStatus status, int progress) {
        initialize(data);
        setMissionState(data, missionId, status, progress);
    }

    /**
     * Counts only while main mission 4 is active and a positive amount was requested.
     * ReachedFullQi compares current qi with max qi at this call; flags are only ever set to true,
     * so later losing qi does not undo it.
     */
    public static void recordQiGained(ServerPlayer player, ICultivationData data, int requestedAmount) {
        if (requestedAmount <= 0 || activeMainQuestId(data) != 4) {
            return;
        }
        setObjectiveFlag(data, 4, "GatheredQi", true);
        setObjectiveFlag(data, 4, "ReachedFullQi", data.getQi() >= data.getMaxQi());
        refreshCompositeProgress(player, data, 4,
                "GatheredQi", "ReachedFullQi", "StageBreakthrough");
    }

    /**
     * Sets the breakthrough flag only for mission 4, but always reevaluates whatever main mission
     * is active, so stage gains also feed the realm-based objectives of later missions.
     */
    public static void completeStageAdvancementQuest(ServerPlayer player, ICultivationData data) {
        if (activeMainQuestId(data) == 4) {
            setObjectiveFlag(data, 4, "StageBreakthrough", true);
        }
        evaluateCultivationMissions(player, data);
    }

    /**
     * Realm objectives are reread from the player's data through hasReached during the
     * reevaluation.
     */
    public static void completeRealmAdvancementQuest(ServerPlayer player, ICultivationData data, CultivationRealm realm) {
        evaluateCultivationMissions(player, data);
    }

    /**
     * Central recompute for the active main mission: it sets the flags that can be derived from
     * the current player state, then refreshCompositeProgress counts the listed flags and that
     * count becomes progress. Flags that only events can set, such as EncounterDefeated or
     * QiFistKill, are counted here but never set here. Progress reaching the mission target leads
     * to markReadyToClaim; a mission that is not ACTIVE is left untouched because updateProgress
     * requires ACTIVE.
     */
    public static void evaluateCultivationMissions(ServerPlayer player, ICultivationData data) {
        switch (activeMainQuestId(data)) {
            case 1 -> refreshCompositeProgress(player, data, 1,
                    "HasTenYearHerb", "HasGrassGinseng", "HasCrimsonRoot");
            case 2 -> refreshCompositeProgress(player, data, 2, "CraftedSpiritualFurnace");
            case 3 -> {
                setObjectiveFlag(data, 3, "ReachedQiCondensation",
                        hasReached(data, CultivationRealm.QI_CONDENSATION, 1));
                refreshCompositeProgress(player, data, 3,
                        "ProducedUnlockingPill", "ReachedQiCondensation");
            }
            case 4 -> {
                setObjectiveFlag(data, 4, "ReachedFullQi", data.getQi() >= data.getMaxQi());
                refreshCompositeProgress(player, data, 4,
                        "GatheredQi", "ReachedFullQi", "StageBreakthrough");
            }
            case 5 -> refreshCompositeProgress(player, data, 5, "EncounterDefeated");
            case 6 -> {
                // The scroll counts as obtained while it is held or once Qi Fist is learned, so
                // using the scroll up to learn the technique still satisfies the objective.
                setObjectiveFlag(data, 6, "ObtainedQiFistScroll",
                        data.hasQiFist()
                                || player.m_150109_().m_18947_(ModItems.QI_FIST_SCROLL.get()) > 0);
                setObjectiveFlag(data, 6, "LearnedQiFist", data.hasQiFist());
                setObjectiveFlag(data, 6, "ActivatedQiFist", data.isQiFistActive());
                // Only these four flags count for mission 6; ReflectedGhastKill and VisitedNether
                // are stored by other handlers but do not add to this count.
                refreshCompositeProgress(player, data, 6,
                        "ObtainedQiFistScroll", "LearnedQiFist", "ActivatedQiFist", "QiFistKill");
            }
            // Mission 7 uses a single value instead of flags: 1 once the player's power rank is at
            // or above Qi Condensation stage 5, otherwise 0.
            case 7 -> updateProgress(player, data, 7,
                    hasReached(data, CultivationRealm.QI_CONDENSATION, 5) ? 1 : 0);
            case 8 -> refreshCompositeProgress(player, data, 8, "MetUnknownElder");
            case 9 -> {
                // The sword objective is met by holding the sword in inventory or by already
                // flying on it.
                setObjectiveFlag(data, 9, "CraftedSpiritualSword",
                        player.m_150109_().m_18947_(ModItems.COMMON_SPIRITUAL_SWORD.get()) > 0
                                || data.isSwordFlightActive());
                setObjectiveFlag(data, 9, "ActivatedSwordFlight", data.isSwordFlightActive());
                refreshCompositeProgress(player, data, 9,
                        "CraftedSpiritualSword", "ActivatedSwordFlight", "SustainedSwordFlight");
            }
            case 10 -> {
                // Peak means the realm's maximum stage; because hasReached compares power ranks,
                // being in any later realm also satisfies it.
                setObjectiveFlag(data, 10, "ReachedQiCondensationPeak",
                        hasReached(data, CultivationRealm.QI_CONDENSATION,
                                CultivationRealm.QI_CONDENSATION.getMaxStage()));
                setObjectiveFlag(data, 10, "ReachedFoundation",
                        hasReached(data, CultivationRealm.FOUNDATION_ESTABLISHMENT, 1));
                refreshCompositeProgress(player, data, 10,
                        "ProducedEchoPill", "ProducedBloodPill", "ProducedCondensationPill",
                        "ReachedQiCondensationPeak", "ReachedFoundation");
            }
            case 11 -> refreshCompositeProgress(player, data, 11, "EncounterDefeated");
            case 12 -> refreshCompositeProgress(player, data, 12,
                    "MetOrthodox", "MetDemonic", "DefeatedHostileCultivator");
            case 13 -> {
                setObjectiveFlag(data, 13, "ReachedFoundationPeak",
                        hasReached(data, CultivationRealm.FOUNDATION_ESTABLISHMENT,
                                CultivationRealm.FOUNDATION_ESTABLISHMENT.getMaxStage()));
                setObjectiveFlag(data, 13, "ReachedFullQi", data.getQi() >= data.getMaxQi());
                setObjectiveFlag(data, 13, "ReachedCoreFormation",
                        hasReached(data, CultivationRealm.CORE_FORMATION, 1));
                refreshCompositeProgress(player, data, 13,
                        "ReachedFoundationPeak", "ReachedFullQi", "ReachedCoreFormation");
            }
            case 14 -> refreshCompositeProgress(player, data, 14,
                    "CoreKillOne", "CoreKillTwo", "QiFistCoreKill");
            case 15 -> {
                setObjectiveFlag(data, 15, "ReachedCorePeak",
                        hasReached(data, CultivationRealm.CORE_FORMATION,
                                CultivationRealm.CORE_FORMATION.getMaxStage()));
                setObjectiveFlag(data, 15, "ReachedFullQi", data.getQi() >= data.getMaxQi());
                setObjectiveFlag(data, 15, "ReachedNascentSoul",
                        hasReached(data, CultivationRealm.NASCENT_SOUL, 1));
                refreshCompositeProgress(player, data, 15,
                        "ReachedCorePeak", "ReachedFullQi", "ReachedNascentSoul");
            }
            case 16 -> refreshCompositeProgress(player, data, 16,
                    "ActivatedTrueFlight", "SustainedTrueFlight");
            case 17 -> refreshCompositeProgress(player, data, 17, "EncounterDefeated");
            case 18 -> {
                setObjectiveFlag(data, 18, "ReachedNascentPeak",
                        hasReached(data, CultivationRealm.NASCENT_SOUL,
                                CultivationRealm.NASCENT_SOUL.getMaxStage()));
                setObjectiveFlag(data, 18, "ReachedFullQi", data.getQi() >= data.getMaxQi());
                setObjectiveFlag(data, 18, "ReachedSoulFormation",
                        hasReached(data, CultivationRealm.SOUL_FORMATION, 1));
                // StartedSoulBreakthrough is set by recordBreakthroughStarted and
                // EncounterDefeated by the encounter death handler; the other three are derived
                // here.
                refreshCompositeProgress(player, data, 18,
                        "ReachedNascentPeak", "ReachedFullQi", "StartedSoulBreakthrough",
                        "ReachedSoulFormation", "EncounterDefeated");
            }
            default -> {
            }
        }
    }

    /**
     * Looks up the capability itself because callers only pass the player; it does nothing unless
     * main mission 3 is active.
     */
    public static void recordQiUnlockingPillUsed(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (activeMainQuestId(data) != 3) {
                return;
            }
            setObjectiveFlag(data, 3, "ProducedUnlockingPill", true);
            evaluateCultivationMissions(player, data);
        });
    }

    /**
     * Only switching Qi Fist on counts; turning it off returns early and leaves the stored flag as
     * it was.
     */
    public static void recordQiFistToggled(ServerPlayer player, ICultivationData data) {
        if (activeMainQuestId(data) != 6 || !data.isQiFistActive()) {
            return;
        }
        setObjectiveFlag(data, 6, "ActivatedQiFist", true);
        evaluateCultivationMissions(player, data);
    }

    public static void recordUnknownElderInteraction(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (activeMainQuestId(data) != 8) {
                return;
            }
            setObjectiveFlag(data, 8, "MetUnknownElder", true);
            evaluateCultivationMissions(player, data);
        });
    }

    /**
     * Items other than the three listed pills set no flag but still trigger a reevaluation of
     * mission 10.
     */
    public static void recordStoryPillObserved(ServerPlayer player, Item item) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (activeMainQuestId(data) != 10) {
                return;
            }
            if (item == ModItems.SPIRITUAL_ECHO_PILL.get()) {
                setObjectiveFlag(data, 10, "ProducedEchoPill", true);
            } else if (item == ModItems.BOILING_BLOOD_PILL.get()) {
                setObjectiveFlag(data, 10, "ProducedBloodPill", true);
            } else if (item == ModItems.PURE_CONDENSATION_PILL.get()) {
                setObjectiveFlag(data, 10, "ProducedCondensationPill", true);
            }
            evaluateCultivationMissions(player, data);
        });
    }

    /**
     * Nothing happens unless the breakthrough actually started. For missions 13, 15 and 18 full qi
     * is sampled at this moment as well as during the regular reevaluation.
     */
    public static void recordBreakthroughStarted(ServerPlayer player, ICultivationData data,
            boolean activated) {
        if (!activated) {
            return;
        }
        int missionId = activeMainQuestId(data);
        if (missionId == 13 || missionId == 15 || missionId == 18) {
            setObjectiveFlag(data, missionId, "ReachedFullQi", data.getQi() >= data.getMaxQi());
        }
        // At Nascent Soul peak during mission 18 the start is recorded, and the three elder
        // warning lines are sent only the first time, guarded by ElderWarningShown kept in the
        // same sub-tag.
        if (missionId == 18 && data.getRealm() == CultivationRealm.NASCENT_SOUL
                && data.getCultivationStage() >= CultivationRealm.NASCENT_SOUL.getMaxStage()) {
            CompoundTag missionData = data.getMissionData();
            CompoundTag state = missionData.m_128469_(key(18));
            state.m_128379_("StartedSoulBreakthrough", true);
            if (!state.m_128471_("ElderWarningShown")) {
                state.m_128379_("ElderWarningShown", true);
                player.m_213846_(Component.m_237115_(
                        "story.xianxia_cultivation.unknown_elder.warning_1"));
                player.m_213846_(Component.m_237115_(
                        "story.xianxia_cultivation.unknown_elder.warning_2"));
                player.m_213846_(Component.m_237115_(
                        "story.xianxia_cultivation.unknown_elder.warning_3"));
            }
            // The changed sub-tag is put back and the whole mission tag stored again, the
            // write-back pattern this class uses for each change to mission state.
            missionData.m_128365_(key(18), state);
            data.setMissionData(missionData);
        }
        evaluateCultivationMissions(player, data);
    }

    /**
     * Moves an AVAILABLE mission to ACTIVE, keeping its stored progress; any other status, or a
     * player without the capability, yields false with nothing changed or synced.
     */
    public static boolean acceptMission(ServerPlayer player, int missionId) {
        return player.getCapability(CultivationProvider.CULTIVATION)
                .map(data -> {
                    if (status(data, missionId) != MissionStatus.AVAILABLE) {
                        return false;
                    }
                    setMissionState(data, missionId, MissionStatus.ACTIVE, progress(data, missionId));
                    ModNetwork.syncToTrackingAndSelf(player);
                    return true;
                }).orElse(false);
    }

    /**
     * Player-triggered start of a scripted main encounter. Mission 113 is handed to
     * ConstitutionAwakeningManager before any other check. Otherwise the mission must be a MAIN
     * mission with a scripted-encounter start, be the active main mission, be ACTIVE and meet its
     * prerequisite; prepareEncounter is then asked to mark it ready, and only a READY state lets
     * startStoryEncounter spawn the opponent.
     */
    public static boolean startManualObjective(ServerPlayer player, int missionId) {
        return player.getCapability(CultivationProvider.CULTIVATION)
                .map(data -> {
                    if (missionId == 113) {
                        return ConstitutionAwakeningManager.startReadyTrial(player);
                    }
                    Mission mission = MissionRegistry.byId(missionId).orElse(null);
                    if (mission == null
                            || mission.manualStartType() != Mission.ManualStartType.SCRIPTED_ENCOUNTER
                            || mission.type() != MissionType.MAIN
                            || activeMainQuestId(data) != missionId
                            || status(data, missionId) != MissionStatus.ACTIVE
                            || !storyEncounterPrerequisiteMet(data, missionId)) {
                        return false;
                    }
                    StoryQuestEncounterManager.prepareEncounter(data, missionId, true);
                    if (StoryQuestEncounterManager.state(data, missionId)
                            != StoryQuestEncounterManager.EncounterState.READY) {
                        // Any state other than READY after preparing is reported to the player as
                        // an encounter already in progress, and no spawn is attempted.
                        player.m_5661_(
                                Component.m_237115_(
                                        "message.xianxia_cultivation.encounter_already_active"),
                                true);
                        return false;
                    }
                    boolean started = startStoryEncounter(player, data, missionId);
                    if (started) {
                        ModNetwork.syncToTrackingAndSelf(player);
                    }
                    return started;
                }).orElse(false);
    }

    /**
     * Moves an NPC-locked mission from LOCKED to AVAILABLE with its progress kept; acceptMission
     * is the step that then makes it ACTIVE.
     */
    public static boolean unlockNpcMission(ServerPlayer player, int missionId) {
        return player.getCapability(CultivationProvider.CULTIVATION)
                .map(data -> {
                    Mission mission = MissionRegistry.byId(missionId).orElse(null);
                    if (mission == null || !mission.isNpcLocked()
                            || status(data, missionId) != MissionStatus.LOCKED) {
                        return false;
                    }
                    setMissionState(data, missionId, MissionStatus.AVAILABLE, progress(data, missionId));
                    ModNetwork.syncToTrackingAndSelf(player);
                    return true;
                }).orElse(false);
    }

    /**
     * Moves a secondary mission straight from LOCKED to ACTIVE with zero progress. The per-second
     * poll calls this for each automatic secondary mission, so the LOCKED check is what turns
     * repeat calls into no-ops that neither write nor sync.
     */
    public static boolean activateSecondaryMission(ServerPlayer player, int missionId) {
        return player.getCapability(CultivationProvider.CULTIVATION)
                .map(data -> {
                    Mission mission = MissionRegistry.byId(missionId).orElse(null);
                    if (mission == null
                            || mission.type() != MissionType.SECONDARY
                            || status(data, missionId) != MissionStatus.LOCKED) {
                        return false;
                    }
                    setMissionState(data, missionId, MissionStatus.ACTIVE, 0);
                    ModNetwork.syncToTrackingAndSelf(player);
                    return true;
                }).orElse(false);
    }

    /**
     * Single entry point for the elder's realm suppression training, mission 112: after the level
     * and already-known checks, a LOCKED or AVAILABLE mission starts, an ACTIVE one reports
     * progress out of 2, and a READY_TO_CLAIM one is claimed with requestedByElder set. A
     * COMPLETED mission gives false.
     */
    public static boolean startOrCompleteRealmSuppressionTraining(ServerPlayer player) {
        return player.getCapability(CultivationProvider.CULTIVATION)
                .map(data -> {
                    if (!hasReached(data, CultivationRealm.QI_CONDENSATION, 5)) {
                        player.m_213846_(Component.m_237115_(
                                "message.xianxia_cultivation.realm_suppression_level_required"));
                        return false;
                    }
                    if (data.hasRealmSuppression()) {
                        player.m_213846_(Component.m_237115_(
                                "message.xianxia_cultivation.realm_suppression_already_known"));
                        return false;
                    }
                    int missionId = 112;
                    MissionStatus missionStatus = status(data, missionId);
                    if (missionStatus == MissionStatus.LOCKED || missionStatus == MissionStatus.AVAILABLE) {
                        setMissionState(data, missionId, MissionStatus.ACTIVE, 0);
                        player.m_213846_(Component.m_237115_(
                                "message.xianxia_cultivation.realm_suppression_training_started"));
                        ModNetwork.syncToTrackingAndSelf(player);
                        return true;
                    }
                    if (missionStatus == MissionStatus.ACTIVE) {
                        player.m_213846_(Component.m_237110_(
                                "message.xianxia_cultivation.realm_suppression_training_incomplete",
                                progress(data, missionId), 2));
                        return false;
                    }
                    if (missionStatus == MissionStatus.READY_TO_CLAIM) {
                        return resolveReward(player, missionId, null, true);
                    }
                    return false;
                }).orElse(false);
    }

    /**
     * Pickup counters: the stack size is added to the stored progress of missions 101, 104 and 107
     * for the items each one checks, while mission 103 gets an absolute value of held count plus
     * the picked-up amount.
     */
    @SubscribeEvent
    public static void trackPickedUpItems(EntityItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack stack = event.getItem().m_32055_();
        // Nothing is taken when no slot can hold any part of the stack.
        if (player.m_150109_().m_36062_() < 0 && player.m_150109_().m_36050_(stack) < 0) {
            return;
        }
        // The whole stack size is counted even when only part of the stack fits into the
        // inventory.
        int amount = stack.m_41613_();
        if (stack.m_150930_(Items.f_42580_)) {
            recordObjectiveProgress(player, 101, amount);
        }
        if (stack.m_204117_(ItemTags.f_13180_)) {
            recordObjectiveProgress(player, 104, amount);
        }
        if (stack.m_150930_(Items.f_42589_) || stack.m_150930_(Items.f_42736_)
                || stack.m_150930_(Items.f_42739_)) {
            recordObjectiveProgress(player, 107, amount);
        }
        if (stack.m_150930_(Items.f_42416_)) {
            // The pickup event fires before the items enter the inventory, so the incoming amount
            // is added to what is already held to get the total after pickup.
            int inventoryTotal = player.m_150109_().m_18947_(Items.f_42416_) + amount;
            player.getCapability(CultivationProvider.CULTIVATION)
                    .ifPresent(data -> updateProgress(player, data, 103,
                            inventoryTotal));
        }
    }

    /**
     * Crafting sets the mission 2 or mission 3 flag when the matching item is made while that
     * mission is active; the reevaluation runs for any crafted item, so unrelated crafts still
     * refresh progress.
     */
    @SubscribeEvent
    public static void trackCraftedStoryItems(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack crafted = event.getCrafting();
        player.getCapability(CultivationProvider.CULTIVATION)
                .ifPresent(data -> {
                    int missionId = activeMainQuestId(data);
                    if (missionId == 2
                            && crafted.m_150930_(ModItems.ALCHEMY_CAULDRON.get())) {
                        setObjectiveFlag(data, 2, "CraftedSpiritualFurnace", true);
                    } else if (missionId == 3
                            && crafted.m_150930_(ModItems.QI_UNLOCKING_PILL.get())) {
                        setObjectiveFlag(data, 3, "ProducedUnlockingPill", true);
                    }
                    evaluateCultivationMissions(player, data);
                });
    }

    @SubscribeEvent
    public static void trackDiamondMining(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        // Each break of either of the two block types checked adds 1 to mission 105's progress.
        if (event.getState().m_60713_(Blocks.f_50089_) || event.getState().m_60713_(Blocks.f_152474_)) {
            recordObjectiveProgress(player, 105, 1);
        }
    }

    /**
     * Death handler: encounter bookkeeping for the spawned opponent's owner runs first, whoever
     * the killer was, then counters for the killing player. The orthodox and demonic entities are
     * treated as kinds of WanderingCultivator in isValidRivalKill, so killing them also adds 1 to
     * missions 102, 109 and 111.
     */
    @SubscribeEvent
    public static void trackKills(LivingDeathEvent event) {
        handleStoryEncounterDeath(event);
        ServerPlayer player = killerFrom(event);
        if (player == null) {
            return;
        }

        if (event.getEntity() instanceof WanderingCultivator cultivator) {
            recordObjectiveProgress(player, 102, 1);
            recordObjectiveProgress(player, 109, 1);
            recordObjectiveProgress(player, 111, 1);
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
                int missionId = activeMainQuestId(data);
                if (missionId == 6 && data.isQiFistActive()) {
                    setObjectiveFlag(data, 6, "QiFistKill", true);
                    evaluateCultivationMissions(player, data);
                } else if (missionId == 12 && isValidRivalKill(data, cultivator)) {
                    setObjectiveFlag(data, 12, "DefeatedHostileCultivator", true);
                    evaluateCultivationMissions(player, data);
                }
            });
        }
        // A Ghast counts for mission 6 only when the direct damage source is a LargeFireball that
        // m_19749_ ties back to this player, the case the flag name calls a reflected kill.
        if (event.getEntity() instanceof Ghast
                && event.getSource().m_7640_() instanceof LargeFireball fireball
                && fireball.m_19749_() == player) {
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
                if (activeMainQuestId(data) == 6) {
                    setObjectiveFlag(data, 6, "ReflectedGhastKill", true);
                    evaluateCultivationMissions(player, data);
                }
            });
        }
        if (event.getEntity() instanceof Pillager) {
            recordObjectiveProgress(player, 106, 1);
        }
        if (event.getEntity() instanceof IronGolem) {
            recordObjectiveProgress(player, 108, 1);
        }
    }

    /**
     * HIGH priority runs this ahead of default-priority death handlers. It acts only when the dead
     * player's active main mission is an encounter mission whose state is ACTIVE; the encounter is
     * reset and the player told the attempt failed.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void resetStoryEncounterOnOwnerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            int missionId = activeMainQuestId(data);
            if (!isStoryEncounterMission(missionId)
                    || StoryQuestEncounterManager.state(data, missionId)
                            != StoryQuestEncounterManager.EncounterState.ACTIVE) {
                return;
            }
            StoryQuestEncounterManager.resetOnPlayerDeath(player, data, missionId);
            player.m_213846_(Component.m_237115_(
                    "message.xianxia_cultivation.encounter_failed_death"));
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * LOWEST priority sees the amount after other handlers have changed it and skips canceled
     * events. Any positive damage while mission 111 is ACTIVE with progress above 0 sets progress
     * back to 0, so its kill count only builds up without taking damage; the message and sync are
     * sent only when something was reset.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void resetQiFistMissionOnDamage(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || event.getAmount() <= 0.0F || event.isCanceled()) {
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            int missionId = 111;
            if (status(data, missionId) != MissionStatus.ACTIVE
                    || progress(data, missionId) <= 0) {
                return;
            }
            setMissionState(data, missionId, MissionStatus.ACTIVE, 0);
            player.m_5661_(Component.m_237115_(
                    "message.xianxia_cultivation.qi_fist_comprehension_reset"), true);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * The active encounter is reset on every dimension change, before the destination filter
     * below, so leaving for any dimension cancels it.
     */
    @SubscribeEvent
    public static void trackDimensionVisits(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION)
                .ifPresent(data -> {
                    int activeMission = activeMainQuestId(data);
                    if (isStoryEncounterMission(activeMission)) {
                        StoryQuestEncounterManager.resetForDimensionChange(player, data,
                                activeMission);
                    }
                    // Only the two destinations checked here matter for missions 6 and 110.
                    if (event.getTo() != Level.f_46429_ && event.getTo() != Level.f_46430_) {
                        return;
                    }
                    if (event.getTo() == Level.f_46429_ && activeMainQuestId(data) == 6) {
                        setObjectiveFlag(data, 6, "VisitedNether", true);
                        evaluateCultivationMissions(player, data);
                    }
                    // Mission 110 keeps its own flags in its sub-tag instead of going through
                    // updateProgress: each destination sets its flag once and progress is the
                    // number of the two flags set. Example: a first visit to the dimension
                    // recorded as VisitedNether gives 1, a later visit to the other gives 2 and
                    // calls completeObjective; repeated visits return at the flag check.
                    CompoundTag missionData = data.getMissionData();
                    CompoundTag state = missionData.m_128469_(key(110));
                    String flag = event.getTo() == Level.f_46429_ ? "VisitedNether" : "VisitedEnd";
                    if (state.m_128471_(flag)) {
                        return;
                    }
                    state.m_128379_(flag, true);
                    int progress = (state.m_128471_("VisitedNether") ? 1 : 0)
                            + (state.m_128471_("VisitedEnd") ? 1 : 0);
                    state.m_128405_("Progress", progress);
                    missionData.m_128365_(key(110), state);
                    data.setMissionData(missionData);
                    if (progress >= 2) {
                        completeObjective(player, data, 110);
                    } else {
                        ModNetwork.syncToTrackingAndSelf(player);
                    }
                });
    }

    /**
     * Server-side poll that runs once per second at the end of a player tick and refreshes
     * objectives that depend on inventory, nearby entities, flight time and meditation.
     */
    @SubscribeEvent
    public static void checkInventoryObjectives(TickEvent.PlayerTickEvent event) {
        // Runs once per second on the server side.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_
                || event.player.f_19797_ % 20 != 0) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        // Held counts are read once here and reused below for missions 103, 101, 104 and 107.
        int iron = player.m_150109_().m_18947_(Items.f_42416_);
        int beef = player.m_150109_().m_18947_(Items.f_42580_);
        int saplings = countTaggedItems(player, ItemTags.f_13180_);
        int potions = player.m_150109_().m_18947_(Items.f_42589_)
                + player.m_150109_().m_18947_(Items.f_42736_)
                + player.m_150109_().m_18947_(Items.f_42739_);
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // Secondary missions that start on their own begin at the first check; the elder
            // starts the NPC one and ConstitutionAwakeningManager the constitution one.
            for (Mission mission : MissionRegistry.SECONDARY_QUESTS) {
                if (mission.startMode() == Mission.StartMode.AUTOMATIC
                        && mission.id() != MissionRegistry.CONSTITUTION_AWAKENING_MISSION_ID) {
                    activateSecondaryMission(player, mission.id());
                }
            }
            // Inventory flags for missions 1, 2, 3 and 10 are set while the item is held and stay
            // set after it is used or dropped, because setObjectiveFlag never clears a flag.
            int activeMission = activeMainQuestId(data);
            if (activeMission == 1) {
                setObjectiveFlag(data, 1, "HasTenYearHerb",
                        player.m_150109_().m_18947_(ModItems.SPIRIT_HERB_TIER_1.get()) > 0);
                setObjectiveFlag(data, 1, "HasGrassGinseng",
                        player.m_150109_().m_18947_(ModItems.SPIRIT_HERB_TIER_3.get()) > 0);
                setObjectiveFlag(data, 1, "HasCrimsonRoot",
                        player.m_150109_().m_18947_(ModItems.CRIMSON_VITAL_ROOT.get()) > 0);
            } else if (activeMission == 2) {
                setObjectiveFlag(data, 2, "CraftedSpiritualFurnace",
                        player.m_150109_().m_18947_(ModItems.ALCHEMY_CAULDRON.get()) > 0);
            } else if (activeMission == 3) {
                setObjectiveFlag(data, 3, "ProducedUnlockingPill",
                        player.m_150109_().m_18947_(ModItems.QI_UNLOCKING_PILL.get()) > 0);
            } else if (activeMission == 9 && data.isSwordFlightActive()) {
                // Sword-flight time for mission 9 grows by 20 ticks per polled second, capped at
                // 200, and is never reset when flight stops, so ten polled seconds of flight in
                // total, not necessarily in a row, set SustainedSwordFlight.
                CompoundTag missionData = data.getMissionData();
                CompoundTag state = missionData.m_128469_(key(9));
                int ticks = Math.min(200, state.m_128451_("SwordFlightTicks") + 20);
                state.m_128405_("SwordFlightTicks", ticks);
                state.m_128379_("SustainedSwordFlight", ticks >= 200);
                missionData.m_128365_(key(9), state);
                data.setMissionData(missionData);
            } else if (activeMission == 10) {
                setObjectiveFlag(data, 10, "ProducedEchoPill",
                        player.m_150109_().m_18947_(ModItems.SPIRITUAL_ECHO_PILL.get()) > 0);
                setObjectiveFlag(data, 10, "ProducedBloodPill",
                        player.m_150109_().m_18947_(ModItems.BOILING_BLOOD_PILL.get()) > 0);
                setObjectiveFlag(data, 10, "ProducedCondensationPill",
                        player.m_150109_().m_18947_(ModItems.PURE_CONDENSATION_PILL.get()) > 0);
            } else if (activeMission == 12) {
                // A faction counts as met when the level query over the area built from the
                // player's box and 16.0 finds at least one entity of that class.
                boolean orthodox = !player.m_284548_().m_45976_(OrthodoxCultivatorEntity.class,
                        player.m_20191_().m_82400_(16.0)).isEmpty();
                boolean demonic = !player.m_284548_().m_45976_(DemonicCultivatorEntity.class,
                        player.m_20191_().m_82400_(16.0)).isEmpty();
                setObjectiveFlag(data, 12, "MetOrthodox", orthodox);
                setObjectiveFlag(data, 12, "MetDemonic", demonic);
            } else if (activeMission == 16) {
                // True flight needs flight enabled, the abilities flag f_35935_ set, no sword
                // flight, and no spiritual sword in either of the two held stacks checked, so
                // sword flight never counts as true flight. Its time accumulates to 200 ticks the
                // same way as mission 9.
                boolean trueFlightActive = data.isFlightEnabled() && player.m_150110_().f_35935_
                        && !data.isSwordFlightActive()
                        && !player.m_21205_().m_150930_(ModItems.COMMON_SPIRITUAL_SWORD.get())
                        && !player.m_21206_().m_150930_(ModItems.COMMON_SPIRITUAL_SWORD.get());
                // ActivatedTrueFlight goes through setObjectiveFlag, so once set it stays set even
                // while not flying.
                setObjectiveFlag(data, 16, "ActivatedTrueFlight", trueFlightActive);
                if (trueFlightActive) {
                    CompoundTag missionData = data.getMissionData();
                    CompoundTag state = missionData.m_128469_(key(16));
                    int ticks = Math.min(200, state.m_128451_("TrueFlightTicks") + 20);
                    state.m_128405_("TrueFlightTicks", ticks);
                    state.m_128379_("SustainedTrueFlight", ticks >= 200);
                    missionData.m_128365_(key(16), state);
                    data.setMissionData(missionData);
                }
            }
            // While an encounter mission is active, each poll refreshes its readiness and tries
            // recoverEncounter; a successful recovery tells the player the encounter can be
            // started again and syncs.
            if (isStoryEncounterMission(activeMission)) {
                boolean ready = storyEncounterPrerequisiteMet(data, activeMission);
                StoryQuestEncounterManager.prepareEncounter(data, activeMission, ready);
                if (ready && StoryQuestEncounterManager.recoverEncounter(player, data,
                        activeMission)) {
                    player.m_213846_(Component.m_237115_(
                            "message.xianxia_cultivation.encounter_ready_again"));
                    ModNetwork.syncToTrackingAndSelf(player);
                }
            }
            // Mission 103 is only written from 24 held items upward; the other three counters are
            // written only when the held count is above saved progress, so the poll never lowers
            // them.
            if (iron >= 24) {
                updateProgress(player, data, 103, iron);
            }
            if (beef > progress(data, 101)) {
                updateProgress(player, data, 101, beef);
            }
            if (saplings > progress(data, 104)) {
                updateProgress(player, data, 104, saplings);
            }
            if (potions > progress(data, 107)) {
                updateProgress(player, data, 107, potions);
            }
            // Runs after the flags above are written so this poll's changes are counted, and
            // training for mission 112 is tracked last.
            evaluateCultivationMissions(player, data);
            trackRealmSuppressionTraining(player, data);
        });
    }

    /**
     * Handles the death of a spawned story opponent: the cultivator must carry an owner and a
     * positive mission id, and the owner must be online. A kill counts as the owner's only when
     * the owner is the killer and the tagged mission is still their active main mission; otherwise
     * spawn tracking is cleared without success and the owner is resynced.
     */
    private static void handleStoryEncounterDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof WanderingCultivator cultivator)) {
            return;
        }
        UUID ownerId = StoryQuestEncounterManager.owner(cultivator);
        int missionId = StoryQuestEncounterManager.missionId(cultivator);
        if (ownerId == null || missionId <= 0
                || !(cultivator.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(ownerId);
        if (owner == null) {
            return;
        }
        ServerPlayer killer = killerFrom(event);
        owner.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            boolean ownerKilled = killer != null
                    && killer.m_20148_().equals(ownerId)
                    && activeMainQuestId(data) == missionId;
            // Mission 14 needs two owner kills with Qi Fist active for at least one of them.
            // CoreKills rises by one per kill up to 2 and tracking is cleared as complete only
            // when both conditions hold. Example: a first kill with Qi Fist off sets only
            // CoreKillOne; a second with Qi Fist on sets CoreKillTwo and QiFistCoreKill and
            // completes it.
            if (ownerKilled && missionId == 14) {
                CompoundTag missionData = data.getMissionData();
                CompoundTag state = missionData.m_128469_(key(14));
                int kills = Math.min(2, state.m_128451_("CoreKills") + 1);
                state.m_128405_("CoreKills", kills);
                state.m_128379_("CoreKillOne", kills >= 1);
                state.m_128379_("CoreKillTwo", kills >= 2);
                if (data.isQiFistActive()) {
                    state.m_128379_("QiFistCoreKill", true);
                }
                boolean complete = kills >= 2 && state.m_128471_("QiFistCoreKill");
                missionData.m_128365_(key(14), state);
                data.setMissionData(missionData);
                StoryQuestEncounterManager.clearSpawnTracking(data, missionId, complete);
                evaluateCultivationMissions(owner, data);
                return;
            }
            StoryQuestEncounterManager.clearSpawnTracking(data, missionId, ownerKilled);
            if (ownerKilled) {
                setObjectiveFlag(data, missionId, "EncounterDefeated", true);
                // Finishing the mission 18 fight also sends the chapter-ending messages once.
                if (missionId == 18) {
                    sendChapterOneComplete(owner, data);
                }
                evaluateCultivationMissions(owner, data);
            } else {
                ModNetwork.syncToTrackingAndSelf(owner);
            }
        });
    }

    /**
     * Adds a positive gain to stored progress; zero or negative gains are ignored, and
     * updateProgress then clamps the total to the target and acts only on an ACTIVE mission.
     */
    public static void recordObjectiveProgress(ServerPlayer player, int missionId, int gained) {
        if (gained <= 0) {
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION)
                .ifPresent(data -> updateProgress(player, data, missionId,
                        progress(data, missionId) + gained));
    }

    /**
     * Forces a mission to COMPLETED at full target without granting rewards or checking its
     * current status; a main mission also advances the chain when it is the active one.
     */
    public static boolean skipMission(ServerPlayer player, int missionId) {
        return player.getCapability(CultivationProvider.CULTIVATION)
                .map(data -> {
                    Mission mission = MissionRegistry.byId(missionId).orElse(null);
                    if (mission == null) {
                        return false;
                    }
                    setMissionState(data, missionId, MissionStatus.COMPLETED, mission.target());
                    if (mission.type() == MissionType.MAIN) {
                        advanceActiveMainQuest(data, missionId);
                        evaluateCultivationMissions(player, data);
                    }
                    ModNetwork.syncToTrackingAndSelf(player);
                    return true;
                }).orElse(false);
    }

    /**
     * Marks any known mission READY_TO_CLAIM regardless of its current status, so even a LOCKED or
     * COMPLETED mission can be made claimable.
     */
    public static boolean completeMission(ServerPlayer player, int missionId) {
        return player.getCapability(CultivationProvider.CULTIVATION)
                .map(data -> {
                    Mission mission = MissionRegistry.byId(missionId).orElse(null);
                    if (mission == null) {
                        return false;
                    }
                    markReadyToClaim(player, data, mission);
                    return true;
                }).orElse(false);
    }

    /**
     * Claiming with no trait choice succeeds only for missions that offer no trait; those that do
     * must go through resolveTraitReward.
     */
    public static boolean claimReward(ServerPlayer player, int missionId) {
        return resolveReward(player, missionId, null, false);
    }

    /**
     * Hides a completed secondary mission by setting its Removed flag. If it was the displayed
     * current quest, the display falls back to the active main mission and its ready state, and a
     * pending reward for it is cleared.
     */
    public static boolean removeCompletedSecondaryMission(ServerPlayer player, int missionId) {
        return player.getCapability(CultivationProvider.CULTIVATION)
                .map(data -> {
                    Mission mission = MissionRegistry.byId(missionId).orElse(null);
                    if (mission == null || mission.type() != MissionType.SECONDARY
                            || status(data, missionId) != MissionStatus.COMPLETED
                            || isRemoved(data, missionId)) {
                        return false;
                    }
                    CompoundTag missionData = data.getMissionData();
                    CompoundTag state = missionData.m_128469_(key(missionId));
                    state.m_128379_("Removed", true);
                    missionData.m_128365_(key(missionId), state);
                    data.setMissionData(missionData);
                    if (data.getCurrentQuestId() == missionId) {
                        Mission activeMain = MissionRegistry.mainAtIndex(data.getActiveMainQuestIndex())
                                .orElse(null);
                        data.setCurrentQuestId(activeMain == null ? 0 : activeMain.id());
                        data.setQuestStatus(activeMain != null
                                && status(data, activeMain.id()) == MissionStatus.READY_TO_CLAIM
                                ? QUEST_STATUS_READY_TO_CLAIM : QUEST_STATUS_ACTIVE);
                    }
                    if (data.getPendingReward().missionId() == missionId) {
                        data.setPendingReward(PendingReward.NONE);
                    }
                    player.m_213846_(Component.m_237110_(
                            "message.xianxia_cultivation.secondary_quest_removed",
                            Component.m_237115_(mission.titleKey())));
                    ModNetwork.syncToTrackingAndSelf(player);
                    return true;
                }).orElse(false);
    }

    public static boolean isRemoved(ICultivationData data, int missionId) {
        initialize(data);
        return removedFrom(data.getMissionData(), missionId);
    }

    /**
     * acceptTrait is passed boxed so resolveReward can tell a given choice from no choice at all.
     */
    public static boolean resolveTraitReward(ServerPlayer player, int missionId, boolean acceptTrait) {
        return resolveReward(player, missionId, acceptTrait, false);
    }

    /**
     * Claim flow shared by claimReward, resolveTraitReward and the elder: the mission must be
     * READY_TO_CLAIM; mission 112 also needs the elder's request and 10 spirit stones, which are
     * taken. Rewards and sect contribution are granted, the mission becomes COMPLETED at full
     * target, a matching pending reward is cleared, main missions advance the chain, and modifiers
     * are reapplied before syncing.
     */
    private static boolean resolveReward(ServerPlayer player, int missionId, Boolean acceptTrait,
            boolean requestedByElder) {
        return player.getCapability(CultivationProvider.CULTIVATION)
                .map(data -> {
                    Mission mission = MissionRegistry.byId(missionId).orElse(null);
                    if (mission == null || status(data, missionId) != MissionStatus.READY_TO_CLAIM) {
                        return false;
                    }
                    if (missionId == 112) {
                        if (!requestedByElder) {
                            player.m_213846_(Component.m_237115_(
                                    "message.xianxia_cultivation.realm_suppression_return_to_elder"));
                            return false;
                        }
                        if (player.m_150109_().m_18947_(ModItems.BASIC_SPIRIT_STONE.get()) < 10) {
                            player.m_213846_(Component.m_237110_(
                                    "message.xianxia_cultivation.realm_suppression_stones_required",
                                    10));
                            return false;
                        }
                        consumeItems(player, ModItems.BASIC_SPIRIT_STONE.get(), 10);
                    }
                    // A trait choice must be given exactly when the mission offers a trait.
                    boolean hasTraitReward = mission.traitReward().isPresent();
                    if (hasTraitReward != (acceptTrait != null)) {
                        return false;
                    }
                    // Trait and trait-unlock rewards are applied only when the player accepted;
                    // declining skips them but still grants the other rewards and completes the
                    // mission.
                    for (PendingReward reward : mission.rewards()) {
                        if (reward.type() == PendingReward.Type.TRAIT
                                || reward.type() == PendingReward.Type.TRAIT_UNLOCK) {
                            if (Boolean.TRUE.equals(acceptTrait)) {
                                Optional<CultivationTrait> trait = TraitRewardRegistry.resolve(reward.rewardId());
                                if (trait.isEmpty()) {
                                    return false;
                                }
                                if (reward.type() == PendingReward.Type.TRAIT_UNLOCK) {
                                    grantTraitUnlock(data, reward.rewardId());
                                }
                                data.setTrait(trait.get());
                            }
                        } else {
                            grantReward(player, data, reward);
                        }
                    }
                    // Contribution goes straight to points when the player has a non-blank sect
                    // and a rank other than NONE, and is otherwise banked as pending; the message
                    // says which happened.
                    if (mission.sectContributionReward() > 0) {
                        boolean inSect = !data.getCurrentSect().isBlank()
                                && data.getSectRank() != SectRank.NONE;
                        if (inSect) {
                            data.addSectContributionPoints(mission.sectContributionReward());
                        } else {
                            data.addPendingSectContribution(mission.sectContributionReward());
                        }
                        player.m_213846_(Component.m_237110_(
                                inSect
                                        ? "message.xianxia_cultivation.sect_contribution_gained"
                                        : "message.xianxia_cultivation.sect_contribution_pending",
                                mission.sectContributionReward()));
                    }
                    // Once COMPLETED, a repeat claim fails at the READY_TO_CLAIM check, so rewards
                    // cannot be granted twice for the same mission.
                    setMissionState(data, missionId, MissionStatus.COMPLETED, mission.target());
                    if (data.getPendingReward().missionId() == missionId) {
                        data.setPendingReward(PendingReward.NONE);
                    }
                    if (mission.type() == MissionType.MAIN) {
                        advanceActiveMainQuest(data, missionId);
                        evaluateCultivationMissions(player, data);
                    }
                    // Reapplied so mission health and defense bonuses granted above take effect on
                    // the player's attributes.
                    CultivationAttributes.applyEffectiveModifiers(player, data);
                    player.m_213846_(Component.m_237110_(
                            "quest.xianxia_cultivation.claimed", Component.m_237115_(mission.titleKey())));
                    ModNetwork.syncToTrackingAndSelf(player);
                    return true;
                }).orElse(false);
    }

    /**
     * Applies one non-trait reward. HEALTH raises the stored bonus and reapplies modifiers before
     * passing the amount to m_5634_, so the raised maximum is in place first. ITEM parses rewardId
     * as a resource location and gives the amount only when it names a registered item other than
     * Items.f_41852_; an id that does not parse gives nothing.
     */
    private static void grantReward(ServerPlayer player, ICultivationData data, PendingReward reward) {
        switch (reward.type()) {
            case QI -> data.restoreQi(reward.amount());
            case HEALTH -> {
                data.setMissionHealthBonus(data.getMissionHealthBonus() + reward.amount());
                CultivationAttributes.applyEffectiveModifiers(player, data);
                player.m_5634_(reward.amount());
            }
            case DEFENSE -> data.setMissionDefenseBonus(data.getMissionDefenseBonus() + reward.amount());
            case ITEM -> {
                var id = ResourceLocation.m_135820_(reward.rewardId());
                Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
                if (item != null && item != Items.f_41852_) {
                    giveOrDrop(player, new ItemStack(item, reward.amount()));
                }
            }
            case TRAIT_UNLOCK -> grantTraitUnlock(data, reward.rewardId());
            case TECHNIQUE -> grantTechniqueReward(player, data, reward);
            default -> {
            }
        }
    }

    /**
     * Turns on one of three named trait unlocks; any other id is ignored.
     */
    private static void grantTraitUnlock(ICultivationData data, String traitId) {
        switch (traitId) {
            case "heavenly_pride" -> data.setTraitHeavenlyPride(true);
            case "relentless_heart" -> data.setTraitRelentlessHeart(true);
            case "son_of_the_heavens" -> data.setTraitSonOfTheHeavens(true);
            default -> {
            }
        }
    }

    /**
     * Learning Qi Fist sets level 1 and XP 0, leaves it switched off and gives one pill; learning
     * realm suppression leaves it inactive. Other ids are ignored.
     */
    private static void grantTechniqueReward(ServerPlayer player, ICultivationData data,
            PendingReward reward) {
        switch (reward.rewardId()) {
            case "qi_fist" -> {
                data.setHasQiFist(true);
                data.setQiFistLevel(1);
                data.setQiFistXp(0);
                data.setQiFistActive(false);
                giveOrDrop(player, new ItemStack(ModItems.BOILING_BLOOD_PILL.get()));
                player.m_213846_(Component.m_237115_(
                        "message.xianxia_cultivation.qi_fist_comprehension_complete"));
            }
            case "realm_suppression" -> {
                data.setHasRealmSuppression(true);
                data.setRealmSuppressionActive(false);
                player.m_213846_(Component.m_237115_(
                        "message.xianxia_cultivation.realm_suppression_learned"));
            }
            default -> {
            }
        }
    }

    /**
     * Training for mission 112, run once per poll: seconds of meditation count up to 60, and the
     * stone flag is rewritten each time so it turns off again if stones drop below 10. Example: 60
     * polls spent meditating with 10 stones held give progress 2.
     */
    private static void trackRealmSuppressionTraining(ServerPlayer player, ICultivationData data) {
        int missionId = 112;
        if (status(data, missionId) != MissionStatus.ACTIVE) {
            return;
        }
        CompoundTag missionData = data.getMissionData();
        CompoundTag state = missionData.m_128469_(key(missionId));
        // Called once per second, so this counts meditated seconds.
        int seconds = state.m_128451_("MeditationSeconds");
        if (data.isMeditating() && seconds < 60) {
            seconds++;
            state.m_128405_("MeditationSeconds", seconds);
        }
        state.m_128379_("MeditatedForOneMinute", seconds >= 60);
        state.m_128379_("HasBasicSpiritStones",
                player.m_150109_().m_18947_(ModItems.BASIC_SPIRIT_STONE.get()) >= 10);
        missionData.m_128365_(key(missionId), state);
        data.setMissionData(missionData);
        refreshCompositeProgress(player, data, missionId,
                "HasBasicSpiritStones", "MeditatedForOneMinute");
    }

    /**
     * Clamps the value to 0 through the mission target and writes it only for an ACTIVE mission.
     * At the target it hands over to markReadyToClaim, which syncs; otherwise it syncs itself,
     * which happens on every call, including unchanged values from the per-second poll.
     */
    private static void updateProgress(ServerPlayer player, ICultivationData data, int missionId, int value) {
        Mission mission = MissionRegistry.byId(missionId).orElse(null);
        if (mission == null || status(data, missionId) != MissionStatus.ACTIVE) {
            return;
        }
        int clamped = Math.min(mission.target(), Math.max(0, value));
        setMissionState(data, missionId, MissionStatus.ACTIVE, clamped);
        if (clamped >= mission.target()) {
            markReadyToClaim(player, data, mission);
        } else {
            ModNetwork.syncToTrackingAndSelf(player);
        }
    }

    /**
     * Marks an ACTIVE mission ready without counting progress; a main mission must also be the
     * active one.
     */
    private static void completeObjective(ServerPlayer player, ICultivationData data, int missionId) {
        Mission mission = MissionRegistry.byId(missionId).orElse(null);
        if (mission == null || status(data, missionId) != MissionStatus.ACTIVE) {
            return;
        }
        if (mission.type() == MissionType.MAIN && mission.id() != activeMainQuestId(data)) {
            return;
        }
        markReadyToClaim(player, data, mission);
    }

    /**
     * Compares combined realm and stage ranks, so for example being in a later realm at stage 1
     * counts as having reached an earlier realm's peak.
     */
    private static boolean hasReached(ICultivationData data, CultivationRealm realm, int stage) {
        return CultivationRealm.powerRank(data.getRealm(), data.getCultivationStage())
                >= CultivationRealm.powerRank(realm, stage);
    }

    /**
     * The rival that counts depends on karma standing: a righteous player must kill a demonic
     * cultivator, a wicked one an orthodox cultivator, and a neutral one either.
     */
    private static boolean isValidRivalKill(ICultivationData data, WanderingCultivator cultivator) {
        return switch (KarmaStanding.fromKarma(data.getPlayerKarma())) {
            case RIGHTEOUS -> cultivator instanceof DemonicCultivatorEntity;
            case WICKED -> cultivator instanceof OrthodoxCultivatorEntity;
            case NEUTRAL -> cultivator instanceof DemonicCultivatorEntity
                    || cultivator instanceof OrthodoxCultivatorEntity;
        };
    }

    /**
     * Main missions that use spawned encounters; migrateManualObjectiveStates walks the same five
     * ids.
     */
    private static boolean isStoryEncounterMission(int missionId) {
        return missionId == 5 || missionId == 11 || missionId == 14
                || missionId == 17 || missionId == 18;
    }

    /**
     * Only mission 18 has an extra gate, reaching Soul Formation stage 1; any non-encounter
     * mission gives false.
     */
    private static boolean storyEncounterPrerequisiteMet(ICultivationData data, int missionId) {
        if (!isStoryEncounterMission(missionId)) {
            return false;
        }
        if (missionId == 18) {
            return hasReached(data, CultivationRealm.SOUL_FORMATION, 1);
        }
        return true;
    }

    /**
     * Chooses realm, stage and kind of opponent for each encounter mission. For mission 14 the
     * stage rises with earlier kills: 0 kills give stage 2, 1 gives stage 3, and the cap at 2
     * kills keeps it at 4. Ids without an encounter return false.
     */
    private static boolean startStoryEncounter(ServerPlayer player, ICultivationData data, int missionId) {
        return switch (missionId) {
            case 5 -> StoryQuestEncounterManager.startEncounter(player, data, missionId,
                    CultivationRealm.QI_CONDENSATION, 3,
                    StoryQuestEncounterManager.EncounterKind.WANDERING, true);
            case 11 -> StoryQuestEncounterManager.startEncounter(player, data, missionId,
                    CultivationRealm.FOUNDATION_ESTABLISHMENT, 1,
                    StoryQuestEncounterManager.EncounterKind.WANDERING, false);
            case 14 -> {
                CompoundTag progress = data.getMissionData().m_128469_(key(missionId));
                int coreKills = Math.min(2, progress.m_128451_("CoreKills"));
                yield StoryQuestEncounterManager.startEncounter(player, data, missionId,
                        CultivationRealm.CORE_FORMATION, 2 + coreKills,
                        StoryQuestEncounterManager.EncounterKind.WANDERING, false);
            }
            case 17 -> StoryQuestEncounterManager.startEncounter(player, data, missionId,
                    CultivationRealm.NASCENT_SOUL, 2,
                    StoryQuestEncounterManager.EncounterKind.WANDERING, false);
            case 18 -> {
                // The final opponent comes from the faction opposing the player's karma.
                var kind = switch (KarmaStanding.fromKarma(data.getPlayerKarma())) {
                    case RIGHTEOUS -> StoryQuestEncounterManager.EncounterKind.DEMONIC;
                    case WICKED -> StoryQuestEncounterManager.EncounterKind.ORTHODOX;
                    case NEUTRAL -> StoryQuestEncounterManager.EncounterKind.WANDERING;
                };
                yield StoryQuestEncounterManager.startEncounter(player, data, missionId,
                        CultivationRealm.SOUL_FORMATION, 1, kind, false);
            }
            default -> false;
        };
    }

    /**
     * Derives EncounterState for each encounter mission from older flags, in this order: defeated
     * or COMPLETED gives COMPLETED, a spawned flag or stored EncounterUuid gives ACTIVE, the
     * active mission with its prerequisite met gives READY, anything else NONE. The order means a
     * defeated fight with a leftover uuid still counts as completed; any existing EncounterState
     * is overwritten.
     */
    private static void migrateManualObjectiveStates(ICultivationData data) {
        CompoundTag missionData = data.getMissionData();
        for (int missionId : new int[] {5, 11, 14, 17, 18}) {
            CompoundTag state = missionData.m_128469_(key(missionId));
            String encounterState;
            if (state.m_128471_("EncounterDefeated")
                    || statusFrom(missionData, missionId) == MissionStatus.COMPLETED) {
                encounterState = StoryQuestEncounterManager.EncounterState.COMPLETED.name();
            } else if (state.m_128471_("EncounterSpawned")
                    || state.m_128403_("EncounterUuid")) {
                encounterState = StoryQuestEncounterManager.EncounterState.ACTIVE.name();
            } else if (missionId == activeMainQuestId(data)
                    && storyEncounterPrerequisiteMet(data, missionId)) {
                encounterState = StoryQuestEncounterManager.EncounterState.READY.name();
            } else {
                encounterState = StoryQuestEncounterManager.EncounterState.NONE.name();
            }
            state.m_128359_("EncounterState", encounterState);
            missionData.m_128365_(key(missionId), state);
        }

        // Old awakening phases are split into READY and ACTIVE variants.
        CompoundTag awakening = missionData.m_128469_(key(113));
        String phase = awakening.m_128461_("AwakeningPhase");
        String migratedPhase = switch (phase) {
            case "STRENGTH" -> awakening.m_128471_("AttemptActive")
                    ? "STRENGTH_ACTIVE" : "STRENGTH_READY";
            case "RESISTANCE" -> awakening.m_128471_("AttemptActive")
                    ? "RESISTANCE_ACTIVE" : "RESISTANCE_READY";
            case "SPEED" -> awakening.m_128471_("AttemptActive")
                    ? "SPEED_ACTIVE" : "SPEED_READY";
            // Phases already in the split form, or any other value, pass through unchanged, so
            // running this again does not alter them; a blank phase leaves the awakening sub-tag
            // unwritten.
            default -> phase;
        };
        if (!migratedPhase.isBlank()) {
            awakening.m_128359_("AwakeningPhase", migratedPhase);
            missionData.m_128365_(key(113), awakening);
        }
        data.setMissionData(missionData);
    }

    /**
     * Flags only ever go from unset to true; a false value returns early, so an objective once met
     * stays met. Flags that must be able to turn off are written directly into the sub-tag
     * instead.
     */
    private static void setObjectiveFlag(ICultivationData data, int missionId, String key, boolean value) {
        if (!value) {
            return;
        }
        CompoundTag missionData = data.getMissionData();
        CompoundTag state = missionData.m_128469_(key(missionId));
        state.m_128379_(key, true);
        missionData.m_128365_(key(missionId), state);
        data.setMissionData(missionData);
    }

    /**
     * Progress is the number of listed flags that are true, in any order; updateProgress then
     * clamps it to the target and decides whether the mission is ready.
     */
    private static void refreshCompositeProgress(ServerPlayer player, ICultivationData data, int missionId,
            String... flags) {
        CompoundTag state = data.getMissionData().m_128469_(key(missionId));
        int count = 0;
        for (String flag : flags) {
            if (state.m_128471_(flag)) {
                count++;
            }
        }
        updateProgress(player, data, missionId, count);
    }

    /**
     * Sets READY_TO_CLAIM at full target, makes the mission the displayed current quest, stores
     * its reward as pending, announces it, and for mission 7 sends the unknown presence line once
     * before syncing.
     */
    private static void markReadyToClaim(ServerPlayer player, ICultivationData data, Mission mission) {
        setMissionState(data, mission.id(), MissionStatus.READY_TO_CLAIM, mission.target());
        data.setCurrentQuestId(mission.id());
        data.setQuestStatus(QUEST_STATUS_READY_TO_CLAIM);
        data.setPendingReward(mission.reward());
        player.m_213846_(Component.m_237110_(
                "quest.xianxia_cultivation.ready_to_claim", Component.m_237115_(mission.titleKey())));
        if (mission.id() == 7) {
            sendOnce(player, data, 7, "UnknownPresenceRevealed",
                    "story.xianxia_cultivation.unknown_presence");
        }
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * ChapterCompleteShown in mission 18's sub-tag keeps the two chapter-ending messages from
     * being sent more than once.
     */
    private static void sendChapterOneComplete(ServerPlayer player, ICultivationData data) {
        CompoundTag missionData = data.getMissionData();
        CompoundTag state = missionData.m_128469_(key(18));
        if (state.m_128471_("ChapterCompleteShown")) {
            return;
        }
        state.m_128379_("ChapterCompleteShown", true);
        missionData.m_128365_(key(18), state);
        data.setMissionData(missionData);
        player.m_213846_(Component.m_237115_(
                "story.xianxia_cultivation.chapter_one.summary"));
        player.m_213846_(Component.m_237115_(
                "story.xianxia_cultivation.chapter_one.end"));
    }

    /**
     * One-time message guard keyed by a flag in the given mission's sub-tag; the flag is stored
     * before the message is sent.
     */
    private static void sendOnce(ServerPlayer player, ICultivationData data, int missionId, String key,
            String translationKey) {
        CompoundTag missionData = data.getMissionData();
        CompoundTag state = missionData.m_128469_(key(missionId));
        if (state.m_128471_(key)) {
            return;
        }
        state.m_128379_(key, true);
        missionData.m_128365_(key(missionId), state);
        data.setMissionData(missionData);
        player.m_213846_(Component.m_237115_(translationKey));
    }

    /**
     * 0 stands for no active main mission, as when the index is past the end of the chain; the
     * switches and comparisons here treat it as none.
     */
    private static int activeMainQuestId(ICultivationData data) {
        return MissionRegistry.mainAtIndex(data.getActiveMainQuestIndex())
                .map(Mission::id)
                .orElse(0);
    }

    /**
     * Advances only when the completed mission sits at the active index, so completing some other
     * main mission leaves the pointer alone. The next mission becomes ACTIVE keeping any progress
     * already stored. Example: completing the mission at index 4 sets index 5 and makes its
     * mission ACTIVE; after the last one the current quest id becomes 0.
     */
    private static void advanceActiveMainQuest(ICultivationData data, int completedMissionId) {
        int completedIndex = MissionRegistry.mainQuestIndex(completedMissionId);
        if (completedIndex < 0 || completedIndex != data.getActiveMainQuestIndex()) {
            return;
        }
        int nextIndex = completedIndex + 1;
        data.setActiveMainQuestIndex(nextIndex);
        Mission next = MissionRegistry.mainAtIndex(nextIndex).orElse(null);
        data.setCurrentQuestId(next == null ? 0 : next.id());
        data.setQuestStatus(QUEST_STATUS_ACTIVE);
        if (next != null) {
            setMissionState(data, next.id(), MissionStatus.ACTIVE, progress(data, next.id()));
        }
    }

    /**
     * Writes both status name and progress, storing negative progress as 0.
     */
    private static void setMissionState(ICultivationData data, int missionId,
            MissionStatus status, int progress) {
        CompoundTag missionData = data.getMissionData();
        CompoundTag state = missionData.m_128469_(key(missionId));
        state.m_128359_("Status", status.name());
        state.m_128405_("Progress", Math.max(0, progress));
        missionData.m_128365_(key(missionId), state);
        data.setMissionData(missionData);
    }

    /**
     * Works on a bare tag, used while rebuilding before the new tag is stored in the player's
     * data; it also writes Removed explicitly.
     */
    private static void setState(CompoundTag data, int missionId, MissionStatus status, int progress) {
        setState(data, missionId, status, progress, false);
    }

    private static void setState(CompoundTag data, int missionId, MissionStatus status, int progress,
            boolean removed) {
        CompoundTag state = data.m_128469_(key(missionId));
        state.m_128359_("Status", status.name());
        state.m_128405_("Progress", Math.max(0, progress));
        state.m_128379_("Removed", removed);
        data.m_128365_(key(missionId), state);
    }

    /**
     * Sub-tag name for a mission, for example "Mission_14" for mission 14.
     */
    private static String key(int missionId) {
        return "Mission_" + missionId;
    }

    private static MissionStatus statusFrom(CompoundTag data, int missionId) {
        try {
            return MissionStatus.valueOf(data.m_128469_(key(missionId)).m_128461_("Status"));
        } catch (IllegalArgumentException ex) {
            return MissionStatus.LOCKED;
        }
    }

    private static int progressFrom(CompoundTag data, int missionId) {
        return Math.max(0, data.m_128469_(key(missionId)).m_128451_("Progress"));
    }

    private static boolean removedFrom(CompoundTag data, int missionId) {
        return data.m_128469_(key(missionId)).m_128471_("Removed");
    }

    /**
     * Prefers the entity the damage source reports through m_7639_, and otherwise falls back to
     * m_21232_ of the dying entity; null when neither is a server player.
     */
    private static ServerPlayer killerFrom(LivingDeathEvent event) {
        Entity attacker = event.getSource().m_7639_();
        if (attacker instanceof ServerPlayer player) {
            return player;
        }
        Entity killer = event.getEntity().m_21232_();
        return killer instanceof ServerPlayer player ? player : null;
    }

    /**
     * When m_36054_ reports false the stack is passed to m_36176_ instead.
     */
    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    /**
     * Walks inventory slots in order, shrinking matching stacks until the count is removed or
     * slots run out. Example: stacks of 6 and 8 with a count of 10 leave 0 and 4; resolveReward
     * checks that enough are held before calling.
     */
    private static void consumeItems(ServerPlayer player, Item item, int count) {
        int remaining = Math.max(0, count);
        for (int slot = 0; slot < player.m_150109_().m_6643_() && remaining > 0; slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!stack.m_150930_(item)) {
                continue;
            }
            int consumed = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(consumed);
            remaining -= consumed;
        }
        player.m_150109_().m_6596_();
    }

    /**
     * Sums the sizes of all stacks in f_35974_ carrying the tag, so separate stacks add up; for
     * example stacks of 3 and 5 give 8.
     */
    private static int countTaggedItems(ServerPlayer player, TagKey<Item> tag) {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_204117_(tag)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }
}
