/*
 * Defines the Forge config spec for cultivator mob spawning and balance: fallback natural
 * spawning, group sizes, biome and time rules, attribute scaling, combat tuning and realm weights.
 * A static initializer pushes a named section on one shared builder, defines each value with a
 * default and an allowed range, pops the section and finally builds SPEC. The public fields are
 * the handles other code reads at runtime. Integers go through integer() with explicit bounds,
 * most decimals go through decimal(), which only limits them to 0 to 1,000,000, and probabilities
 * call defineInRange directly so they stay within 0 to 1.
 */
package com.example.xianxia_cultivation.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Balance tables for fallback spawning and mob capability scaling.
 */
public final class MobSpawnsConfig {
    /**
     * Stateful and shared by every definition: the push/pop nesting and the order of calls decide
     * each key's path in the config file, and it must be initialized before the static block below
     * runs.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    // ---------------------------------------------------------------------
    // Natural spawn fallback and group sizes
    // ---------------------------------------------------------------------
    public static final ForgeConfigSpec.IntValue FALLBACK_INTERVAL;
    public static final ForgeConfigSpec.IntValue SEARCH_RADIUS_MIN;
    public static final ForgeConfigSpec.IntValue SEARCH_RADIUS_MAX;
    public static final ForgeConfigSpec.IntValue MAX_NEARBY_CULTIVATORS;
    /**
     * The three fallback weights are each bounded only to 0 to 1,000,000 and are not tied to one
     * another; the defaults 0.6, 0.25 and 0.15 add up to 1.
     */
    public static final ForgeConfigSpec.DoubleValue WANDERING_FALLBACK_WEIGHT;
    public static final ForgeConfigSpec.DoubleValue ORTHODOX_FALLBACK_WEIGHT;
    public static final ForgeConfigSpec.DoubleValue DEMONIC_FALLBACK_WEIGHT;
    public static final ForgeConfigSpec.DoubleValue UNKNOWN_ELDER_VILLAGE_CHANCE;
    public static final ForgeConfigSpec.IntValue UNKNOWN_ELDER_SEARCH_RADIUS;
    public static final ForgeConfigSpec.IntValue UNKNOWN_ELDER_SPAWN_RADIUS;

    /**
     * Upper bounds on group size per faction; each accepts 1 to 64, so a group can never be
     * configured to zero.
     */
    public static final ForgeConfigSpec.IntValue WANDERING_GROUP_MAX;
    public static final ForgeConfigSpec.IntValue ORTHODOX_GROUP_MAX;
    public static final ForgeConfigSpec.IntValue DEMONIC_GROUP_MAX;

    // ---------------------------------------------------------------------
    // Biome and time-of-day rules
    // ---------------------------------------------------------------------
    public static final ForgeConfigSpec.BooleanValue WANDERING_DAY_ONLY;
    public static final ForgeConfigSpec.BooleanValue ORTHODOX_DAY_ONLY;
    public static final ForgeConfigSpec.BooleanValue ORTHODOX_PLAINS;
    public static final ForgeConfigSpec.BooleanValue ORTHODOX_MOUNTAINS;
    public static final ForgeConfigSpec.BooleanValue DEMONIC_NETHER;
    public static final ForgeConfigSpec.BooleanValue DEMONIC_CAVES;
    public static final ForgeConfigSpec.BooleanValue DEMONIC_MOUNTAINS;
    public static final ForgeConfigSpec.BooleanValue DEMONIC_SWAMPS;
    public static final ForgeConfigSpec.BooleanValue DEMONIC_PLAINS_AT_NIGHT;
    public static final ForgeConfigSpec.BooleanValue DEMONIC_VILLAGES;
    /**
     * Probability from 0 to 1, kept as a value separate from the DEMONIC_VILLAGES on/off switch.
     */
    public static final ForgeConfigSpec.DoubleValue DEMONIC_VILLAGE_CHANCE;

    // ---------------------------------------------------------------------
    // Base attributes and their per-rank, per-realm scaling
    // ---------------------------------------------------------------------
    public static final ForgeConfigSpec.DoubleValue BASE_HEALTH;
    public static final ForgeConfigSpec.DoubleValue BASE_ATTACK;
    public static final ForgeConfigSpec.DoubleValue BASE_MOVEMENT_SPEED;
    public static final ForgeConfigSpec.DoubleValue FOLLOW_RANGE;
    public static final ForgeConfigSpec.DoubleValue BASE_ARMOR;
    public static final ForgeConfigSpec.DoubleValue ATTACK_PER_POWER_RANK;
    public static final ForgeConfigSpec.DoubleValue MOVEMENT_SPEED_CAP;
    public static final ForgeConfigSpec.DoubleValue SCALED_MOVEMENT_BASE;
    public static final ForgeConfigSpec.DoubleValue MOVEMENT_PER_POWER_RANK;
    public static final ForgeConfigSpec.DoubleValue ARMOR_PER_REALM;
    public static final ForgeConfigSpec.DoubleValue ARMOR_PER_STAGE;

