/*
 * Defines the fixed catalogue of missions: eighteen main missions with ids 1 to 18 and thirteen
 * secondary missions with ids 101 to 113. Small factory helpers build each entry and expand a
 * short key into title and description text keys. Derived lists split the catalogue by type, and
 * lookups find a mission by id or by position in the main sequence. A static block registers trait
 * names with TraitRewardRegistry when the class is initialized. Every mission starts LOCKED; the
 * helpers differ in start mode, NPC lock and manual start type.
 */
package com.example.xianxia_cultivation.mission;

import com.example.xianxia_cultivation.capability.CultivationTrait;

import java.util.List;
import java.util.Optional;

public final class MissionRegistry {

    /**
     * These ids match the refining_fist, realm_suppression_training and constitution_awakening
     * entries below; MissionPresentation uses the awakening id to pick phase-based objectives and
     * trial actions.
     */
    public static final int QI_FIST_COMPREHENSION_MISSION_ID = 111;
    public static final int REALM_SUPPRESSION_TRAINING_MISSION_ID = 112;
    public static final int CONSTITUTION_AWAKENING_MISSION_ID = 113;

    /**
     * List order is the main quest order, and each reward's last argument repeats its owning
     * mission's id, e.g. mission 6 gives one pure condensation pill and two basic spirit stones,
     * both tagged 6. Main entries give no sect contribution, while secondary ones give between 25
     * and 150, except 112 and 113, which give 0.
     */
    public static final List<Mission> MISSIONS = List.of(
            main(1, "main_01_beyond_mortality", 3, reward(PendingReward.Type.ITEM, "minecraft:cooked_beef", 8, 1)),
            main(2, "main_02_refining_flame", 1, rewards(
                    reward(PendingReward.Type.ITEM, "xianxia_cultivation:spirit_herb_tier_1", 2, 2),
                    reward(PendingReward.Type.ITEM, "xianxia_cultivation:spirit_herb_tier_2", 2, 2),
                    reward(PendingReward.Type.ITEM, "xianxia_cultivation:spirit_herb_tier_3", 2, 2)), 0),
            main(3, "main_03_opening_meridians", 2, reward(PendingReward.Type.ITEM, "xianxia_cultivation:pure_condensation_pill", 1, 3)),
            main(4, "main_04_breathing_with_world", 3, reward(PendingReward.Type.ITEM, "xianxia_cultivation:spiritual_echo_pill", 1, 4)),
            scriptedMain(5, "main_05_not_alone", 1, reward(PendingReward.Type.ITEM, "xianxia_cultivation:basic_spirit_stone", 6, 5)),
            main(6, "main_06_qi_beyond_meridians", 4, rewards(
                    reward(PendingReward.Type.ITEM, "xianxia_cultivation:pure_condensation_pill", 1, 6),
                    reward(PendingReward.Type.ITEM, "xianxia_cultivation:basic_spirit_stone", 2, 6)), 0),
            main(7, "main_07_five_steps", 1, reward(PendingReward.Type.ITEM, "xianxia_cultivation:spiritual_echo_pill", 1, 7)),
            main(8, "main_08_unknown_elder", 1, rewards(
                    reward(PendingReward.Type.ITEM, "xianxia_cultivation:spirit_herb_tier_2", 2, 8),
                    reward(PendingReward.Type.ITEM, "xianxia_cultivation:crimson_vital_root", 2, 8)), 0),
            main(9, "main_09_where_mortals_cannot_walk", 3, rewards(
                    reward(PendingReward.Type.ITEM, "xianxia_cultivation:spiritual_echo_pill", 1, 9),
                    reward(PendingReward.Type.ITEM, "xianxia_cultivation:ethereal_wind_orchid", 2, 9)), 0),
            main(10, "main_10_unbreakable_foundation", 5, reward(PendingReward.Type.ITEM, "xianxia_cultivation:spiritual_echo_pill", 1, 10)),
            scriptedMain(11, "main_11_difference_between_us", 1, reward(PendingReward.Type.ITEM, "xianxia_cultivation:boiling_blood_pill", 1, 11)),
            main(12, "main_12_orthodox_and_demonic", 3, reward(PendingReward.Type.ITEM, "xianxia_cultivation:spiritual_echo_pill", 1, 12)),
            main(13, "main_13_condense_uncondensable", 3, reward(PendingReward.Type.ITEM, "xianxia_cultivation:pure_condensation_pill", 2, 13)),
            scriptedMain(14, "main_14_weight_of_core", 3, rewards(
                    reward(PendingReward.Type.ITEM, "xianxia_cultivation:pure_condensation_pill", 1, 14),
                    reward(PendingReward.Type.ITEM, "xianxia_cultivation:boiling_blood_pill", 1, 14),
                    reward(PendingReward.Type.ITEM, "xianxia_cultivation:basic_spirit_stone", 4, 14)), 0),
            main(15, "main_15_something_is_being_born", 3, reward(PendingReward.Type.ITEM, "xianxia_cultivation:spiritual_echo_pill", 2, 15)),
            main(16, "main_16_sky_no_longer_above", 2, reward(PendingReward.Type.ITEM, "xianxia_cultivation:pure_condensation_pill", 2, 16)),
            scriptedMain(17, "main_17_reached_heavens", 1, rewards(
                    reward(PendingReward.Type.ITEM, "xianxia_cultivation:pure_condensation_pill", 1, 17),
                    reward(PendingReward.Type.ITEM, "xianxia_cultivation:boiling_blood_pill", 1, 17),
                    reward(PendingReward.Type.ITEM, "xianxia_cultivation:spiritual_echo_pill", 1, 17)), 0),
            scriptedMain(18, "main_18_heavens_respond", 5, reward(PendingReward.Type.ITEM, "xianxia_cultivation:spiritual_echo_pill", 2, 18)),
            secondary(101, "basic_survival", 32, reward(PendingReward.Type.ITEM, "minecraft:iron_ingot", 10, 101), 25),
            secondary(102, "essence_hunter", 5, reward(PendingReward.Type.QI, "qi", 1000, 102), 50),
            secondary(103, "master_blacksmith", 24, reward(PendingReward.Type.DEFENSE, "defense", 1, 103), 40),
            secondary(104, "taming_nature", 20, reward(PendingReward.Type.ITEM, "minecraft:golden_apple", 5, 104), 35),
            secondary(105, "explorer", 1, reward(PendingReward.Type.QI, "qi", 1500, 105), 50),
            secondary(106, "guardian", 10, reward(PendingReward.Type.HEALTH, "max_health", 20, 106), 70),
            secondary(107, "alchemist", 10, reward(PendingReward.Type.DEFENSE, "defense", 2, 107), 70),
            secondary(108, "raw_power", 1, reward(PendingReward.Type.QI, "qi", 800, 108), 55),
            secondary(109, "ruthless_duelist", 10, reward(PendingReward.Type.QI, "qi", 3000, 109), 100),
            secondary(110, "traveler", 2, reward(PendingReward.Type.ITEM, "minecraft:enchanted_golden_apple", 1, 110), 125),
            secondary(111, "refining_fist", 3, reward(PendingReward.Type.TECHNIQUE, "qi_fist", 1, 111), 150),
            npcSecondary(112, "realm_suppression_training", 2, reward(PendingReward.Type.TECHNIQUE, "realm_suppression", 1, 112)),
            secondary(113, "constitution_awakening", 4, PendingReward.NONE, 0)
    );

