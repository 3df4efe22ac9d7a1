/*
 * Declares the player attribute tuning spec in five sections: health, attack, speed, defense and
 * movement. Each value except the flying speed goes through decimal, so it is bounded to
 * 0..1,000,000 and can never be negative. Keys such as qiCondensationPerStage repeat across
 * sections, so each define must sit inside its own push and pop pair to land under the right path.
 * SPEC is built only after every section is closed.
 */
package com.example.xianxia_cultivation.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Player attribute growth per realm and stage, read by CultivationAttributes. Defence values feed
 * CultivationData's defence bonus, so this spec must be loaded before any player data exists.
 * Speed values are added to the movement-speed attribute (vanilla base 0.1).
 */
public final class PlayerAttributesConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * 20 health points is the vanilla ten hearts.
     */
    public static final ForgeConfigSpec.DoubleValue VANILLA_PLAYER_HEALTH;
    public static final ForgeConfigSpec.DoubleValue CULTIVATOR_BASE_HEALTH;
    public static final ForgeConfigSpec.DoubleValue HEALTH_PER_GLOBAL_LEVEL;
    /**
     * Realm multipliers rise 1, 1.5, 2, 3, 4 by default from Qi Condensation to Soul Formation.
     */
    public static final ForgeConfigSpec.DoubleValue QI_CONDENSATION_HEALTH_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue FOUNDATION_HEALTH_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue CORE_FORMATION_HEALTH_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue NASCENT_SOUL_HEALTH_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue SOUL_FORMATION_HEALTH_MULTIPLIER;

    public static final ForgeConfigSpec.DoubleValue QI_CONDENSATION_ATTACK_PER_STAGE;
    public static final ForgeConfigSpec.DoubleValue FOUNDATION_BASE_ATTACK;
    public static final ForgeConfigSpec.DoubleValue FOUNDATION_DAMAGE_PER_STAGE;
    /**
     * Each higher realm has a flat realm value and a per-stage value; both defaults grow with the
     * realm, from 4 and 1.5 up to 14 and 4.
     */
    public static final ForgeConfigSpec.DoubleValue CORE_FORMATION_REALM_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue CORE_FORMATION_STAGE_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue NASCENT_SOUL_REALM_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue NASCENT_SOUL_STAGE_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue SOUL_FORMATION_REALM_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue SOUL_FORMATION_STAGE_DAMAGE;

    public static final ForgeConfigSpec.DoubleValue QI_CONDENSATION_SPEED_PER_STAGE;
    public static final ForgeConfigSpec.DoubleValue FOUNDATION_BASE_SPEED;
    public static final ForgeConfigSpec.DoubleValue FOUNDATION_SPEED_PER_STAGE;
    public static final ForgeConfigSpec.DoubleValue CORE_FORMATION_REALM_SPEED;
    public static final ForgeConfigSpec.DoubleValue CORE_FORMATION_STAGE_SPEED;
    public static final ForgeConfigSpec.DoubleValue NASCENT_SOUL_REALM_SPEED;
    public static final ForgeConfigSpec.DoubleValue NASCENT_SOUL_STAGE_SPEED;
    public static final ForgeConfigSpec.DoubleValue SOUL_FORMATION_REALM_SPEED;
    public static final ForgeConfigSpec.DoubleValue SOUL_FORMATION_STAGE_SPEED;

    public static final ForgeConfigSpec.DoubleValue QI_CONDENSATION_DEFENSE_PER_STAGE;
    public static final ForgeConfigSpec.DoubleValue REALM_BREAKTHROUGH_DEFENSE;
    public static final ForgeConfigSpec.DoubleValue HIGHER_REALM_DEFENSE_PER_STAGE;

    /**
     * With the vanilla base of 0.1, the default 1.2 lets sustained speed reach 0.12.
     */
    public static final ForgeConfigSpec.DoubleValue CONTINUOUS_SPEED_CAP_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue PARTIAL_DRAGON_MOVEMENT_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue CONSTITUTION_MOVEMENT_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue BASE_FLYING_SPEED;

    public static final ForgeConfigSpec SPEC;

    static {
        BUILDER.push("health");
        VANILLA_PLAYER_HEALTH = decimal("vanillaPlayerHealth", 20.0D);
        CULTIVATOR_BASE_HEALTH = decimal("cultivatorBaseHealth", 30.0D);
        HEALTH_PER_GLOBAL_LEVEL = decimal("healthPerGlobalLevel", 2.0D);
        QI_CONDENSATION_HEALTH_MULTIPLIER = decimal("qiCondensationMultiplier", 1.0D);
        FOUNDATION_HEALTH_MULTIPLIER = decimal("foundationMultiplier", 1.5D);
        CORE_FORMATION_HEALTH_MULTIPLIER = decimal("coreFormationMultiplier", 2.0D);
        NASCENT_SOUL_HEALTH_MULTIPLIER = decimal("nascentSoulMultiplier", 3.0D);
        SOUL_FORMATION_HEALTH_MULTIPLIER = decimal("soulFormationMultiplier", 4.0D);
        BUILDER.pop();

        BUILDER.push("attack");
        QI_CONDENSATION_ATTACK_PER_STAGE = decimal("qiCondensationPerStage", 0.5D);
        // Starts just above the Qi Condensation peak (15 * 0.5 = 7.5), so a breakthrough never
        // lowers attack.
        FOUNDATION_BASE_ATTACK = decimal("foundationBase", 7.0D);
        FOUNDATION_DAMAGE_PER_STAGE = decimal("foundationPerStage", 1.0D);
        CORE_FORMATION_REALM_DAMAGE = decimal("coreFormationRealm", 4.0D);
        CORE_FORMATION_STAGE_DAMAGE = decimal("coreFormationPerStage", 1.5D);
        NASCENT_SOUL_REALM_DAMAGE = decimal("nascentSoulRealm", 8.0D);
        NASCENT_SOUL_STAGE_DAMAGE = decimal("nascentSoulPerStage", 2.5D);
        SOUL_FORMATION_REALM_DAMAGE = decimal("soulFormationRealm", 14.0D);
        SOUL_FORMATION_STAGE_DAMAGE = decimal("soulFormationPerStage", 4.0D);
        BUILDER.pop();

        BUILDER.push("speed");
        // Speed values are tiny because they are added to the base of 0.1: 0.001 is one percent of
        // it.
        QI_CONDENSATION_SPEED_PER_STAGE = decimal("qiCondensationPerStage", 0.001D);
        // 0.015 is 15 percent of the vanilla base speed.
        FOUNDATION_BASE_SPEED = decimal("foundationBase", 0.015D);
        FOUNDATION_SPEED_PER_STAGE = decimal("foundationPerStage", 0.002D);
        CORE_FORMATION_REALM_SPEED = decimal("coreFormationRealm", 0.004D);
        CORE_FORMATION_STAGE_SPEED = decimal("coreFormationPerStage", 0.002D);
        NASCENT_SOUL_REALM_SPEED = decimal("nascentSoulRealm", 0.005D);
        NASCENT_SOUL_STAGE_SPEED = decimal("nascentSoulPerStage", 0.003D);
        SOUL_FORMATION_REALM_SPEED = decimal("soulFormationRealm", 0.006D);
        SOUL_FORMATION_STAGE_SPEED = decimal("soulFormationPerStage", 0.004D);
        BUILDER.pop();

        BUILDER.push("defense");
        // Qi Condensation gains 0.5 per stage, a realm breakthrough adds 3, and each stage of a
        // higher realm adds 1.5.
        QI_CONDENSATION_DEFENSE_PER_STAGE = decimal("qiCondensationPerStage", 0.5D);
        REALM_BREAKTHROUGH_DEFENSE = decimal("realmBreakthrough", 3.0D);
        HIGHER_REALM_DEFENSE_PER_STAGE = decimal("higherRealmPerStage", 1.5D);
        BUILDER.pop();

        BUILDER.push("movement");
        // Sustained movement may not exceed base speed times this cap; burst speed ignores it.
        CONTINUOUS_SPEED_CAP_MULTIPLIER = decimal("continuousSpeedCapMultiplier", 1.2D);
        // Applied to the base of 0.1, these defaults give 0.115 and 0.11.
        PARTIAL_DRAGON_MOVEMENT_MULTIPLIER = decimal("partialDragonMovementMultiplier", 1.15D);
        CONSTITUTION_MOVEMENT_MULTIPLIER = decimal("constitutionMovementMultiplier", 1.1D);
        // Vanilla creative flight uses 0.05.
        BASE_FLYING_SPEED = BUILDER.defineInRange("baseFlyingSpeed", 0.05D, 0.0D, 1.0D);
        BUILDER.pop();

        // Built last so that every value defined above belongs to the spec.
        SPEC = BUILDER.build();
    }

    private PlayerAttributesConfig() {
    }

    /**
     * A lower bound of 0 means no setting can subtract from an attribute.
     */
    private static ForgeConfigSpec.DoubleValue decimal(String name, double defaultValue) {
        return BUILDER.defineInRange(name, defaultValue, 0.0D, 1_000_000.0D);
    }
}