    public static final ForgeConfigSpec.DoubleValue FOUNDATION_ATTACK_BONUS;
    public static final ForgeConfigSpec.DoubleValue CORE_ATTACK_BONUS;
    public static final ForgeConfigSpec.DoubleValue NASCENT_ATTACK_BONUS;
    public static final ForgeConfigSpec.DoubleValue SOUL_ATTACK_BONUS;

    // ---------------------------------------------------------------------
    // Combat timings and chances
    // ---------------------------------------------------------------------
    public static final ForgeConfigSpec.IntValue QI_FIST_DURATION;
    public static final ForgeConfigSpec.DoubleValue QI_FIST_ACTIVATION_CHANCE;
    public static final ForgeConfigSpec.IntValue SUPPRESSION_CHECK_INTERVAL;
    public static final ForgeConfigSpec.DoubleValue PURE_DRAGON_SPAWN_CHANCE;
    public static final ForgeConfigSpec.DoubleValue CONSTITUTION_ACTIVATION_HEALTH_RATIO;
    /**
     * Both ratios are fractions of maximum health from 0 to 1; with defaults 0.50 and 0.35 the
     * constitution threshold is the higher of the two.
     */
    public static final ForgeConfigSpec.DoubleValue
            PARTIAL_TRANSFORMATION_ACTIVATION_HEALTH_RATIO;
    public static final ForgeConfigSpec.IntValue COMBAT_POWER_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.BooleanValue DEMONIC_TARGET_NEUTRAL_CULTIVATORS;

    /**
     * Integer weights from 0 to 1,000,000; the defaults 48, 26, 16, 8 and 2 total 100, so each
     * default reads directly as a percentage, for example soul formation at 2 in 100.
     */
    public static final ForgeConfigSpec.IntValue QI_CONDENSATION_REALM_WEIGHT;
    public static final ForgeConfigSpec.IntValue FOUNDATION_REALM_WEIGHT;
    public static final ForgeConfigSpec.IntValue CORE_REALM_WEIGHT;
    public static final ForgeConfigSpec.IntValue NASCENT_REALM_WEIGHT;
    public static final ForgeConfigSpec.IntValue SOUL_REALM_WEIGHT;

