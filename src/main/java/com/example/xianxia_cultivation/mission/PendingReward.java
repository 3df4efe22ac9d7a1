package com.example.xianxia_cultivation.mission;

import net.minecraft.nbt.CompoundTag;

/**
 * One reward of a mission. rewardId is an item id for ITEM, a trait alias for TRAIT and
 * TRAIT_UNLOCK and a technique id for TECHNIQUE; missionId names the owning mission.
 */
public record PendingReward(Type type, String rewardId, int amount, int missionId) {
    /**
     * The "no reward" marker. Its type is non-null because grantReward switches on it, and mission
     * id 0 matches no mission.
     */
    public static final PendingReward NONE = new PendingReward(Type.ITEM, "", 0, 0);

    public enum Type {
        ITEM,
        QI,
        DEFENSE,
        HEALTH,
        TECHNIQUE,
        TRAIT,
        TRAIT_UNLOCK
    }

    public boolean isEmpty() {
        return this.equals(NONE);
    }

    /**
     * deserialize(serialize()) must give an equal record, because sync packets are deduplicated
     * by equals.
     */
    public CompoundTag serialize() {
        CompoundTag tag = new CompoundTag();
        if (isEmpty()) {
            return tag;
        }
        tag.m_128359_("Type", type.name());
        tag.m_128359_("RewardId", rewardId);
        tag.m_128405_("Amount", amount);
        tag.m_128405_("MissionId", missionId);
        return tag;
    }

    /**
     * An empty tag or an unknown type name reads back as NONE.
     */
    public static PendingReward deserialize(CompoundTag tag) {
        if (tag == null || !tag.m_128441_("Type")) {
            return NONE;
        }
        try {
            return new PendingReward(Type.valueOf(tag.m_128461_("Type")), tag.m_128461_("RewardId"),
                    tag.m_128451_("Amount"), tag.m_128451_("MissionId"));
        } catch (IllegalArgumentException exception) {
            return NONE;
        }
    }
}
