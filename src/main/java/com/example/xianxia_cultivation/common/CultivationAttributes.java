/*
 * Turns a player's cultivation data into attribute modifiers for health, attack damage, movement
 * speed and entity reach, and computes the defence multipliers that are returned as numbers rather
 * than attached. applyEffectiveModifiers is the full entry point: it layers the additive
 * realm-stage bonuses first, then mission, race, transformation and constitution multipliers, then
 * rebuilds movement speed and reach. Each source writes under its own fixed UUID and is removed
 * before it is re-added, so recalculating any number of times never stacks. Bonus formulas read
 * PlayerAttributesConfig and ProgressionConfig values on every call, so config changes apply on
 * the next recalculation.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.ConstitutionType;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.config.PlayerAttributesConfig;
import com.example.xianxia_cultivation.config.ProgressionConfig;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;

public final class CultivationAttributes {
    /**
     * Each bonus source has its own fixed id, so one source can be removed and replaced without
     * touching the modifiers of another.
     */
    public static final UUID HEALTH_MODIFIER_ID = UUID.fromString("0e68d1c0-b9e3-42d1-bf4d-8454ef49896d");
    public static final UUID DAMAGE_MODIFIER_ID = UUID.fromString("0dcc6b3d-344f-47ec-9f87-b2d8373f98a6");
    public static final UUID SPEED_MODIFIER_ID = UUID.fromString("44a2fb78-b87b-4361-a1b8-70473949b411");
    public static final UUID DEFENSE_BONUS_MODIFIER_ID = UUID.fromString("8ec7a5e6-5fe5-4c3f-995f-27cb43f466e9");
    public static final UUID DEFENSE_TRAIT_MODIFIER_ID = UUID.fromString("2a92fd2c-f270-483f-8c90-af36a442f88b");
    public static final UUID MISSION_HEALTH_MODIFIER_ID = UUID.fromString("bd59f6d5-0e76-4916-a377-4315788c6418");
    public static final UUID RACE_HEALTH_MODIFIER_ID = UUID.fromString("ce61ae3f-f847-48c7-8349-ed40a32e4021");
    public static final UUID RACE_DAMAGE_MODIFIER_ID = UUID.fromString("206e55ef-ce4c-47a1-b027-510107896617");
    public static final UUID RACE_SPEED_MODIFIER_ID = UUID.fromString("5bd6007d-20c7-48cf-9862-99b2e05b93ce");
    public static final UUID TRANSFORMATION_HEALTH_MODIFIER_ID = UUID.fromString("efb48fc5-6b16-42a5-a66c-596d13968f9c");
    public static final UUID TRANSFORMATION_DAMAGE_MODIFIER_ID = UUID.fromString("11430b43-d6bb-41ae-9e63-348f118443ff");
    public static final UUID TRANSFORMATION_SPEED_MODIFIER_ID = UUID.fromString("a3d31b98-875e-41bc-b6b8-4556d55e9bba");
    public static final UUID CONSTITUTION_HEALTH_MODIFIER_ID = UUID.fromString("afce3f64-7096-4493-a6c0-46e57bde19c6");
    public static final UUID CONSTITUTION_DAMAGE_MODIFIER_ID = UUID.fromString("17000a53-22e2-40b8-b629-b48547504f6a");
    public static final UUID CONSTITUTION_SPEED_MODIFIER_ID = UUID.fromString("224532c2-158a-4823-805c-5a0ef1f25ae6");
    public static final UUID NASCENT_SOUL_REACH_MODIFIER_ID = UUID.fromString("0b3acdf7-330d-4e94-9cf2-6a57059f901c");
    /**
     * Shared by health, damage and defence, while dragon-form movement uses a config value.
     */
    public static final double PARTIAL_DRAGON_TRANSFORMATION_MULTIPLIER = 2.5D;
    /** Extra entity reach granted from the Nascent Soul realm onwards. */
    public static final double NASCENT_SOUL_REACH_BONUS = 1.0D;

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private CultivationAttributes() {
    }

    /**
     * Treats the stage as a Qi Condensation stage with the DISCIPLINED trait.
     */
    public static void applyStageModifiers(Player player, int stage) {
        applyRealmStageModifiers(player, CultivationRealm.QI_CONDENSATION, stage);
    }

    public static void applyRealmStageModifiers(Player player, CultivationRealm realm, int stage) {
        applyRealmStageModifiers(player, realm, stage, CultivationTrait.DISCIPLINED);
    }

    public static void applyRealmStageModifiers(
            Player player,
            CultivationRealm realm,
            int stage,
            CultivationTrait trait
    ) {
        // Derives the defence bonus from realm and stage, while applyEffectiveModifiers passes the
        // value stored in the data instead.
        applyRealmStageModifiers(player, realm, stage, trait, defenseBonusForRealmStage(realm, stage));
    }

    public static void applyRealmStageModifiers(
            Player player,
            CultivationRealm realm,
            int stage,
            CultivationTrait trait,
            double defenseBonus
    ) {
        // A null trait falls back to DISCIPLINED, the same default every public overload here
        // uses.
        CultivationTrait resolvedTrait = trait == null ? CultivationTrait.DISCIPLINED : trait;
        if (realm != null && realm.hasNamedStages()) {
            applyNamedStageRealmModifiers(player, realm, stage, resolvedTrait, defenseBonus);
            return;
        }
        // Any non-named realm other than Qi Condensation, including a null realm, gets amount 0,
        // which apply treats as remove-only, so the three cultivation modifiers are cleared.
        if (realm != CultivationRealm.QI_CONDENSATION) {
            apply(player.m_21051_(Attributes.f_22276_), HEALTH_MODIFIER_ID, "Cultivation health", 0.0D);
            apply(player.m_21051_(Attributes.f_22281_), DAMAGE_MODIFIER_ID, "Cultivation attack damage", 0.0D);
            apply(player.m_21051_(Attributes.f_22279_), SPEED_MODIFIER_ID, "Cultivation movement speed", 0.0D);
            clearLegacyDefenseAttributeModifiers(player);
            return;
        }

        // Qi Condensation stages are clamped to 0..15, for example stage 18 is applied as stage 15
        // and stage -2 as stage 0.
        int clampedStage = Math.max(0, Math.min(15, stage));
        apply(
                player.m_21051_(Attributes.f_22276_),
                HEALTH_MODIFIER_ID,
                "Qi Condensation health",
                healthBonus(realm, clampedStage, resolvedTrait)
        );
        apply(
                player.m_21051_(Attributes.f_22281_),
                DAMAGE_MODIFIER_ID,
                "Qi Condensation attack damage",
                attackBonus(realm, clampedStage, resolvedTrait)
        );
        apply(
                player.m_21051_(Attributes.f_22279_),
                SPEED_MODIFIER_ID,
                "Qi Condensation movement speed",
                movementSpeedBonus(realm, clampedStage)
        );
        clearLegacyDefenseAttributeModifiers(player);
    }

    public static void applyEffectiveModifiers(Player player, ICultivationData data) {
        // Runs first so getDefenseBonus below returns a freshly recalculated value.
        data.recalculateDefenseBonus();
        applyRealmStageModifiers(
                player,
                data.getRealm(),
                data.getCultivationStage(),
                data.getTrait(),
                data.getDefenseBonus()
        );
        // Additive and only added when positive; the multipliers after it use MULTIPLY_TOTAL, so
        // they scale this amount as well.
        apply(player.m_21051_(Attributes.f_22276_), MISSION_HEALTH_MODIFIER_ID, "Mission max health", data.getMissionHealthBonus());
        applyMultiplier(player.m_21051_(Attributes.f_22276_), RACE_HEALTH_MODIFIER_ID, "Race max health", data.getRace().getHealthMultiplier());
        applyMultiplier(player.m_21051_(Attributes.f_22281_), RACE_DAMAGE_MODIFIER_ID, "Race attack damage", data.getRace().getDamageMultiplier());

        // Health uses the flat dragon multiplier, while damage below also scales with dragon
        // mastery.
        double transformationHealth = data.isPartialDragonTransformationActive() ? PARTIAL_DRAGON_TRANSFORMATION_MULTIPLIER : 1.0D;
        double transformationDamage = partialDragonDamageMultiplier(
                data.isPartialDragonTransformationActive(),
                data.getPartialDragonTransformationMastery()
        );
        applyMultiplier(player.m_21051_(Attributes.f_22276_), TRANSFORMATION_HEALTH_MODIFIER_ID, "Partial dragon transformation max health", transformationHealth);
        applyMultiplier(player.m_21051_(Attributes.f_22281_), TRANSFORMATION_DAMAGE_MODIFIER_ID, "Partial dragon transformation attack damage", transformationDamage);

        boolean constitutionAwakened = data.isConstitutionAwakened();
        boolean constitutionActive = constitutionAwakened && data.isConstitutionActive();
        // Mastery only boosts health while the constitution is both awakened and active; a dormant
        // awakened constitution still contributes its inactive health multiplier.
        double constitutionMastery = constitutionActive ? constitutionMasteryMultiplier(data) : 1.0D;
        // A constitution that is not awakened gives 1.0, which applyMultiplier turns into removal
        // of the modifier.
        double constitutionHealth = constitutionAwakened
                ? data.getConstitution().getHealthMultiplier(constitutionActive) * constitutionMastery
                : 1.0D;
        double constitutionDamage = constitutionAwakened
                ? constitutionDamageMultiplier(
                        data.getConstitution(),
                        constitutionActive,
                        data.getConstitutionMasteryLevel())
                : 1.0D;
        applyMultiplier(player.m_21051_(Attributes.f_22276_), CONSTITUTION_HEALTH_MODIFIER_ID, "Constitution max health", constitutionHealth);
        applyMultiplier(player.m_21051_(Attributes.f_22281_), CONSTITUTION_DAMAGE_MODIFIER_ID, "Constitution attack damage", constitutionDamage);

        // Burst state is only looked up for a ServerPlayer; any other Player counts as not
        // bursting and gets the capped speed.
        boolean burstActive = player instanceof ServerPlayer serverPlayer
                && CommonForgeEvents.isBurstSpeedActive(serverPlayer);
        // Replaces the per-stage speed modifier set above with one modifier folding in race, form
        // and constitution speed, so it must come after applyRealmStageModifiers.
        applyMovementSpeed(player, data, burstActive);
        applyRealmReach(player, data);

        // Runs after every modifier is in place, so when the new totals lower the maximum the
        // first value is pulled down to the second right away.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    /**
     * Applies the cultivation realm's entity reach bonus. Nascent Soul and every higher realm gains
     * one additional block; all earlier realms and mortals keep the vanilla entity reach.
     */
    public static void applyRealmReach(Player player, ICultivationData data) {
        // The reach attribute may be missing from a player, in which case nothing is done.
        var attribute = player.m_21051_(ForgeMod.ENTITY_REACH.get());
        if (attribute == null) {
            return;
        }
        // Removed before re-adding, so repeated calls leave at most one reach modifier and a drop
        // below Nascent Soul clears it.
        attribute.m_22120_(NASCENT_SOUL_REACH_MODIFIER_ID);
        // A null data or null realm is handled as MORTAL.
        CultivationRealm realm = data == null || data.getRealm() == null
                ? CultivationRealm.MORTAL
                : data.getRealm();
        // Realm order comes from command ids, so every realm whose id is at least Nascent Soul's
        // gets the bonus.
        if (realm.getCommandId() >= CultivationRealm.NASCENT_SOUL.getCommandId()) {
            attribute.m_22118_(new AttributeModifier(
                    NASCENT_SOUL_REACH_MODIFIER_ID,
                    "Nascent Soul combat reach",
                    NASCENT_SOUL_REACH_BONUS,
                    AttributeModifier.Operation.ADDITION));
        }
    }

    /** Combines every defence-only global and form multiplier, including dragon-mastery scaling. */
    public static double totalDefenseMultiplier(ICultivationData data) {
        // Null data gives a neutral 1.0.
        if (data == null) {
            return 1.0D;
        }
        // Each factor is floored at zero, so a negative config value yields zero defence instead
        // of flipping the sign.
        double multiplier = Math.max(0.0D, data.getDefenseMultiplier())
                * Math.max(0.0D, data.getRace().getDefenseMultiplier());
        if (data.isPartialDragonTransformationActive()) {
            // For example mastery 2 with 0.1 per mastery gives 2.5 * 1.2 = 3.0 extra factor.
            multiplier *= PARTIAL_DRAGON_TRANSFORMATION_MULTIPLIER * dragonMasteryMultiplier(data);
        }
        if (data.isConstitutionAwakened()) {
            boolean constitutionActive = data.isConstitutionActive();
            multiplier *= Math.max(
                    0.0D,
                    data.getConstitution().getDefenseMultiplier(constitutionActive));
            // Mastery scaling only applies while the awakened constitution is active, matching the
            // health path.
            if (constitutionActive) {
                multiplier *= constitutionMasteryMultiplier(data);
            }
        }
        return multiplier;
    }

    /**
     * Uses the DISCIPLINED trait.
     */
    public static double attackBonus(CultivationRealm realm, int stage) {
        return attackBonus(realm, stage, CultivationTrait.DISCIPLINED);
    }

    public static double attackBonus(CultivationRealm realm, int stage, CultivationTrait trait) {
        CultivationTrait resolvedTrait = trait == null ? CultivationTrait.DISCIPLINED : trait;
        if (realm == CultivationRealm.QI_CONDENSATION) {
            // Linear in the clamped stage, for example stage 4 gives 4 * per-stage attack * trait
            // multiplier; stage 0 gives 0.
            return Math.max(0, Math.min(15, stage))
                    * PlayerAttributesConfig.QI_CONDENSATION_ATTACK_PER_STAGE.get()
                    * resolvedTrait.getDamageMultiplier();
        }
        if (realm != null && realm.hasNamedStages()) {
            // The Foundation per-stage term uses the current clamped stage for every named realm,
            // for example Core Formation stage 2 gives base + 2 * foundation per stage + 0 before
            // + core realm damage + 1 * core stage damage.
            double damage = PlayerAttributesConfig.FOUNDATION_BASE_ATTACK.get()
                    + Math.max(1, Math.min(4, stage))
                    * PlayerAttributesConfig.FOUNDATION_DAMAGE_PER_STAGE.get()
                    + namedRealmDamageBefore(realm)
                    + namedRealmDamageWithin(realm, stage);
            return damage * resolvedTrait.getDamageMultiplier();
        }
        // A null realm and any realm that is neither Qi Condensation nor named-stage get no attack
        // bonus.
        return 0.0D;
    }

    /**
     * Adds the complete total of each named realm below the given one, by command id: its realm
     * damage plus three stage steps, that is a finished four-stage realm.
     */
    private static double namedRealmDamageBefore(CultivationRealm realm) {
        double damage = 0.0D;
        if (realm.getCommandId() > CultivationRealm.CORE_FORMATION.getCommandId()) {
            damage += PlayerAttributesConfig.CORE_FORMATION_REALM_DAMAGE.get()
                    + 3.0D * PlayerAttributesConfig.CORE_FORMATION_STAGE_DAMAGE.get();
        }
        if (realm.getCommandId() > CultivationRealm.NASCENT_SOUL.getCommandId()) {
            damage += PlayerAttributesConfig.NASCENT_SOUL_REALM_DAMAGE.get()
                    + 3.0D * PlayerAttributesConfig.NASCENT_SOUL_STAGE_DAMAGE.get();
        }
        // For example Soul Formation passes the Core Formation and Nascent Soul checks but not
        // this one, so it gets those two full totals while its own share comes from
        // namedRealmDamageWithin.
        if (realm.getCommandId() > CultivationRealm.SOUL_FORMATION.getCommandId()) {
            damage += PlayerAttributesConfig.SOUL_FORMATION_REALM_DAMAGE.get()
                    + 3.0D * PlayerAttributesConfig.SOUL_FORMATION_STAGE_DAMAGE.get();
        }
        return damage;
    }

    private static double namedRealmDamageWithin(CultivationRealm realm, int stage) {
        // Stages are clamped to 1..4 and stage 1 adds no stage steps, for example Core Formation
        // stage 3 gives realm damage + 2 stage steps.
        int clampedStage = Math.max(1, Math.min(4, stage));
        return switch (realm) {
            // Foundation's share is already covered by the base and per-stage terms in
            // attackBonus.
            case FOUNDATION_ESTABLISHMENT -> 0.0D;
            case CORE_FORMATION -> PlayerAttributesConfig.CORE_FORMATION_REALM_DAMAGE.get()
                    + Math.max(0, clampedStage - 1)
                    * PlayerAttributesConfig.CORE_FORMATION_STAGE_DAMAGE.get();
            case NASCENT_SOUL -> PlayerAttributesConfig.NASCENT_SOUL_REALM_DAMAGE.get()
                    + Math.max(0, clampedStage - 1)
                    * PlayerAttributesConfig.NASCENT_SOUL_STAGE_DAMAGE.get();
            case SOUL_FORMATION -> PlayerAttributesConfig.SOUL_FORMATION_REALM_DAMAGE.get()
                    + Math.max(0, clampedStage - 1)
                    * PlayerAttributesConfig.SOUL_FORMATION_STAGE_DAMAGE.get();
            default -> 0.0D;
        };
    }

    /**
     * Returns only the part of the target above vanilla health, floored at zero, so a target below
     * vanilla yields 0 and not a negative modifier.
     */
    public static double healthBonus(CultivationRealm realm, int stage, CultivationTrait trait) {
        if (realm == null || realm == CultivationRealm.MORTAL) {
            return 0.0D;
        }
        double targetMaxHealth = targetMaxHealth(realm, stage, trait);
        return Math.max(0.0D, targetMaxHealth - PlayerAttributesConfig.VANILLA_PLAYER_HEALTH.get());
    }

    public static double baseRealmHealth(CultivationRealm realm, int stage) {
        if (realm == null || realm == CultivationRealm.MORTAL) {
            return PlayerAttributesConfig.VANILLA_PLAYER_HEALTH.get();
        }
        // Stage is mapped to a global level by CultivationRealm.powerRank, so health grows across
        // realms as well as within them before the realm multiplier is applied.
        int globalLevel = CultivationRealm.powerRank(realm, stage);
        return (PlayerAttributesConfig.CULTIVATOR_BASE_HEALTH.get()
                + globalLevel * PlayerAttributesConfig.HEALTH_PER_GLOBAL_LEVEL.get())
                * realmHealthMultiplier(realm);
    }

    public static double targetMaxHealth(CultivationRealm realm, int stage, CultivationTrait trait) {
        if (realm == null || realm == CultivationRealm.MORTAL) {
            return PlayerAttributesConfig.VANILLA_PLAYER_HEALTH.get();
        }
        CultivationTrait resolvedTrait = trait == null ? CultivationTrait.DISCIPLINED : trait;
        // The trait scales the whole realm health, not just the bonus above vanilla.
        return baseRealmHealth(realm, stage) * resolvedTrait.getMaxHealthMultiplier();
    }

    private static double realmHealthMultiplier(CultivationRealm realm) {
        // A switch expression over an enum with no default must cover every constant, so a new
        // CultivationRealm needs a case here to compile.
        return switch (realm) {
            case MORTAL -> PlayerAttributesConfig.VANILLA_PLAYER_HEALTH.get()
                    / PlayerAttributesConfig.CULTIVATOR_BASE_HEALTH.get();
            case QI_CONDENSATION -> PlayerAttributesConfig.QI_CONDENSATION_HEALTH_MULTIPLIER.get();
            case FOUNDATION_ESTABLISHMENT -> PlayerAttributesConfig.FOUNDATION_HEALTH_MULTIPLIER.get();
            case CORE_FORMATION -> PlayerAttributesConfig.CORE_FORMATION_HEALTH_MULTIPLIER.get();
            case NASCENT_SOUL -> PlayerAttributesConfig.NASCENT_SOUL_HEALTH_MULTIPLIER.get();
            case SOUL_FORMATION -> PlayerAttributesConfig.SOUL_FORMATION_HEALTH_MULTIPLIER.get();
        };
    }

    /**
     * A running total of defence from every breakthrough and stage reached, used as the default
     * bonus for a realm and stage.
     */
    public static double defenseBonusForRealmStage(CultivationRealm realm, int stage) {
        if (realm == null || realm == CultivationRealm.MORTAL) {
            return 0.0D;
        }
        if (realm == CultivationRealm.QI_CONDENSATION) {
            // Stage 1 is the starting stage and gives 0; for example stage 5 gives 4 * per-stage
            // defence and stage 0 still gives 0 through the floor.
            return Math.max(0, Math.min(15, stage) - 1)
                    * PlayerAttributesConfig.QI_CONDENSATION_DEFENSE_PER_STAGE.get();
        }

        // Defence gained over the whole Qi Condensation realm.
        double defense = 14.0D
                * PlayerAttributesConfig.QI_CONDENSATION_DEFENSE_PER_STAGE.get();
        // Walks realms in declaration order; realms before the target add a breakthrough plus all
        // their stage steps, and the target adds a breakthrough plus steps up to its clamped
        // stage.
        for (CultivationRealm current : CultivationRealm.values()) {
            if (current == CultivationRealm.MORTAL || current == CultivationRealm.QI_CONDENSATION) {
                continue;
            }
            defense += PlayerAttributesConfig.REALM_BREAKTHROUGH_DEFENSE.get();
            // For example with the target at stage 2 it adds one stage step, while an earlier
            // realm with max stage 4 adds three.
            int stagesInThisRealm = current == realm
                    ? Math.max(0, Math.min(current.getMaxStage(), stage) - 1)
                    : Math.max(0, current.getMaxStage() - 1);
            defense += stagesInThisRealm
                    * PlayerAttributesConfig.HIGHER_REALM_DEFENSE_PER_STAGE.get();
            // Returning here leaves later realms out; the return after the loop is only reached if
            // the target never matches.
            if (current == realm) {
                return defense;
            }
        }
        return defense;
    }

    /**
     * Stage is clamped to 1..4 before each bonus is computed, so all three modifiers describe the
     * same stage.
     */
    private static void applyNamedStageRealmModifiers(
            Player player,
            CultivationRealm realm,
            int stage,
            CultivationTrait trait,
            double defenseBonus
    ) {
        int clampedStage = Math.max(1, Math.min(4, stage));
        double health = healthBonus(realm, clampedStage, trait);
        double damage = attackBonus(realm, clampedStage, trait);
        double speed = movementSpeedBonus(realm, clampedStage);

        apply(player.m_21051_(Attributes.f_22276_), HEALTH_MODIFIER_ID, "Cultivation health", health);
        apply(player.m_21051_(Attributes.f_22281_), DAMAGE_MODIFIER_ID, "Cultivation attack damage", damage);
        apply(player.m_21051_(Attributes.f_22279_), SPEED_MODIFIER_ID, "Cultivation movement speed", speed);
        clearLegacyDefenseAttributeModifiers(player);
    }

    private static double foundationHealthBonus(int stage, CultivationTrait trait) {
        return healthBonus(CultivationRealm.FOUNDATION_ESTABLISHMENT, stage, trait);
    }

    /**
     * Each named realm starts from the previous realm's peak, so speed never drops across a
     * breakthrough.
     */
    public static double movementSpeedBonus(CultivationRealm realm, int stage) {
        if (realm == CultivationRealm.QI_CONDENSATION) {
            // Qi Condensation uses the 0..15 clamp and a linear step.
            int clampedStage = Math.max(0, Math.min(15, stage));
            return clampedStage * PlayerAttributesConfig.QI_CONDENSATION_SPEED_PER_STAGE.get();
        }

        // Named realms clamp to 1..4; a null or unhandled realm still ends at the final return of
        // 0.
        int clampedStage = Math.max(1, Math.min(4, stage));
        // Foundation counts the stage directly, for example stage 2 gives base speed + 2 steps.
        if (realm == CultivationRealm.FOUNDATION_ESTABLISHMENT) {
            return PlayerAttributesConfig.FOUNDATION_BASE_SPEED.get()
                    + clampedStage * PlayerAttributesConfig.FOUNDATION_SPEED_PER_STAGE.get();
        }
        if (realm == CultivationRealm.CORE_FORMATION) {
            // Foundation peak is stage 4; later realms count stage 1 as zero steps and stage 4 as
            // three.
            double foundationPeakSpeed = PlayerAttributesConfig.FOUNDATION_BASE_SPEED.get()
                    + 4.0D * PlayerAttributesConfig.FOUNDATION_SPEED_PER_STAGE.get();
            return foundationPeakSpeed
                    + PlayerAttributesConfig.CORE_FORMATION_REALM_SPEED.get()
                    + Math.max(0, clampedStage - 1) * PlayerAttributesConfig.CORE_FORMATION_STAGE_SPEED.get();
        }
        if (realm == CultivationRealm.NASCENT_SOUL) {
            double corePeakSpeed = PlayerAttributesConfig.FOUNDATION_BASE_SPEED.get()
                    + 4.0D * PlayerAttributesConfig.FOUNDATION_SPEED_PER_STAGE.get()
                    + PlayerAttributesConfig.CORE_FORMATION_REALM_SPEED.get()
                    + 3.0D * PlayerAttributesConfig.CORE_FORMATION_STAGE_SPEED.get();
            return corePeakSpeed
                    + PlayerAttributesConfig.NASCENT_SOUL_REALM_SPEED.get()
                    + Math.max(0, clampedStage - 1) * PlayerAttributesConfig.NASCENT_SOUL_STAGE_SPEED.get();
        }
        if (realm == CultivationRealm.SOUL_FORMATION) {
            double nascentPeakSpeed = PlayerAttributesConfig.FOUNDATION_BASE_SPEED.get()
                    + 4.0D * PlayerAttributesConfig.FOUNDATION_SPEED_PER_STAGE.get()
                    + PlayerAttributesConfig.CORE_FORMATION_REALM_SPEED.get()
                    + 3.0D * PlayerAttributesConfig.CORE_FORMATION_STAGE_SPEED.get()
                    + PlayerAttributesConfig.NASCENT_SOUL_REALM_SPEED.get()
                    + 3.0D * PlayerAttributesConfig.NASCENT_SOUL_STAGE_SPEED.get();
            return nascentPeakSpeed
                    + PlayerAttributesConfig.SOUL_FORMATION_REALM_SPEED.get()
                    + Math.max(0, clampedStage - 1) * PlayerAttributesConfig.SOUL_FORMATION_STAGE_SPEED.get();
        }
        return 0.0D;
    }

    /**
     * Rebuilds all movement speed as one additive modifier: the four speed ids are cleared, then
     * only the difference between target and base is added.
     */
    public static void applyMovementSpeed(Player player, ICultivationData data, boolean burstActive) {
        AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
        if (movement == null) {
            return;
        }

        // Race, transformation and constitution speed ids are only removed here; their effect is
        // folded into the single addition below.
        removeModifier(movement, SPEED_MODIFIER_ID);
        removeModifier(movement, RACE_SPEED_MODIFIER_ID);
        removeModifier(movement, TRANSFORMATION_SPEED_MODIFIER_ID);
        removeModifier(movement, CONSTITUTION_SPEED_MODIFIER_ID);

        // The base value read here is floored at 0.0001, so the multiplications and the cap cannot
        // collapse to zero.
        double baseSpeed = Math.max(0.0001D, movement.m_22115_());
        double targetSpeed = targetMovementSpeed(baseSpeed, data, burstActive);
        // Floored at zero, so this code never lowers speed below base and adds nothing when the
        // target is not higher.
        double addition = Math.max(0.0D, targetSpeed - baseSpeed);
        if (addition > 0.0D) {
            movement.m_22118_(new AttributeModifier(
                    SPEED_MODIFIER_ID,
                    burstActive ? "Cultivation burst movement speed" : "Cultivation capped movement speed",
                    addition,
                    AttributeModifier.Operation.ADDITION
            ));
        }
    }

    /**
     * Returns the uncapped speed: for example base 0.1, stage bonus 0.02 and race multiplier 1.5
     * give 0.18.
     */
    public static double desiredCultivationMovementSpeed(double baseSpeed, ICultivationData data) {
        if (data == null || !data.isCultivator()) {
            // Non-cultivators and null data keep the base speed.
            return baseSpeed;
        }

        double speed = baseSpeed + movementSpeedBonus(data.getRealm(), data.getCultivationStage());
        speed *= Math.max(0.0D, data.getRace().getSpeedMultiplier());
        if (data.isPartialDragonTransformationActive()) {
            speed *= PlayerAttributesConfig.PARTIAL_DRAGON_MOVEMENT_MULTIPLIER.get();
        }
        if (data.isConstitutionAwakened()) {
            speed *= Math.max(
                    0.0D,
                    data.getConstitution().getSpeedMultiplier(data.isConstitutionActive()));
        }
        // Never below base, so a zero multiplier from race or constitution yields base speed
        // rather than zero.
        return Math.max(baseSpeed, speed);
    }

    /**
     * Without burst the desired speed is capped at base times the continuous cap, for example base
     * 0.1, cap 1.5 and desired 0.18 give 0.15; during burst the full desired speed is used.
     */
    public static double targetMovementSpeed(double baseSpeed, ICultivationData data, boolean burstActive) {
        double desired = desiredCultivationMovementSpeed(baseSpeed, data);
        return burstActive
                ? desired
                : Math.min(
                        desired,
                        baseSpeed * PlayerAttributesConfig.CONTINUOUS_SPEED_CAP_MULTIPLIER.get());
    }

    /**
     * Uses the same per-mastery config as the damage multiplier, so dragon defence and damage
     * scale together; negative mastery counts as zero.
     */
    private static double dragonMasteryMultiplier(ICultivationData data) {
        return 1.0D + Math.max(0, data.getPartialDragonTransformationMastery())
                * ProgressionConfig.DRAGON_FORM_DAMAGE_DEFENSE_PER_MASTERY.get();
    }

    /**
     * Inactive gives neutral 1.0; for example mastery 3 at 0.05 per level gives 2.5 * 1.15 =
     * 2.875.
     */
    public static double partialDragonDamageMultiplier(boolean active, int masteryLevel) {
        if (!active) {
            return 1.0D;
        }
        return PARTIAL_DRAGON_TRANSFORMATION_MULTIPLIER
                * (1.0D + Math.max(0, masteryLevel)
                * ProgressionConfig.DRAGON_FORM_DAMAGE_DEFENSE_PER_MASTERY.get());
    }

    public static double constitutionDamageMultiplier(
            ConstitutionType constitution,
            boolean active,
            int masteryLevel
    ) {
        // A null constitution falls back to NATURAL_SPIRITUAL_BODY.
        ConstitutionType resolved = constitution == null
                ? ConstitutionType.NATURAL_SPIRITUAL_BODY
                : constitution;
        // Mastery only scales damage while active; inactive uses the constitution's inactive
        // multiplier as is.
        double masteryMultiplier = active
                ? 1.0D + Math.max(0, masteryLevel)
                * ProgressionConfig.CONSTITUTION_ATTRIBUTE_BONUS_PER_MASTERY.get()
                : 1.0D;
        return resolved.getDamageMultiplier(active) * masteryMultiplier;
    }

    /**
     * Does not check the active flag, so callers apply it only while the constitution is active;
     * negative mastery counts as zero.
     */
    public static double constitutionMasteryMultiplier(ICultivationData data) {
        return 1.0D + Math.max(0, data.getConstitutionMasteryLevel())
                * ProgressionConfig.CONSTITUTION_ATTRIBUTE_BONUS_PER_MASTERY.get();
    }

    /**
     * Strips both defence ids from the two attributes they can sit on, so defence from this code
     * reaches play only through the returned numbers, never as modifiers.
     */
    private static void clearLegacyDefenseAttributeModifiers(Player player) {
        removeModifier(player.m_21051_(Attributes.f_22284_), DEFENSE_BONUS_MODIFIER_ID);
        removeModifier(player.m_21051_(Attributes.f_22284_), DEFENSE_TRAIT_MODIFIER_ID);
        removeModifier(player.m_21051_(Attributes.f_22285_), DEFENSE_BONUS_MODIFIER_ID);
        removeModifier(player.m_21051_(Attributes.f_22285_), DEFENSE_TRAIT_MODIFIER_ID);
    }

    private static void removeModifier(net.minecraft.world.entity.ai.attributes.AttributeInstance attribute, UUID id) {
        if (attribute != null) {
            attribute.m_22120_(id);
        }
    }

    /**
     * Additive helper: the old modifier under the id is always removed first, and a new one is
     * added only for a positive amount, so 0 or negative means remove-only.
     */
    private static void apply(
            net.minecraft.world.entity.ai.attributes.AttributeInstance attribute,
            UUID id,
            String name,
            double amount
    ) {
        if (attribute == null) {
            return;
        }
        attribute.m_22120_(id);
        if (amount > 0.0D) {
            attribute.m_22125_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.ADDITION));
        }
    }

    /**
     * Turns a multiplier into a MULTIPLY_TOTAL amount of multiplier - 1, for example 2.5 becomes
     * 1.5 and 0.8 becomes -0.2.
     */
    private static void applyMultiplier(
            net.minecraft.world.entity.ai.attributes.AttributeInstance attribute,
            UUID id,
            String name,
            double multiplier
    ) {
        if (attribute == null) {
            return;
        }
        attribute.m_22120_(id);
        double amount = multiplier - 1.0D;
        // A multiplier of exactly 1.0 leaves only the removal, so neutral sources keep no modifier
        // on the attribute.
        if (amount != 0.0D) {
            attribute.m_22125_(
                    new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }
}