    /**
     * Assigned last in the static block, once every value above has been defined on the builder.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        // Keys defined between this push and the matching pop land under the naturalSpawnFallback
        // section.
        BUILDER.push("naturalSpawnFallback");
        // Default 200 ticks is 10 seconds at 20 ticks per second; the cap of 72,000 ticks is one
        // hour.
        FALLBACK_INTERVAL = integer("checkIntervalTicks", 200, 1, 72_000);
        SEARCH_RADIUS_MIN = integer("minimumSearchRadius", 20, 1, 256);
        SEARCH_RADIUS_MAX = integer("maximumSearchRadius", 40, 1, 256);
        // Accepts 0 as its lower bound, unlike the search radii, which start at 1.
        MAX_NEARBY_CULTIVATORS = integer("maximumNearbyCultivators", 12, 0, 256);
        WANDERING_FALLBACK_WEIGHT = decimal("wanderingWeight", 0.6D);
        ORTHODOX_FALLBACK_WEIGHT = decimal("orthodoxWeight", 0.25D);
        DEMONIC_FALLBACK_WEIGHT = decimal("demonicWeight", 0.15D);
        // Uses defineInRange directly instead of decimal() so the chance is limited to 0 to 1
        // rather than 0 to 1,000,000.
        UNKNOWN_ELDER_VILLAGE_CHANCE = BUILDER.defineInRange("unknownElderVillageChance", 0.05D, 0.0D, 1.0D);
        // The elder search radius (16 to 512) and spawn radius (4 to 64) have separate ranges;
        // with the defaults, the search covers 96 blocks and the spawn uses 20.
        UNKNOWN_ELDER_SEARCH_RADIUS = integer("unknownElderSearchRadius", 96, 16, 512);
        UNKNOWN_ELDER_SPAWN_RADIUS = integer("unknownElderSpawnRadius", 20, 4, 64);
        BUILDER.pop();

        BUILDER.push("groups");
        WANDERING_GROUP_MAX = integer("wanderingMaximum", 3, 1, 64);
        ORTHODOX_GROUP_MAX = integer("orthodoxMaximum", 6, 1, 64);
        DEMONIC_GROUP_MAX = integer("demonicMaximum", 6, 1, 64);
        BUILDER.pop();

        BUILDER.push("biomeRules");
        // Plain booleans without ranges; each toggle is a separate key, so enabling or disabling
        // one biome does not affect the others.
        WANDERING_DAY_ONLY = BUILDER.define("wanderingDayOnly", true);
        ORTHODOX_DAY_ONLY = BUILDER.define("orthodoxDayOnly", true);
        ORTHODOX_PLAINS = BUILDER.define("orthodoxInPlains", true);
        ORTHODOX_MOUNTAINS = BUILDER.define("orthodoxInMountains", true);
        DEMONIC_NETHER = BUILDER.define("demonicInNether", true);
        DEMONIC_CAVES = BUILDER.define("demonicInCaves", true);
        DEMONIC_MOUNTAINS = BUILDER.define("demonicInMountains", true);
        DEMONIC_SWAMPS = BUILDER.define("demonicInSwamps", true);
        DEMONIC_PLAINS_AT_NIGHT = BUILDER.define("demonicInPlainsAtNight", true);
        DEMONIC_VILLAGES = BUILDER.define("demonicInVillages", true);
        DEMONIC_VILLAGE_CHANCE = BUILDER.defineInRange("demonicVillageChance", 0.08D, 0.0D, 1.0D);
        BUILDER.pop();

        BUILDER.push("attributes");
        // Attribute bases and per-rank or per-realm increments all share decimal()'s 0 to
        // 1,000,000 bounds, so none of them can be set negative.
        BASE_HEALTH = decimal("baseHealth", 26.0D);
        BASE_ATTACK = decimal("baseAttack", 4.0D);
        BASE_MOVEMENT_SPEED = decimal("baseMovementSpeed", 0.25D);
        FOLLOW_RANGE = decimal("followRange", 32.0D);
        BASE_ARMOR = decimal("baseArmor", 2.0D);
        ATTACK_PER_POWER_RANK = decimal("attackPerPowerRank", 0.55D);
        // Default cap 0.34 sits above both the 0.25 base speed and the 0.24 scaled base, with
        // 0.003 added per power rank.
        MOVEMENT_SPEED_CAP = decimal("movementSpeedCap", 0.34D);
        SCALED_MOVEMENT_BASE = decimal("scaledMovementBase", 0.24D);
        MOVEMENT_PER_POWER_RANK = decimal("movementPerPowerRank", 0.003D);
        ARMOR_PER_REALM = decimal("armorPerRealm", 3.0D);
        ARMOR_PER_STAGE = decimal("armorPerStage", 0.35D);
        FOUNDATION_ATTACK_BONUS = decimal("foundationAttackBonus", 3.0D);
        CORE_ATTACK_BONUS = decimal("coreFormationAttackBonus", 6.0D);
        NASCENT_ATTACK_BONUS = decimal("nascentSoulAttackBonus", 10.0D);
        SOUL_ATTACK_BONUS = decimal("soulFormationAttackBonus", 15.0D);
        BUILDER.pop();

        BUILDER.push("combat");
        // Default 80 ticks is 4 seconds.
        QI_FIST_DURATION = integer("qiFistDurationTicks", 80, 1, 72_000);
        QI_FIST_ACTIVATION_CHANCE = BUILDER.defineInRange("qiFistAttackActivationChance", 0.25D, 0.0D, 1.0D);
        SUPPRESSION_CHECK_INTERVAL = integer("suppressionCheckIntervalTicks", 20, 1, 72_000);
        PURE_DRAGON_SPAWN_CHANCE = BUILDER.defineInRange("pureDragonSpawnChance", 0.10D, 0.0D, 1.0D);
        CONSTITUTION_ACTIVATION_HEALTH_RATIO =
                BUILDER.defineInRange("constitutionActivationHealthRatio", 0.50D, 0.0D, 1.0D);
        PARTIAL_TRANSFORMATION_ACTIVATION_HEALTH_RATIO =
                BUILDER.defineInRange("partialTransformationActivationHealthRatio", 0.35D, 0.0D, 1.0D);
        // Allows 0, unlike the other tick intervals here, which start at 1; the default 100 ticks
        // is 5 seconds.
        COMBAT_POWER_COOLDOWN_TICKS = integer("combatPowerCooldownTicks", 100, 0, 72_000);
        DEMONIC_TARGET_NEUTRAL_CULTIVATORS = BUILDER.define("demonicTargetsNeutralCultivators", true);
        BUILDER.pop();

        BUILDER.push("realmDistribution");
        QI_CONDENSATION_REALM_WEIGHT = integer("qiCondensationWeight", 48, 0, 1_000_000);
        FOUNDATION_REALM_WEIGHT = integer("foundationWeight", 26, 0, 1_000_000);
        CORE_REALM_WEIGHT = integer("coreFormationWeight", 16, 0, 1_000_000);
        NASCENT_REALM_WEIGHT = integer("nascentSoulWeight", 8, 0, 1_000_000);
        SOUL_REALM_WEIGHT = integer("soulFormationWeight", 2, 0, 1_000_000);
        BUILDER.pop();

        // Called after the final pop so the built spec contains every section defined above.
        SPEC = BUILDER.build();
    }

    /**
     * Holds only static values, so the private constructor prevents instances.
     */
    private MobSpawnsConfig() {}

    /**
     * Shorthand that passes the caller's bounds straight through to defineInRange on the shared
     * builder.
     */
    private static ForgeConfigSpec.IntValue integer(String name, int defaultValue, int min, int max) {
        return BUILDER.defineInRange(name, defaultValue, min, max);
    }

    /**
     * Fixes every decimal to 0 to 1,000,000, so callers supply only a name and a default that must
     * lie inside that range.
     */
    private static ForgeConfigSpec.DoubleValue decimal(String name, double defaultValue) {
        return BUILDER.defineInRange(name, defaultValue, 0.0D, 1_000_000.0D);
    }
}
