/*
 * Spawns and tracks one quest cultivator enemy per player mission. Its progress lives in a
 * per-mission CompoundTag inside the player's mission data. The stored EncounterState goes to
 * ACTIVE when startEncounter spawns the entity. It goes back to READY when recoverEncounter gives
 * up on a lost entity or a reset runs, and to COMPLETED once EncounterDefeated is set. Methods
 * that change state read the tag, edit it, put it back under its key and pass the whole mission
 * tag to setMissionData. Spawned entities carry owner and mission markings so that belongsTo,
 * owner and missionId can map them back to a player and mission.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.registry.ModEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public final class StoryQuestEncounterManager {
    /**
     * Keys written into the spawned entity's persistent data, read back by belongsTo, owner and
     * missionId.
     */
    public static final String OWNER_TAG = "XianxiaStoryOwner";
    public static final String MISSION_TAG = "XianxiaStoryMission";
    /**
     * Spawn radius is MIN_DISTANCE plus a random value below DISTANCE_VARIATION, so 10 to 18
     * blocks.
     */
    private static final int MIN_DISTANCE = 10;
    private static final int DISTANCE_VARIATION = 9;
    private static final int POSITION_ATTEMPTS = 28;
    /**
     * Number of consecutive failed lookups before recoverEncounter treats the entity as lost.
     */
    private static final int RECOVERY_GRACE_CHECKS = 5;

    private StoryQuestEncounterManager() {}

    /**
     * Returns true only when a new entity was added to the world. It returns false without
     * spawning when the encounter is defeated, when the recorded entity is still alive, when the
     * state is ACTIVE but the entity cannot be found, or when no safe spot is found or the spawn
     * fails.
     */
    public static boolean startEncounter(ServerPlayer player, ICultivationData data, int missionId,
                                         CultivationRealm realm, int realmStage, EncounterKind kind,
                                         boolean guaranteeQiFistScroll) {
        var allData = data.getMissionData();
        CompoundTag state = allData.m_128469_(key(missionId));
        // A defeated encounter is final, and no message is sent.
        if (state.m_128471_("EncounterDefeated")) return false;
        UUID oldUuid = readUuid(state, "EncounterUuid");
        // If the recorded entity is still alive in the player's current level, it is re-aimed at
        // the player and its current entity id is stored instead of spawning a duplicate.
        if (oldUuid != null) {
            Entity oldEntity = player.m_284548_().m_8791_(oldUuid);
            if (oldEntity instanceof WanderingCultivator old && old.m_6084_()) {
                keepFocusedOnOwner(old, player);
                state.m_128359_("EncounterState", EncounterState.ACTIVE.name());
                state.m_128405_("EncounterEntityId", old.m_19879_());
                allData.m_128365_(key(missionId), state);
                data.setMissionData(allData);
                player.m_5661_(Component.m_237115_(
                        "message.xianxia_cultivation.encounter_already_active"), true);
                return false;
            }
        }
        // ACTIVE with no live entity found means spawning must wait until recoverEncounter counts
        // enough misses and resets the state to READY.
        if (readState(state) == EncounterState.ACTIVE) {
            player.m_5661_(Component.m_237115_(
                    "message.xianxia_cultivation.encounter_recovering"), true);
            return false;
        }

        // The entity is created but not yet added; findSafeSpawn moves it to each candidate to
        // test its own hitbox.
        WanderingCultivator cultivator = create(player.m_284548_(), kind);
        BlockPos spawn = cultivator == null ? null : findSafeSpawn(player, cultivator, missionId);
        if (cultivator == null || spawn == null) {
            player.m_213846_(Component.m_237115_(
                    "message.xianxia_cultivation.encounter_safe_position_missing"));
            return false;
        }

        // Centres the mob on the block and turns it 180 degrees from the player's yaw.
        cultivator.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5,
                player.m_146908_() + 180.0F, 0.0F);
        cultivator.configureStoryEncounter(realm, realmStage, guaranteeQiFistScroll);
        cultivator.m_21530_();
        // Ownership is written in two forms before the entity joins the world, so belongsTo can
        // match it from its first tick.
        QuestEncounterIdentity.mark(cultivator, player.m_20148_(), missionId, "story_encounter");
        cultivator.getPersistentData().m_128362_(OWNER_TAG, player.m_20148_());
        cultivator.getPersistentData().m_128405_(MISSION_TAG, missionId);
        cultivator.m_6593_(Component.m_237110_("entity.xianxia_cultivation.story_cultivator",
                cultivator.m_7770_()));
        cultivator.m_20340_(true);
        keepFocusedOnOwner(cultivator, player);
        // If the level refuses the entity, the mission tag is left as it was, so a later call can
        // try again.
        if (!player.m_284548_().m_7967_(cultivator)) {
            player.m_213846_(Component.m_237115_(
                    "message.xianxia_cultivation.encounter_spawn_failed"));
            return false;
        }
        // Clears the retry flag set by clearSpawnTracking and resets the miss counter; the
        // dimension id lets resetForDimensionChange find the entity after the player changes
        // level.
        state.m_128362_("EncounterUuid", cultivator.m_20148_());
        state.m_128473_("EncounterRetry");
        state.m_128379_("EncounterSpawned", true);
        state.m_128359_("EncounterState", EncounterState.ACTIVE.name());
        state.m_128405_("EncounterEntityId", cultivator.m_19879_());
        state.m_128405_("EncounterMissingChecks", 0);
        state.m_128359_("EncounterDimension", player.m_284548_().m_46472_().m_135782_().toString());
        allData.m_128365_(key(missionId), state);
        data.setMissionData(allData);
        player.m_213846_(Component.m_237115_("message.xianxia_cultivation.encounter_spawned"));
        // Mission 18 also sends four dialogue lines, in this order.
        if (missionId == 18) {
            player.m_213846_(Component.m_237115_("story.xianxia_cultivation.final_rival.dialogue_1"));
            player.m_213846_(Component.m_237115_("story.xianxia_cultivation.final_rival.dialogue_2"));
            player.m_213846_(Component.m_237115_("story.xianxia_cultivation.final_rival.dialogue_3"));
            player.m_213846_(Component.m_237115_("story.xianxia_cultivation.final_rival.dialogue_4"));
        }
        return true;
    }

    /** 已击败时标记为完成；否则在目标就绪且尚无状态时标记为 READY。 */
    public static void prepareEncounter(ICultivationData data, int missionId, boolean startReady) {
        var mission = data.getMissionData();
        CompoundTag state = mission.m_128469_(key(missionId));
        EncounterState current = readState(state);
        if (state.m_128471_("EncounterDefeated")) {
            state.m_128359_("EncounterState", EncounterState.COMPLETED.name());
        } else if (startReady && current == EncounterState.NONE) {
            state.m_128359_("EncounterState", EncounterState.READY.name());
        }
        mission.m_128365_(key(missionId), state);
        data.setMissionData(mission);
    }

    /** 同步并恢复当前任务生成的唯一敌人；返回 true 表示现在应生成新敌人。 */
    public static boolean recoverEncounter(ServerPlayer player, ICultivationData data, int missionId) {
        var mission = data.getMissionData();
        CompoundTag state = mission.m_128469_(key(missionId));
        EncounterState stored = readState(state);
        // Defeat overrides any stored state and is normalised to COMPLETED.
        if (state.m_128471_("EncounterDefeated")) {
            state.m_128359_("EncounterState", EncounterState.COMPLETED.name());
            mission.m_128365_(key(missionId), state);
            data.setMissionData(mission);
            return false;
        }
        // A NONE state with EncounterSpawned set is read as ACTIVE, otherwise as READY, and the
        // result is stored.
        if (stored == EncounterState.NONE) {
            stored = state.m_128471_("EncounterSpawned") ? EncounterState.ACTIVE : EncounterState.READY;
            state.m_128359_("EncounterState", stored.name());
        }
        // READY and COMPLETED need no entity lookup; the tag is still written back so a converted
        // NONE state is kept.
        if (stored != EncounterState.ACTIVE) {
            mission.m_128365_(key(missionId), state);
            data.setMissionData(mission);
            return false;
        }

        UUID oldUuid = readUuid(state, "EncounterUuid");
        Entity old = oldUuid == null ? null : player.m_284548_().m_8791_(oldUuid);
        // A live entity with the same UUID but another owner or mission counts as a miss.
        if (old instanceof WanderingCultivator cultivator && cultivator.m_6084_()
                && belongsTo(cultivator, player.m_20148_(), missionId)) {
            keepFocusedOnOwner(cultivator, player);
            state.m_128405_("EncounterEntityId", cultivator.m_19879_());
            state.m_128405_("EncounterMissingChecks", 0);
            mission.m_128365_(key(missionId), state);
            data.setMissionData(mission);
            return false;
        }

        // 连续多次找不到实体后才判定为丢失，并重置为 READY 以便重新生成。
        int missing = state.m_128451_("EncounterMissingChecks") + 1;
        state.m_128405_("EncounterMissingChecks", missing);
        // Example: four misses in a row leave the counter at 4 and return false; the fifth call
        // reaches 5, drops the entity fields, sets READY and returns true. A successful lookup in
        // between resets the count to 0.
        if (missing >= RECOVERY_GRACE_CHECKS) {
            clearEntityFields(state);
            state.m_128359_("EncounterState", EncounterState.READY.name());
            mission.m_128365_(key(missionId), state);
            data.setMissionData(mission);
            return true;
        }
        mission.m_128365_(key(missionId), state);
        data.setMissionData(mission);
        return false;
    }

    /**
     * Accepts either marking; the tag form needs OWNER_TAG present and equal to ownerId and
     * MISSION_TAG equal to missionId, where an absent MISSION_TAG reads as 0.
     */
    public static boolean belongsTo(Entity entity, UUID ownerId, int missionId) {
        CompoundTag persistentData = entity.getPersistentData();
        return QuestEncounterIdentity.belongsTo(entity, ownerId, missionId)
                || (persistentData.m_128403_(OWNER_TAG)
                && ownerId.equals(persistentData.m_128342_(OWNER_TAG))
                && persistentData.m_128451_(MISSION_TAG) == missionId);
    }

    /**
     * Prefers the QuestEncounterIdentity owner and falls back to OWNER_TAG; null when neither is
     * present.
     */
    public static UUID owner(Entity entity) {
        CompoundTag persistentData = entity.getPersistentData();
        UUID genericOwner = QuestEncounterIdentity.owner(entity);
        return genericOwner != null ? genericOwner
                : persistentData.m_128403_(OWNER_TAG) ? persistentData.m_128342_(OWNER_TAG) : null;
    }

    /**
     * A generic mission id of 0 or less falls back to MISSION_TAG, which reads 0 when absent.
     */
    public static int missionId(Entity entity) {
        int genericMission = QuestEncounterIdentity.missionId(entity);
        return genericMission > 0 ? genericMission : entity.getPersistentData().m_128451_(MISSION_TAG);
    }

    /**
     * Drops the entity fields in both cases but does not remove the entity; defeated marks
     * COMPLETED, otherwise the state returns to READY with EncounterRetry set until the next
     * successful spawn clears it.
     */
    public static void clearSpawnTracking(ICultivationData data, int missionId, boolean defeated) {
        var mission = data.getMissionData();
        CompoundTag state = mission.m_128469_(key(missionId));
        clearEntityFields(state);
        if (defeated) {
            state.m_128379_("EncounterDefeated", true);
            state.m_128359_("EncounterState", EncounterState.COMPLETED.name());
        } else {
            state.m_128359_("EncounterState", EncounterState.READY.name());
            state.m_128379_("EncounterRetry", true);
        }
        mission.m_128365_(key(missionId), state);
        data.setMissionData(mission);
    }

    /**
     * Looks for the old enemy in the level named by EncounterDimension and removes it only if it
     * belongs to this player and mission. An unparsable name or unknown level skips the removal,
     * but tracking is still reset to READY.
     */
    public static void resetForDimensionChange(ServerPlayer player, ICultivationData data, int missionId) {
        CompoundTag state = data.getMissionData().m_128469_(key(missionId));
        UUID oldUuid = readUuid(state, "EncounterUuid");
        ResourceLocation dimension = ResourceLocation.m_135820_(state.m_128461_("EncounterDimension"));
        if (oldUuid != null && dimension != null && player.m_20194_() != null) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, dimension);
            ServerLevel oldLevel = player.m_20194_().m_129880_(key);
            if (oldLevel != null) {
                Entity old = oldLevel.m_8791_(oldUuid);
                if (old != null && belongsTo(old, player.m_20148_(), missionId)) old.m_146870_();
            }
        }
        clearSpawnTracking(data, missionId, false);
    }

    /**
     * Only the player's current level is searched; an entity elsewhere stays, though tracking is
     * reset to READY either way.
     */
    public static void resetOnPlayerDeath(ServerPlayer player, ICultivationData data, int missionId) {
        CompoundTag state = data.getMissionData().m_128469_(key(missionId));
        UUID oldUuid = readUuid(state, "EncounterUuid");
        if (oldUuid != null) {
            Entity old = player.m_284548_().m_8791_(oldUuid);
            if (old != null && belongsTo(old, player.m_20148_(), missionId)) old.m_146870_();
        }
        clearSpawnTracking(data, missionId, false);
    }

    /**
     * A mission without a stored state reports NONE.
     */
    public static EncounterState state(ICultivationData data, int missionId) {
        return readState(data.getMissionData().m_128469_(key(missionId)));
    }

    /**
     * Maps each kind to its entity type; a null result is reported by startEncounter as a missing
     * safe position.
     */
    private static WanderingCultivator create(ServerLevel level, EncounterKind kind) {
        return switch (kind) {
            case WANDERING -> ModEntities.WANDERING_CULTIVATOR.get().m_20615_(level);
            case ORTHODOX -> ModEntities.ORTHODOX_CULTIVATOR.get().m_20615_(level);
            case DEMONIC -> ModEntities.DEMONIC_CULTIVATOR.get().m_20615_(level);
        };
    }

    /**
     * 在玩家周围寻找安全生成点：同一 UUID、任务和世界时间得到同一结果，
     * 要求地面坚固、脚部和头部两格无碰撞且无流体。
     */
    private static BlockPos findSafeSpawn(ServerPlayer player, Mob mob, int missionId) {
        ServerLevel level = player.m_284548_();
        long seed = player.m_20148_().getMostSignificantBits()
                ^ player.m_20148_().getLeastSignificantBits()
                ^ ((long) missionId << 32)
                ^ level.m_46467_();
        RandomSource random = RandomSource.m_216335_(seed);
        BlockPos playerPos = player.m_20183_();
        // Example: a radius of 14 at angle 0 gives x plus 14 with z unchanged.
        for (int attempt = 0; attempt < POSITION_ATTEMPTS; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            int distance = MIN_DISTANCE + random.m_188503_(DISTANCE_VARIATION);
            int x = playerPos.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = playerPos.m_123343_() + (int) Math.round(Math.sin(angle) * distance);
            // Scans 13 heights from 5 above to 7 below the player, top first, so the highest valid
            // spot in a column wins; at most 28 times 13, so 364 positions are tried.
            for (int y = 5; y >= -7; y--) {
                BlockPos feet = new BlockPos(x, playerPos.m_123342_() + y, z);
                BlockPos ground = feet.m_7495_();
                // Skips spots outside the world border, without a sturdy top face below, with
                // fluid at ground or feet, or with any block collision at feet or head.
                if (!level.m_6857_().m_61937_(feet)
                        || !level.m_8055_(ground).m_60783_(level, ground, Direction.UP)
                        || !level.m_6425_(ground).m_76178_()
                        || !level.m_6425_(feet).m_76178_()
                        || !level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                        || !level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()) {
                    continue;
                }
                // The block checks cover only two blocks of height, so the mob is moved there and
                // its real hitbox is tested against the level.
                mob.m_7678_(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5,
                        player.m_146908_() + 180.0F, 0.0F);
                if (level.m_45786_(mob)) return feet;
            }
        }
        // The mob stays at the last tested spot, and startEncounter does not spawn it when null
        // comes back.
        return null;
    }

    private static void keepFocusedOnOwner(WanderingCultivator cultivator, ServerPlayer player) {
        // The squared distance of 4096 equals 64 blocks, so a far-away enemy is not given the
        // player as its target.
        if (cultivator.m_20280_(player) <= 64.0D * 64.0D) cultivator.m_6710_(player);
    }

    private static UUID readUuid(CompoundTag state, String key) {
        return state.m_128403_(key) ? state.m_128342_(key) : null;
    }

    private static void clearEntityFields(CompoundTag state) {
        state.m_128473_("EncounterUuid");
        state.m_128473_("EncounterEntityId");
        state.m_128473_("EncounterMissingChecks");
        state.m_128379_("EncounterSpawned", false);
    }

    /**
     * A missing or unrecognised name makes valueOf throw, which maps to NONE.
     */
    private static EncounterState readState(CompoundTag state) {
        try {
            return EncounterState.valueOf(state.m_128461_("EncounterState"));
        } catch (IllegalArgumentException ignored) {
            return EncounterState.NONE;
        }
    }

    /**
     * Example: mission 7 is stored under "Mission_7".
     */
    private static String key(int missionId) {
        return "Mission_" + missionId;
    }

    public enum EncounterKind {
        WANDERING,
        ORTHODOX,
        DEMONIC
    }

    /**
     * States are stored by name, so renaming a constant makes existing saves read as NONE.
     */
    public enum EncounterState {
        NONE,
        READY,
        ACTIVE,
        COMPLETED
    }
}
