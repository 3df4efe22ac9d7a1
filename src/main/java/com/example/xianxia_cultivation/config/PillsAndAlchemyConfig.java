/*
 * Builds one Forge config spec of pill tuning in two sections, cultivationPills and
 * qiUnlockingPill, all defined through the shared BUILDER. Other code reads values through the
 * public handles, while the three cooldowns stay private and are reached only by pill type name
 * through cooldownFor. SPEC is built last, after every value is defined, so it contains all of
 * them.
 */
package com.example.xianxia_cultivation.config;

import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Pill effects, use durations and cooldowns. Durations are in ticks (20 per second).
 */
public final class PillsAndAlchemyConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.IntValue PURE_CONDENSATION_QI;
    /**
     * Private, like the other two cooldowns; callers go through cooldownFor with the pill type
     * name.
     */
    private static final ForgeConfigSpec.IntValue PURE_CONDENSATION_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue BOILING_BLOOD_HEAL_RATIO;
    public static final ForgeConfigSpec.IntValue BOILING_BLOOD_REGEN_TICKS;
    public static final ForgeConfigSpec.IntValue BOILING_BLOOD_REGEN_AMPLIFIER;
    private static final ForgeConfigSpec.IntValue BOILING_BLOOD_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue SPIRITUAL_ECHO_MULTIPLIER;
    public static final ForgeConfigSpec.IntValue SPIRITUAL_ECHO_DURATION;
    private static final ForgeConfigSpec.IntValue SPIRITUAL_ECHO_COOLDOWN;
    public static final ForgeConfigSpec.IntValue CULTIVATION_PILL_USE_DURATION;

    public static final ForgeConfigSpec.IntValue AWAKENING_CHANNEL_TICKS;
    public static final ForgeConfigSpec.IntValue AWAKENING_SLOWNESS_AMPLIFIER;
    public static final ForgeConfigSpec.IntValue AWAKENING_JUMP_AMPLIFIER;
    public static final ForgeConfigSpec.IntValue AWAKENING_AURA_PARTICLES;
    public static final ForgeConfigSpec.IntValue AWAKENING_PILL_USE_DURATION;

    public static final ForgeConfigSpec SPEC;

    static {
        BUILDER.push("cultivationPills");
        PURE_CONDENSATION_QI = integer("pureCondensationQi", 500);
        PURE_CONDENSATION_COOLDOWN = integer("pureCondensationCooldownTicks", 600);
        // A fraction bounded to 0..1, so the default 0.25 is a quarter.
        BOILING_BLOOD_HEAL_RATIO = BUILDER.defineInRange("boilingBloodHealRatio", 0.25D, 0.0D, 1.0D);
        BOILING_BLOOD_REGEN_TICKS = integer("boilingBloodRegenerationTicks", 200);
        // Amplifiers count from 0 as level I, so the default 1 is level II; 255 is the highest
        // allowed.
        BOILING_BLOOD_REGEN_AMPLIFIER = BUILDER.defineInRange("boilingBloodRegenerationAmplifier", 1, 0, 255);
        BOILING_BLOOD_COOLDOWN = integer("boilingBloodCooldownTicks", 1200);
        // The lower bound of 1 keeps the multiplier from ever shrinking qi gain.
        SPIRITUAL_ECHO_MULTIPLIER = BUILDER.defineInRange("spiritualEchoQiGainMultiplier", 2.0D, 1.0D, 100.0D);
        // 6000 ticks are 300 seconds, five minutes.
        SPIRITUAL_ECHO_DURATION = integer("spiritualEchoDurationTicks", 6000);
        SPIRITUAL_ECHO_COOLDOWN = integer("spiritualEchoCooldownTicks", 2400);
        // The same key is also defined in qiUnlockingPill; the section path keeps the two apart.
        // 32 ticks are 1.6 seconds, and the cap of 72,000 is one hour.
        CULTIVATION_PILL_USE_DURATION = BUILDER.defineInRange("useDurationTicks", 32, 1, 72_000);
        BUILDER.pop();

        BUILDER.push("qiUnlockingPill");
        AWAKENING_CHANNEL_TICKS = BUILDER.defineInRange("channelTicks", 100, 1, 72_000);
        AWAKENING_SLOWNESS_AMPLIFIER = BUILDER.defineInRange("slownessAmplifier", 4, 0, 255);
        // Jump boost at 128 or above turns negative inside the effect and stops jumping while the
        // channel runs.
        AWAKENING_JUMP_AMPLIFIER = BUILDER.defineInRange("jumpAmplifier", 128, 0, 255);
        AWAKENING_AURA_PARTICLES = BUILDER.defineInRange("auraParticles", 60, 0, 1000);
        AWAKENING_PILL_USE_DURATION = BUILDER.defineInRange("useDurationTicks", 32, 1, 72_000);
        BUILDER.pop();

        SPEC = BUILDER.build();
    }

    private PillsAndAlchemyConfig() {
    }

    /**
     * Cooldown for a CultivationPillItem.PillType name; an unknown name has none.
     */
    public static int cooldownFor(String pillType) {
        // A null name becomes an empty string so the switch does not throw. Upper-casing with
        // Locale.ROOT lets "spiritual_echo" match and avoids locale-specific case rules such as
        // dotless i.
        return switch (pillType == null ? "" : pillType.toUpperCase(Locale.ROOT)) {
            case "PURE_CONDENSATION" -> PURE_CONDENSATION_COOLDOWN.get();
            case "BOILING_BLOOD" -> BOILING_BLOOD_COOLDOWN.get();
            case "SPIRITUAL_ECHO" -> SPIRITUAL_ECHO_COOLDOWN.get();
            // Empty, null and unrecognised names all land here.
            default -> 0;
        };
    }

    /**
     * Shared bounds for the tick and qi values: never negative, at most 1,000,000.
     */
    private static ForgeConfigSpec.IntValue integer(String name, int defaultValue) {
        return BUILDER.defineInRange(name, defaultValue, 0, 1_000_000);
    }
}
