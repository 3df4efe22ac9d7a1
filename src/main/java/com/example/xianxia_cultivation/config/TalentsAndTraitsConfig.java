/*
 * Builds one Forge config spec in a static initializer, with a talents section and a traits
 * section. The talents section holds a subsection per talent grade with a Qi multiplier and a roll
 * weight, plus regen and reroll settings. The traits section holds a subsection per trait with
 * four stat multipliers, a roll weight and a hex colour, plus per-trait effect tunables. The
 * talent and trait helpers push a subsection, define its values, pop it, and store the returned
 * value handles in private maps keyed by name. The public getters look those handles up
 * case-insensitively, falling back to mortal or disciplined for unknown or null names, and read
 * the current config value on each call.
 */
package com.example.xianxia_cultivation.config;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

public final class TalentsAndTraitsConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Filled only during the static initializer and read only through talent(String). The values
     * are handles, not numbers.
     */
    private static final Map<String, TalentValues> TALENTS = new HashMap<>();
    /**
     * Trait counterpart of TALENTS, filled by trait(...) and read through trait(String).
     */
    private static final Map<String, TraitValues> TRAITS = new HashMap<>();

    public static final ForgeConfigSpec.DoubleValue TALENT_QI_REGEN_FACTOR;
    public static final ForgeConfigSpec.IntValue MIN_STARTING_REROLLS;
    public static final ForgeConfigSpec.IntValue MAX_STARTING_REROLLS;

    public static final ForgeConfigSpec.DoubleValue CUNNING_CRITICAL_CHANCE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue CELESTIAL_PRIDE_LOWER_REALM_DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue CUNNING_FIRST_HIT_DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue CUNNING_REPEATED_MELEE_DAMAGE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue RUTHLESS_HEART_MISSING_HEALTH_MAX_BONUS;
    public static final ForgeConfigSpec.DoubleValue RUTHLESS_HEART_HEALING_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue TYRANNICAL_BODY_LOW_HEALTH_THRESHOLD;
    public static final ForgeConfigSpec.DoubleValue TYRANNICAL_BODY_DAMAGE_TAKEN_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue DEVOURING_SOUL_QI_REGEN_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue DEVOURING_SOUL_MAX_HEALTH_RESTORE;
    public static final ForgeConfigSpec.DoubleValue DEVOURING_SOUL_MAX_QI_RESTORE;
    public static final ForgeConfigSpec.DoubleValue CHILD_OF_HEAVEN_REALM_BREAKTHROUGH_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue CHILD_OF_HEAVEN_RARE_LOOT_CHANCE_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue CHILD_OF_HEAVEN_TRIBULATION_DAMAGE_MULTIPLIER;

    /**
     * Assigned only after both sections are popped, so every define above is part of it. The
     * getters read through handles that belong to this spec, so it has to be registered and loaded
     * before they are called.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        // Each talent() call nests its own subsection, so entries land at paths such as
        // talents.mortal.qiMultiplier and talents.mortal.rollWeight.
        BUILDER.push("talents");
        // The default weights sum to 160+150+140+130+120+110+70+50+30+20+15+5 = 1000, so divine
        // holds 5 of 1000 weight units against mortal's 160.
        talent("mortal", 1.60D, 160);
        talent("rudimentary", 1.90D, 150);
        talent("inferior", 2.20D, 140);
        talent("common", 2.50D, 130);
        talent("spiritual", 2.90D, 120);
        talent("superior", 3.40D, 110);
        talent("celestial", 4.00D, 70);
        talent("sacred", 4.70D, 50);
        talent("imperial", 5.30D, 30);
        talent("ancestral", 6.00D, 20);
        talent("primordial", 6.80D, 15);
        talent("divine", 8.00D, 5);

        // Defined after the talent subsections are popped but before talents is popped, so its key
        // is talents.qiRegenBonusFactor.
        TALENT_QI_REGEN_FACTOR = BUILDER
                .comment("Fraction of the talent bonus applied to passive Qi regeneration.")
                .defineInRange("qiRegenBonusFactor", 0.45D, 0.0D, 10.0D);

        MIN_STARTING_REROLLS = BUILDER.defineInRange("minimumStartingRerolls", 5, 0, 99);
        MAX_STARTING_REROLLS = BUILDER.defineInRange("maximumStartingRerolls", 12, 0, 99);
        BUILDER.pop();

        // Argument order for trait(...) is the qi, damage, max-health and defense multipliers,
        // then roll weight and colour.
        BUILDER.push("traits");
        // The default trait weights sum to 20+22+15+15+10+10+6+2 = 100, so each weight here reads
        // directly as a share out of 100.
        trait("ambitious", 2.50D, 1.90D, 1.50D, 1.80D, 20, "#32D17D");
        trait("disciplined", 2.00D, 2.00D, 2.00D, 2.00D, 22, "#4DA3FF");
        trait("celestial_pride", 2.50D, 2.00D, 1.80D, 2.30D, 15, "#FFD447");
        trait("cunning", 2.30D, 1.80D, 2.50D, 2.00D, 15, "#A66CFF");
        trait("ruthless_heart", 2.60D, 3.00D, 2.10D, 2.00D, 10, "#E63946");
        trait("tyrannical_body", 1.70D, 2.70D, 3.40D, 3.20D, 10, "#E27A32");
        trait("child_of_heaven", 3.20D, 2.50D, 2.60D, 2.60D, 6, "#FFE66D");
        trait("devouring_soul", 3.00D, 3.00D, 2.00D, 1.90D, 2, "#7B2CFF");

        // These tunables sit directly under traits, not inside any trait's subsection. Ranges
        // capped at 1.0 hold fractions such as the health threshold or restore shares, and the
        // others allow up to 10 or 100.
        CUNNING_CRITICAL_CHANCE_MULTIPLIER = BUILDER.defineInRange("cunningCriticalChanceMultiplier", 1.80D, 0.0D, 100.0D);
        CELESTIAL_PRIDE_LOWER_REALM_DAMAGE_MULTIPLIER = BUILDER.defineInRange("celestialPrideLowerRealmDamageMultiplier", 1.25D, 0.0D, 100.0D);
        CUNNING_FIRST_HIT_DAMAGE_MULTIPLIER = BUILDER.defineInRange("cunningFirstHitDamageMultiplier", 1.50D, 0.0D, 100.0D);
        CUNNING_REPEATED_MELEE_DAMAGE_MULTIPLIER = BUILDER.defineInRange("cunningRepeatedMeleeDamageMultiplier", 0.90D, 0.0D, 100.0D);
        RUTHLESS_HEART_MISSING_HEALTH_MAX_BONUS = BUILDER.defineInRange("ruthlessHeartMissingHealthMaxBonus", 0.40D, 0.0D, 10.0D);
        RUTHLESS_HEART_HEALING_MULTIPLIER = BUILDER.defineInRange("ruthlessHeartHealingMultiplier", 0.75D, 0.0D, 1.0D);
        TYRANNICAL_BODY_LOW_HEALTH_THRESHOLD = BUILDER.defineInRange("tyrannicalBodyLowHealthThreshold", 0.30D, 0.0D, 1.0D);
        TYRANNICAL_BODY_DAMAGE_TAKEN_MULTIPLIER = BUILDER.defineInRange("tyrannicalBodyDamageTakenMultiplier", 0.75D, 0.0D, 10.0D);
        DEVOURING_SOUL_QI_REGEN_MULTIPLIER = BUILDER.defineInRange("devouringSoulQiRegenMultiplier", 2.50D, 0.0D, 100.0D);
        DEVOURING_SOUL_MAX_HEALTH_RESTORE = BUILDER.defineInRange("devouringSoulMaxHealthRestore", 0.08D, 0.0D, 1.0D);
        DEVOURING_SOUL_MAX_QI_RESTORE = BUILDER.defineInRange("devouringSoulMaxQiRestore", 0.12D, 0.0D, 1.0D);
        CHILD_OF_HEAVEN_REALM_BREAKTHROUGH_MULTIPLIER = BUILDER.defineInRange("childOfHeavenRealmBreakthroughMultiplier", 1.25D, 0.0D, 100.0D);
        CHILD_OF_HEAVEN_RARE_LOOT_CHANCE_MULTIPLIER = BUILDER.defineInRange("childOfHeavenRareLootChanceMultiplier", 1.20D, 0.0D, 100.0D);
        CHILD_OF_HEAVEN_TRIBULATION_DAMAGE_MULTIPLIER = BUILDER.defineInRange("childOfHeavenTribulationDamageMultiplier", 0.85D, 0.0D, 1.0D);
        BUILDER.pop();

        SPEC = BUILDER.build();
    }

    private TalentsAndTraitsConfig() {
    }

    /**
     * Has to run while a section is pushed and before build(). The default and the bounds go into
     * the spec, and the handles returned by defineInRange are what the map keeps.
     */
    private static void talent(String key, double multiplier, int weight) {
        BUILDER.push(key);
        TalentValues values = new TalentValues(
                BUILDER.defineInRange("qiMultiplier", multiplier, 0.0D, 1000.0D),
                BUILDER.defineInRange("rollWeight", weight, 0, 1000000)
        );
        BUILDER.pop();
        TALENTS.put(key, values);
    }

    /**
     * The colour entry is validated by isHexColor, so the spec treats a value that is not six hex
     * digits, with or without a leading #, as invalid.
     */
    private static void trait(String key, double qi, double damage, double health, double defense, int weight, String color) {
        BUILDER.push(key);
        TraitValues values = new TraitValues(
                BUILDER.defineInRange("qiMultiplier", qi, 0.0D, 1000.0D),
                BUILDER.defineInRange("damageMultiplier", damage, 0.0D, 1000.0D),
                BUILDER.defineInRange("maxHealthMultiplier", health, 0.0D, 1000.0D),
                BUILDER.defineInRange("defenseMultiplier", defense, 0.0D, 1000.0D),
                BUILDER.defineInRange("rollWeight", weight, 0, 1000000),
                BUILDER.define("color", color, TalentsAndTraitsConfig::isHexColor)
        );
        BUILDER.pop();
        TRAITS.put(key, values);
    }

    /**
     * Lookup is case-insensitive: "Divine" reads talents.divine.qiMultiplier, and an unrecognised
     * name returns mortal's value instead of failing.
     */
    public static double talentMultiplier(String talent) {
        return talent(talent).multiplier().get();
    }

    public static int talentWeight(String talent) {
        return talent(talent).weight().get();
    }

    public static double traitQiMultiplier(String trait) {
        return trait(trait).qi().get();
    }

    public static double traitDamageMultiplier(String trait) {
        return trait(trait).damage().get();
    }

    public static double traitHealthMultiplier(String trait) {
        return trait(trait).health().get();
    }

    public static double traitDefenseMultiplier(String trait) {
        return trait(trait).defense().get();
    }

    public static int traitWeight(String trait) {
        return trait(trait).weight().get();
    }

    /**
     * Strips every # and parses the remaining six hex digits, then forces the alpha byte to
     * opaque. For example, #32D17D becomes 0x32D17D | 0xFF000000 = 0xFF32D17D.
     */
    public static int traitColor(String trait) {
        String hex = trait(trait).color().get().replace("#", "");
        return 0xFF000000 | Integer.parseInt(hex, 16);
    }

    /**
     * Both lookups fall back through getOrDefault, so a missing or null name never yields null as
     * long as the fallback keys stay defined above.
     */
    private static TalentValues talent(String key) {
        return TALENTS.getOrDefault(normalize(key), TALENTS.get("mortal"));
    }

    private static TraitValues trait(String key) {
        return TRAITS.getOrDefault(normalize(key), TRAITS.get("disciplined"));
    }

    /**
     * Locale.ROOT keeps lower-casing independent of the system locale. Null maps to a string no
     * key uses, which sends it to the fallback.
     */
    private static String normalize(String key) {
        return key == null ? "" : key.toLowerCase(Locale.ROOT);
    }

    /**
     * Accepts exactly six hex digits in either letter case, with an optional leading #. Non-string
     * values fail.
     */
    private static boolean isHexColor(Object value) {
        return value instanceof String text && text.matches("#?[0-9a-fA-F]{6}");
    }

    /**
     * Holds config handles rather than plain values, so each getter call sees the current file
     * value.
     */
    private record TalentValues(ForgeConfigSpec.DoubleValue multiplier, ForgeConfigSpec.IntValue weight) {
    }

    private record TraitValues(ForgeConfigSpec.DoubleValue qi,
                               ForgeConfigSpec.DoubleValue damage,
                               ForgeConfigSpec.DoubleValue health,
                               ForgeConfigSpec.DoubleValue defense,
                               ForgeConfigSpec.IntValue weight,
                               ForgeConfigSpec.ConfigValue<String> color) {
    }
}
