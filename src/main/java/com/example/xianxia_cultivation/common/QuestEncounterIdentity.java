/*
 * Stores and reads markers in an entity's persistent NBT that tie it to one player's quest mission
 * and objective. mark writes all four keys together. belongsTo requires the target flag plus a
 * matching owner UUID and mission id, while the remaining readers fetch single fields.
 */
package com.example.xianxia_cultivation.common;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class QuestEncounterIdentity {
    public static final String OWNER_TAG = "XianxiaQuestOwner";
    public static final String MISSION_TAG = "XianxiaQuestMission";
    public static final String OBJECTIVE_TAG = "XianxiaQuestObjective";
    public static final String TARGET_TAG = "XianxiaQuestTarget";

    private QuestEncounterIdentity() {}

    public static void mark(Entity entity, UUID ownerId, int missionId, String objectiveId) {
        CompoundTag tag = entity.getPersistentData();
        tag.m_128379_(TARGET_TAG, true);
        tag.m_128362_(OWNER_TAG, ownerId);
        tag.m_128405_(MISSION_TAG, missionId);
        // A null objective is stored as an empty string.
        tag.m_128359_(OBJECTIVE_TAG, objectiveId == null ? "" : objectiveId);
    }

    public static boolean belongsTo(Entity entity, UUID ownerId, int missionId) {
        CompoundTag tag = entity.getPersistentData();
        // The target flag and owner are both checked first, so an untagged entity is never
        // matched, even if its default mission id of 0 equals the one asked for.
        return tag.m_128471_(TARGET_TAG)
                && tag.m_128403_(OWNER_TAG)
                && ownerId.equals(tag.m_128342_(OWNER_TAG))
                && tag.m_128451_(MISSION_TAG) == missionId;
    }

    public static UUID owner(Entity entity) {
        CompoundTag tag = entity.getPersistentData();
        return tag.m_128403_(OWNER_TAG) ? tag.m_128342_(OWNER_TAG) : null;
    }

    public static int missionId(Entity entity) {
        // Returns 0 when the mission key is absent, as CompoundTag does for missing ints.
        return entity.getPersistentData().m_128451_(MISSION_TAG);
    }

    public static boolean isQuestTarget(Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_(TARGET_TAG);
    }
}