    /**
     * Must be declared after MISSIONS: static fields initialize in textual order, and streaming a
     * not-yet-set MISSIONS would throw NullPointerException. The filter keeps list order, so index
     * i holds main mission id i+1.
     */
    public static final List<Mission> MAIN_QUESTS = MISSIONS.stream()
            .filter(mission -> mission.type() == MissionType.MAIN)
            .toList();

    /**
     * Holds ids 101 to 113 in order, including the NPC-started mission 112.
     */
    public static final List<Mission> SECONDARY_QUESTS = MISSIONS.stream()
            .filter(mission -> mission.type() == MissionType.SECONDARY)
            .toList();

    static {
        // Runs once on class initialization; two names map to each of CELESTIAL_PRIDE and
        // RUTHLESS_HEART, and one maps to CHILD_OF_HEAVEN.
        TraitRewardRegistry.register("celestial_pride", CultivationTrait.CELESTIAL_PRIDE);
        TraitRewardRegistry.register("heavenly_pride", CultivationTrait.CELESTIAL_PRIDE);
        TraitRewardRegistry.register("ruthless_heart", CultivationTrait.RUTHLESS_HEART);
        TraitRewardRegistry.register("relentless_heart", CultivationTrait.RUTHLESS_HEART);
        TraitRewardRegistry.register("son_of_the_heavens", CultivationTrait.CHILD_OF_HEAVEN);
    }

    private MissionRegistry() {
    }

