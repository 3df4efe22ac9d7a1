/*
 * Defines the mod's tunable progression numbers as one Forge config specification and exposes a
 * typed handle for each. A single static builder is filled in one static block. Each push opens a
 * named section, and each helper or direct defineInRange call adds a key with its default and
 * allowed bounds. Each pop closes the section, and the final build freezes everything into SPEC.
 * The public handles only describe storage: values read through them come from whatever config
 * Forge loads against SPEC. All of this happens during class initialization, so the first access
 * to any field builds every key.
 */
package com.example.xianxia_cultivation.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ProgressionConfig {
    /**
     * Shared by the static block and all three helpers. It must stay declared above the static
     * block, because static initializers run in textual order; moved below, it would still be null
     * when the first push runs, and class loading would fail.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * A handle's key is decided by which push/pop pair surrounds its definition in the static
     * block, not by where the field is declared. For example, HIGH_ALTITUDE_QI_MULTIPLIER sits in
     * its own declaration group here but is stored under the qi section as
     * highAltitudeMountainMultiplier.
     */
    public static final ForgeConfigSpec.IntValue QI_CONDENSATION_LEVEL_1_QI;
    public static final ForgeConfigSpec.IntValue QI_CONDENSATION_LEVEL_14_QI;
    public static final ForgeConfigSpec.IntValue QI_CONDENSATION_BREAKTHROUGH_QI;
    public static final ForgeConfigSpec.IntValue FOUNDATION_LEVEL_1_QI;
    public static final ForgeConfigSpec.IntValue FOUNDATION_QI_PER_STAGE;
    public static final ForgeConfigSpec.IntValue CORE_FORMATION_LEVEL_1_QI;
    public static final ForgeConfigSpec.IntValue CORE_FORMATION_QI_PER_STAGE;
    public static final ForgeConfigSpec.IntValue NASCENT_SOUL_LEVEL_1_QI;
    public static final ForgeConfigSpec.IntValue NASCENT_SOUL_QI_PER_STAGE;
    public static final ForgeConfigSpec.IntValue SOUL_FORMATION_LEVEL_1_QI;
    public static final ForgeConfigSpec.IntValue SOUL_FORMATION_QI_PER_STAGE;

    public static final ForgeConfigSpec.DoubleValue QI_CONDENSATION_REGEN;
    public static final ForgeConfigSpec.DoubleValue FOUNDATION_REGEN;
    public static final ForgeConfigSpec.DoubleValue CORE_FORMATION_REGEN;
    public static final ForgeConfigSpec.DoubleValue NASCENT_SOUL_REGEN;
    public static final ForgeConfigSpec.DoubleValue SOUL_FORMATION_REGEN;
    public static final ForgeConfigSpec.IntValue QI_GATHER_INTERVAL;
    public static final ForgeConfigSpec.IntValue QI_PER_GATHER;
    public static final ForgeConfigSpec.DoubleValue LEVEL_1_TO_15_TOTAL_QI_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue REALM_QI_MULTIPLIER_BONUS;

    public static final ForgeConfigSpec.DoubleValue QI_CONDENSATION_STAGE_DAO_REQUIRED;
    public static final ForgeConfigSpec.DoubleValue QI_CONDENSATION_STAGE_DAO_COST;
    public static final ForgeConfigSpec.DoubleValue HIGHER_STAGE_DAO_REQUIRED;
    public static final ForgeConfigSpec.DoubleValue HIGHER_STAGE_DAO_COST;
    public static final ForgeConfigSpec.DoubleValue STAGE_FAILURE_DAO_COST;
    public static final ForgeConfigSpec.DoubleValue REALM_DAO_REQUIRED;
    public static final ForgeConfigSpec.DoubleValue REALM_FAILURE_DAO_COST;
    public static final ForgeConfigSpec.DoubleValue REALM_FAILURE_QI_RETAINED;
    public static final ForgeConfigSpec.DoubleValue BREAKTHROUGH_SUCCESS_DAO_RESET;
    public static final ForgeConfigSpec.IntValue QI_DEVIATION_DURATION;

    public static final ForgeConfigSpec.DoubleValue QI_CONDENSATION_STAGE_SUCCESS;
    public static final ForgeConfigSpec.DoubleValue FOUNDATION_STAGE_SUCCESS;
    public static final ForgeConfigSpec.DoubleValue CORE_STAGE_SUCCESS;
    public static final ForgeConfigSpec.DoubleValue NASCENT_STAGE_SUCCESS;
    public static final ForgeConfigSpec.DoubleValue SOUL_STAGE_SUCCESS;
    public static final ForgeConfigSpec.DoubleValue MIN_STAGE_SUCCESS;
    /**
     * Declared among the stage success chances but defined in the advancement section as
     * criticalDoubleStageChance, with explicit 0 to 1 bounds that match the chance helper.
     */
    public static final ForgeConfigSpec.DoubleValue CRITICAL_STAGE_ADVANCE_CHANCE;
    public static final ForgeConfigSpec.IntValue STAGE_BREAKTHROUGH_TICKS;
    public static final ForgeConfigSpec.IntValue MOVEMENT_LOCK_TICKS;
    public static final ForgeConfigSpec.DoubleValue ADVANCEMENT_HEAL_RATIO;

    public static final ForgeConfigSpec.DoubleValue FOUNDATION_BREAKTHROUGH_SUCCESS;
    public static final ForgeConfigSpec.DoubleValue CORE_BREAKTHROUGH_SUCCESS;
    public static final ForgeConfigSpec.DoubleValue NASCENT_BREAKTHROUGH_SUCCESS;
    public static final ForgeConfigSpec.DoubleValue SOUL_BREAKTHROUGH_SUCCESS;
    public static final ForgeConfigSpec.DoubleValue MIN_BREAKTHROUGH_SUCCESS;
    public static final ForgeConfigSpec.DoubleValue MAX_BREAKTHROUGH_SUCCESS;

    public static final ForgeConfigSpec.DoubleValue HIGH_ALTITUDE_QI_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue FLIGHT_QI_COST_PER_TICK;

    public static final ForgeConfigSpec.DoubleValue HOSTILE_DAO_MIN;
    public static final ForgeConfigSpec.DoubleValue HOSTILE_DAO_MAX;
    public static final ForgeConfigSpec.DoubleValue HEAVY_MOB_DAO;
    public static final ForgeConfigSpec.DoubleValue BOSS_DAO;
    public static final ForgeConfigSpec.DoubleValue WEAKER_CULTIVATOR_DAO_MIN;
    public static final ForgeConfigSpec.DoubleValue WEAKER_CULTIVATOR_DAO_MAX;
    public static final ForgeConfigSpec.DoubleValue EQUAL_CULTIVATOR_DAO_MIN;
    public static final ForgeConfigSpec.DoubleValue EQUAL_CULTIVATOR_DAO_MAX;
    public static final ForgeConfigSpec.DoubleValue RARE_ORE_DAO_MAX;

    public static final ForgeConfigSpec.IntValue TRIBULATION_DURATION;
    public static final ForgeConfigSpec.IntValue TRIBULATION_RADIUS;
    public static final ForgeConfigSpec.IntValue TRIBULATION_DESTRUCTION_RADIUS;
    public static final ForgeConfigSpec.DoubleValue TRIBULATION_MIN_HEALTH_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue TRIBULATION_MAX_HEALTH_DAMAGE;
    public static final ForgeConfigSpec.IntValue CORE_TRIBULATION_STRIKES;
    public static final ForgeConfigSpec.IntValue NASCENT_TRIBULATION_STRIKES;
    public static final ForgeConfigSpec.IntValue SOUL_TRIBULATION_STRIKES;

    public static final ForgeConfigSpec.IntValue QI_FIST_MAX_MASTERY;
    public static final ForgeConfigSpec.IntValue QI_FIST_BASE_MASTERY_POINTS;
    public static final ForgeConfigSpec.DoubleValue QI_FIST_MASTERY_REQUIREMENT_GROWTH;
    public static final ForgeConfigSpec.DoubleValue QI_FIST_DAMAGE_PER_MASTERY;
    public static final ForgeConfigSpec.IntValue QI_FIST_VANILLA_KILL_POINTS;
    public static final ForgeConfigSpec.IntValue QI_FIST_CULTIVATOR_KILL_POINTS;
    public static final ForgeConfigSpec.DoubleValue QI_FIST_SCROLL_DROP_CHANCE;
    public static final ForgeConfigSpec.IntValue QI_FIST_BASE_QI_COST;

    public static final ForgeConfigSpec.IntValue DRAGON_FORM_MAX_MASTERY;
    public static final ForgeConfigSpec.IntValue DRAGON_FORM_BASE_MASTERY_POINTS;
    public static final ForgeConfigSpec.DoubleValue DRAGON_FORM_MASTERY_REQUIREMENT_GROWTH;
    public static final ForgeConfigSpec.DoubleValue DRAGON_FORM_DAMAGE_DEFENSE_PER_MASTERY;
    public static final ForgeConfigSpec.IntValue DRAGON_FORM_PASSIVE_MASTERY_POINTS;
    public static final ForgeConfigSpec.IntValue DRAGON_FORM_VANILLA_KILL_POINTS;
    public static final ForgeConfigSpec.IntValue DRAGON_FORM_CULTIVATOR_KILL_POINTS;

    public static final ForgeConfigSpec.IntValue CONSTITUTION_MAX_MASTERY;
    public static final ForgeConfigSpec.IntValue CONSTITUTION_BASE_MASTERY_POINTS;
    public static final ForgeConfigSpec.DoubleValue CONSTITUTION_MASTERY_REQUIREMENT_GROWTH;
    public static final ForgeConfigSpec.DoubleValue CONSTITUTION_ATTRIBUTE_BONUS_PER_MASTERY;
    public static final ForgeConfigSpec.IntValue CONSTITUTION_PASSIVE_MASTERY_POINTS;
    public static final ForgeConfigSpec.IntValue CONSTITUTION_VANILLA_KILL_POINTS;
    public static final ForgeConfigSpec.IntValue CONSTITUTION_CULTIVATOR_KILL_POINTS;
    public static final ForgeConfigSpec.DoubleValue CONSTITUTION_TOGGLE_QI_COST;
    public static final ForgeConfigSpec.DoubleValue CONSTITUTION_QI_DRAIN_PER_SECOND;

    /**
     * Built last in the static block, so it contains every key defined before it; a define call
     * placed after the build line would not be part of it.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        // A section name joined with a key forms the key's path, so these become
        // requiredQi.qiCondensationLevel1 and so on. Each push needs its matching pop before the
        // next section opens, or the following keys would nest inside this one.
        BUILDER.push("requiredQi");
        // Default 300 within the integer helper's bounds of 0 to 100,000,000; a loaded value of -5
        // or 200,000,000 would fail the spec's range check.
        QI_CONDENSATION_LEVEL_1_QI = integer("qiCondensationLevel1", 300);
        QI_CONDENSATION_LEVEL_14_QI = integer("qiCondensationLevel14", 2300);
        QI_CONDENSATION_BREAKTHROUGH_QI = integer("qiCondensationBarrier", 5000);
        FOUNDATION_LEVEL_1_QI = integer("foundationLevel1", 7000);
        FOUNDATION_QI_PER_STAGE = integer("foundationPerStage", 2000);
        CORE_FORMATION_LEVEL_1_QI = integer("coreFormationLevel1", 14000);
        CORE_FORMATION_QI_PER_STAGE = integer("coreFormationPerStage", 3000);
        NASCENT_SOUL_LEVEL_1_QI = integer("nascentSoulLevel1", 24000);
        NASCENT_SOUL_QI_PER_STAGE = integer("nascentSoulPerStage", 6000);
        SOUL_FORMATION_LEVEL_1_QI = integer("soulFormationLevel1", 44000);
        SOUL_FORMATION_QI_PER_STAGE = integer("soulFormationPerStage", 10000);
        BUILDER.pop();

        BUILDER.push("qi");
        // Regen rates go through the decimal helper, so fractional defaults such as 1.5 are
        // allowed and any value from 0 to 100,000,000 passes.
        QI_CONDENSATION_REGEN = decimal("qiCondensationRegenPerSecond", 1.0d);
        FOUNDATION_REGEN = decimal("foundationRegenPerSecond", 1.5d);
        CORE_FORMATION_REGEN = decimal("coreFormationRegenPerSecond", 2.5d);
        NASCENT_SOUL_REGEN = decimal("nascentSoulRegenPerSecond", 4.0d);
        SOUL_FORMATION_REGEN = decimal("soulFormationRegenPerSecond", 6.0d);
        QI_GATHER_INTERVAL = integer("gatherIntervalTicks", 10);
        QI_PER_GATHER = integer("baseQiPerGather", 1);
        // Although named as multipliers, these two keys use the decimal helper and are not limited
        // to 1; the defaults 2.0 and 1.0 are both inside its range.
        LEVEL_1_TO_15_TOTAL_QI_MULTIPLIER = decimal("level1To15TotalMultiplierBonus", 2.0d);
        REALM_QI_MULTIPLIER_BONUS = decimal("realmBreakthroughMultiplierBonus", 1.0d);
        HIGH_ALTITUDE_QI_MULTIPLIER = decimal("highAltitudeMountainMultiplier", 2.5d);
        FLIGHT_QI_COST_PER_TICK = decimal("flightQiCostPerTick", 0.5d);
        BUILDER.pop();

        BUILDER.push("advancement");
        QI_CONDENSATION_STAGE_DAO_REQUIRED = decimal("qiCondensationStageDaoRequired", 15.0d);
        QI_CONDENSATION_STAGE_DAO_COST = decimal("qiCondensationStageDaoCost", 15.0d);
        HIGHER_STAGE_DAO_REQUIRED = decimal("higherRealmStageDaoRequired", 50.0d);
        HIGHER_STAGE_DAO_COST = decimal("higherRealmStageDaoCost", 35.0d);
        STAGE_FAILURE_DAO_COST = decimal("stageFailureDaoCost", 5.0d);
        REALM_DAO_REQUIRED = decimal("realmBreakthroughDaoRequired", 100.0d);
        REALM_FAILURE_DAO_COST = decimal("realmFailureDaoCost", 15.0d);
        // Bounded 0 to 1 like the chance helper but written out directly; with default 0.5, a
        // value of 1.0 is the upper limit and 1.2 is rejected.
        REALM_FAILURE_QI_RETAINED = BUILDER.defineInRange("realmFailureQiRetainedRatio", 0.5d, 0.0d, 1.0d);
        // Allowed range is 0 to 100, much narrower than the decimal helper's ceiling of
        // 100,000,000; the default is 1.0.
        BREAKTHROUGH_SUCCESS_DAO_RESET = BUILDER.defineInRange("breakthroughSuccessDaoReset", 1.0d, 0.0d, 100.0d);
        // Measured in ticks; at Minecraft's standard 20 ticks per second, the default 2400 is 120
        // seconds.
        QI_DEVIATION_DURATION = integer("qiDeviationDurationTicks", 2400);
        CRITICAL_STAGE_ADVANCE_CHANCE = BUILDER.defineInRange("criticalDoubleStageChance", 0.04d, 0.0d, 1.0d);
        // At 20 ticks per second, the default 60 ticks is three seconds, and the 20-tick movement
        // lock below is one second.
        STAGE_BREAKTHROUGH_TICKS = integer("channelTicks", 60);
        MOVEMENT_LOCK_TICKS = integer("movementLockEffectTicks", 20);
        // The upper bound is 100 rather than 1, so this ratio may be set above 1.0; the default
        // 0.75 fits either range.
        ADVANCEMENT_HEAL_RATIO = BUILDER.defineInRange("maxHealthHealRatio", 0.75d, 0.0d, 100.0d);
        // The chance helper limits each of these to 0 to 1. The defaults step down from 0.95 to
        // 0.75 across the five stage keys, and minimumFutureStageSuccess sits at 0.70, below all
        // of them.
        QI_CONDENSATION_STAGE_SUCCESS = chance("qiCondensationStageSuccess", 0.95d);
        FOUNDATION_STAGE_SUCCESS = chance("foundationStageSuccess", 0.90d);
        CORE_STAGE_SUCCESS = chance("coreFormationStageSuccess", 0.85d);
        NASCENT_STAGE_SUCCESS = chance("nascentSoulStageSuccess", 0.80d);
        SOUL_STAGE_SUCCESS = chance("soulFormationStageSuccess", 0.75d);
        MIN_STAGE_SUCCESS = chance("minimumFutureStageSuccess", 0.70d);
        FOUNDATION_BREAKTHROUGH_SUCCESS = chance("foundationBreakthroughSuccess", 0.90d);
        CORE_BREAKTHROUGH_SUCCESS = chance("coreFormationBreakthroughSuccess", 0.70d);
        NASCENT_BREAKTHROUGH_SUCCESS = chance("nascentSoulBreakthroughSuccess", 0.50d);
        SOUL_BREAKTHROUGH_SUCCESS = chance("soulFormationBreakthroughSuccess", 0.30d);
        // Minimum 0.05 and maximum 0.98 are two independent keys, each checked only against 0 to
        // 1; this class does not tie one to the other.
        MIN_BREAKTHROUGH_SUCCESS = chance("minimumBreakthroughSuccess", 0.05d);
        MAX_BREAKTHROUGH_SUCCESS = chance("maximumBreakthroughSuccess", 0.98d);
        BUILDER.pop();

        BUILDER.push("daoGains");
        // Each half of these minimum/maximum pairs is its own decimal key, accepting 0 to
        // 100,000,000 on its own; the defaults keep each minimum at or below its maximum, for
        // example 1.0 and 3.0.
        HOSTILE_DAO_MIN = decimal("standardHostileMinimum", 1.0d);
        HOSTILE_DAO_MAX = decimal("standardHostileMaximum", 3.0d);
        HEAVY_MOB_DAO = decimal("heavyMob", 5.0d);
        BOSS_DAO = decimal("boss", 10.0d);
        WEAKER_CULTIVATOR_DAO_MIN = decimal("weakerCultivatorMinimum", 5.0d);
        WEAKER_CULTIVATOR_DAO_MAX = decimal("weakerCultivatorMaximum", 10.0d);
        EQUAL_CULTIVATOR_DAO_MIN = decimal("equalOrHigherCultivatorMinimum", 12.0d);
        EQUAL_CULTIVATOR_DAO_MAX = decimal("equalOrHigherCultivatorMaximum", 15.0d);
        RARE_ORE_DAO_MAX = decimal("rareOreMaximum", 2.0d);
        BUILDER.pop();

        BUILDER.push("tribulation");
        // At 20 ticks per second, the default 600 ticks is 30 seconds.
        TRIBULATION_DURATION = integer("durationTicks", 600);
        TRIBULATION_RADIUS = integer("targetRadius", 40);
        TRIBULATION_DESTRUCTION_RADIUS = integer("destructionRadius", 1);
        // Both health damage bounds allow 0 to 100, with defaults 0.20 and 0.30, and are
        // range-checked separately.
        TRIBULATION_MIN_HEALTH_DAMAGE = BUILDER.defineInRange("minimumMaxHealthDamage", 0.20d, 0.0d, 100.0d);
        TRIBULATION_MAX_HEALTH_DAMAGE = BUILDER.defineInRange("maximumMaxHealthDamage", 0.30d, 0.0d, 100.0d);
        CORE_TRIBULATION_STRIKES = integer("coreFormationStrikes", 5);
        NASCENT_TRIBULATION_STRIKES = integer("nascentSoulStrikes", 7);
        SOUL_TRIBULATION_STRIKES = integer("soulFormationStrikes", 9);
        BUILDER.pop();

        BUILDER.push("qiFist");
        // The same key names (maximumMastery, baseMasteryPointsRequired, and the rest) repeat
        // across this and the next two sections without clashing, because each sits under a
        // different pushed section; a duplicate key inside one section would collide. The maximum
        // mastery floor of 1 means it can never be configured to zero.
        QI_FIST_MAX_MASTERY = BUILDER.defineInRange("maximumMastery", 10, 1, 100);
        QI_FIST_BASE_MASTERY_POINTS = integer("baseMasteryPointsRequired", 100);
        // Growth is bounded 1 to 10, so it cannot fall below 1.0; the default here is 2.0, while
        // the dragon and body sections default to 3.0 and 4.0.
        QI_FIST_MASTERY_REQUIREMENT_GROWTH = BUILDER.defineInRange("masteryRequirementGrowth", 2.0d, 1.0d, 10.0d);
        QI_FIST_DAMAGE_PER_MASTERY = BUILDER.defineInRange("damageBonusPerMastery", 0.05d, 0.0d, 10.0d);
        QI_FIST_VANILLA_KILL_POINTS = integer("vanillaMobKillPoints", 1);
        QI_FIST_CULTIVATOR_KILL_POINTS = integer("cultivatorMobKillPoints", 10);
        QI_FIST_SCROLL_DROP_CHANCE = chance("scrollDropChance", 0.15d);
        // Defined through the integer helper, so only whole amounts per second can be configured;
        // the default is 2.
        QI_FIST_BASE_QI_COST = integer("baseQiCostPerSecond", 2);
        BUILDER.pop();

        BUILDER.push("partialDragonTransformationMastery");
        DRAGON_FORM_MAX_MASTERY = BUILDER.defineInRange("maximumMastery", 5, 1, 100);
        DRAGON_FORM_BASE_MASTERY_POINTS = integer("baseMasteryPointsRequired", 120);
        // With default 3.0 and bounds 1 to 10, this growth key is checked independently of the
        // same-named key in the qiFist section.
        DRAGON_FORM_MASTERY_REQUIREMENT_GROWTH = BUILDER.defineInRange("masteryRequirementGrowth", 3.0d, 1.0d, 10.0d);
        DRAGON_FORM_DAMAGE_DEFENSE_PER_MASTERY = BUILDER.defineInRange("damageAndDefenseBonusPerMastery", 0.03d, 0.0d, 10.0d);
        DRAGON_FORM_PASSIVE_MASTERY_POINTS = integer("passivePointsPerSecond", 1);
        DRAGON_FORM_VANILLA_KILL_POINTS = integer("vanillaMobKillPoints", 1);
        DRAGON_FORM_CULTIVATOR_KILL_POINTS = integer("cultivatorMobKillPoints", 10);
        BUILDER.pop();

        BUILDER.push("naturalSpiritualBodyMastery");
        CONSTITUTION_MAX_MASTERY = BUILDER.defineInRange("maximumMastery", 3, 1, 100);
        CONSTITUTION_BASE_MASTERY_POINTS = integer("baseMasteryPointsRequired", 200);
        CONSTITUTION_MASTERY_REQUIREMENT_GROWTH = BUILDER.defineInRange("masteryRequirementGrowth", 4.0d, 1.0d, 10.0d);
        CONSTITUTION_ATTRIBUTE_BONUS_PER_MASTERY = BUILDER.defineInRange("attributeBonusPerMastery", 0.02d, 0.0d, 10.0d);
        CONSTITUTION_PASSIVE_MASTERY_POINTS = integer("passivePointsPerSecond", 1);
        CONSTITUTION_VANILLA_KILL_POINTS = integer("vanillaMobKillPoints", 1);
        CONSTITUTION_CULTIVATOR_KILL_POINTS = integer("cultivatorMobKillPoints", 10);
        // The toggle cost and the drain are both limited to 0 to 1, with defaults 0.10 and 0.005.
        CONSTITUTION_TOGGLE_QI_COST = BUILDER.defineInRange("maximumQiCostOnActivationAndDeactivation", 0.10d, 0.0d, 1.0d);
        CONSTITUTION_QI_DRAIN_PER_SECOND = BUILDER.defineInRange("maximumQiDrainPerSecond", 0.005d, 0.0d, 1.0d);
        BUILDER.pop();

        // Runs after every section has been popped, so each key keeps the section depth its push
        // gave it.
        SPEC = BUILDER.build();
    }

    /**
     * Private and empty, so the class cannot be instantiated; everything is reached through static
     * members.
     */
    private ProgressionConfig() {
    }

    /**
     * Shared range for whole-number keys: 0 to 100,000,000 inclusive, so negative values are
     * rejected. For example, qiDeviationDurationTicks accepts its default 2400, and any value up
     * to the ceiling.
     */
    private static ForgeConfigSpec.IntValue integer(String name, int defaultValue) {
        return BUILDER.defineInRange(name, defaultValue, 0, 100_000_000);
    }

    private static ForgeConfigSpec.DoubleValue decimal(String name, double defaultValue) {
        // The ceiling literal groups its digits unusually but equals 100,000,000.0, the same
        // ceiling as the integer helper.
        return BUILDER.defineInRange(name, defaultValue, 0.0d, 1_00_000_000.0d);
    }

    private static ForgeConfigSpec.DoubleValue chance(String name, double defaultValue) {
        // Used for probabilities; both 0.0 and 1.0 are accepted, so a chance can be configured to
        // never or always succeed.
        return BUILDER.defineInRange(name, defaultValue, 0.0d, 1.0d);
    }
}
