package com.example.xianxia_cultivation.mission;

import com.example.xianxia_cultivation.capability.CultivationTrait;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Maps trait reward ids (including aliases) to traits. Filled only by MissionRegistry's static
 * block, so lookups see entries once MissionRegistry is initialised.
 */
public final class TraitRewardRegistry {
    private static final Map<String, CultivationTrait> TRAITS = new HashMap<>();

    private TraitRewardRegistry() {
    }

    public static void register(String rewardId, CultivationTrait trait) {
        TRAITS.put(rewardId, trait);
    }

    public static Optional<CultivationTrait> resolve(String rewardId) {
        return rewardId == null ? Optional.empty() : Optional.ofNullable(TRAITS.get(rewardId));
    }
}