    public static Optional<Mission> byId(int id) {
        // Linear scan returning the first match; ids in MISSIONS are unique, so e.g. byId(105)
        // gives explorer and byId(19) gives empty.
        return MISSIONS.stream().filter(mission -> mission.id() == id).findFirst();
    }

    /** 0-based index into MAIN_QUESTS; index 0 is Beyond Mortality, id 1. */
    public static Optional<Mission> mainAtIndex(int index) {
        // E.g. with eighteen main missions, index 17 gives id 18, while index 18 or -1 gives
        // empty.
        if (index < 0 || index >= MAIN_QUESTS.size()) return Optional.empty();
        return Optional.of(MAIN_QUESTS.get(index));
    }

    /**
     * Inverse of mainAtIndex: mainQuestIndex(5) returns 4, and a secondary or unknown id returns
     * -1.
     */
    public static int mainQuestIndex(int missionId) {
        for (int i = 0; i < MAIN_QUESTS.size(); i++) {
            if (MAIN_QUESTS.get(i).id() == missionId) return i;
        }
        return -1;
    }

    /**
     * Multi-reward main mission with an explicit contribution; every call in MISSIONS passes 0.
     */
    private static Mission main(int id, String key, int target, List<PendingReward> rewards, int contribution) {
        return mission(id, key, MissionType.MAIN, target, rewards, contribution);
    }

    /**
     * Wraps the one reward in a list; contribution is fixed at 0.
     */
    private static Mission main(int id, String key, int target, PendingReward reward) {
        return mission(id, key, MissionType.MAIN, target, List.of(reward), 0);
    }

    /**
     * Same as main, but the mission gets the SCRIPTED_ENCOUNTER manual start type, which
     * MissionPresentation turns into encounter actions while the mission is ACTIVE; used for ids
     * 5, 11, 14, 17 and 18.
     */
    private static Mission scriptedMain(int id, String key, int target, PendingReward reward) {
        return scriptedMission(id, key, target, List.of(reward), 0);
    }

    private static Mission scriptedMain(int id, String key, int target, List<PendingReward> rewards, int contribution) {
        return scriptedMission(id, key, target, rewards, contribution);
    }

    /**
     * Secondary missions start automatically and are not NPC-locked; the contribution is stored as
     * the mission's sect contribution reward.
     */
    private static Mission secondary(int id, String key, int target, PendingReward reward, int contribution) {
        return mission(id, key, MissionType.SECONDARY, target, List.of(reward), contribution);
    }

    /**
     * Only this helper sets StartMode.NPC and an initial NPC lock of true, with zero contribution;
     * it uses the single-reward Mission constructor, so a null reward would throw.
     */
    private static Mission npcSecondary(int id, String key, int target, PendingReward reward) {
        return new Mission(id, "mission.xianxia_cultivation." + key + ".title", MissionType.SECONDARY,
                "mission.xianxia_cultivation." + key + ".description", MissionStatus.LOCKED,
                Mission.StartMode.NPC, target, reward, 0, true);
    }

    /**
     * Key expansion example: "explorer" gives "mission.xianxia_cultivation.explorer.title" and
     * "mission.xianxia_cultivation.explorer.description".
     */
    private static Mission mission(int id, String key, MissionType type, int target, List<PendingReward> rewards, int contribution) {
        return new Mission(id, "mission.xianxia_cultivation." + key + ".title", type,
                "mission.xianxia_cultivation." + key + ".description", MissionStatus.LOCKED,
                Mission.StartMode.AUTOMATIC, target, rewards, contribution, false);
    }

    /**
     * Always builds a MAIN mission, so in this registry scripted encounters exist only on main
     * missions.
     */
    private static Mission scriptedMission(int id, String key, int target, List<PendingReward> rewards, int contribution) {
        return new Mission(id, "mission.xianxia_cultivation." + key + ".title", MissionType.MAIN,
                "mission.xianxia_cultivation." + key + ".description", MissionStatus.LOCKED,
                Mission.StartMode.AUTOMATIC, Mission.ManualStartType.SCRIPTED_ENCOUNTER,
                target, rewards, contribution, false);
    }

    /**
     * Returns an unmodifiable list; List.of rejects null entries.
     */
    private static List<PendingReward> rewards(PendingReward... rewards) {
        return List.of(rewards);
    }

    /**
     * missionId ties the reward back to its mission; callers in MISSIONS pass the same id as the
     * mission they build.
     */
    private static PendingReward reward(PendingReward.Type type, String rewardId, int amount, int missionId) {
        return new PendingReward(type, rewardId, amount, missionId);
    }
}
