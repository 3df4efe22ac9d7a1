/*
 * Defines the fixed set of skills shown in the client skill UI and how each one reads the player's
 * cultivation progress. Each skill carries translation keys, a category, a type and an icon. It
 * also carries a resolver that turns a ClientCultivationCache snapshot into a SkillState, a label
 * function, and an optional toggle action that calls ModNetwork. The list is built once when the
 * class loads. all() and find() are the only ways to read it, and the factory methods serve only
 * to fill it.
 */
package com.example.xianxia_cultivation.client.skills;

import com.example.xianxia_cultivation.capability.CultivationData;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.common.CultivationCombatMath;
import com.example.xianxia_cultivation.common.QiFistEvents;
import com.example.xianxia_cultivation.network.ModNetwork;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class SkillCatalog {
    /**
     * Holds the mod namespace and the icon folder. icon() keeps this namespace and appends the
     * file name to the path, so "qi_fist.png" resolves to textures/gui/skills/qi_fist.png.
     */
    private static final ResourceLocation ICON_ROOT = ResourceLocation.fromNamespaceAndPath(
            "xianxia_cultivation",
            "textures/gui/skills/");

    /**
     * The order here is the order all() returns. List.of makes the list unmodifiable, so callers
     * cannot add skills or reorder them.
     */
    private static final List<SkillDefinition> ALL = List.of(
            qiFist(),
            realmSuppression(),
            swordFlight(),
            trueFlight());

    private SkillCatalog() {
    }

    public static List<SkillDefinition> all() {
        return ALL;
    }

    /**
     * Scans the list in order and compares ids exactly, returning the first match. An unknown id
     * gives an empty Optional, and so does a null id, because equals(null) is false.
     */
    public static Optional<SkillDefinition> find(String id) {
        return ALL.stream().filter(skill -> skill.id().equals(id)).findFirst();
    }

    private static SkillDefinition qiFist() {
        return new SkillDefinition(
                "qi_fist",
                "cultivation.skills.qi_fist.name",
                "cultivation.skills.qi_fist.description",
                SkillCategory.COMBAT,
                SkillType.ACTIVE,
                icon("qi_fist.png"),
                false,
                data -> {
                    // Every Qi Fist figure depends on learned. An unlearned player gets zero
                    // mastery numbers, a null cost and multiplier, and one requirement line. A
                    // learned player gets their level, their points toward the next level, the
                    // level cap, the per-second Qi cost at that level, and the damage multiplier
                    // for the current active flag.
                    boolean learned = data.hasQiFist();
                    int level = learned ? data.qiFistMasteryLevel() : 0;
                    int required = learned ? CultivationData.qiFistMasteryPointsRequired(level) : 0;
                    return new SkillDefinition.SkillState(
                            learned,
                            learned,
                            learned && data.qiFistActive(),
                            learned,
                            level,
                            learned ? data.qiFistMasteryPoints() : 0,
                            required,
                            learned ? CultivationData.maxQiFistMasteryLevel() : 0,
                            learned ? Double.valueOf(QiFistEvents.qiCostPerSecond(level)) : null,
                            null,
                            learned ? Double.valueOf(CultivationCombatMath.qiFistDamageMultiplier(data.qiFistActive(), level)) : null,
                            learned ? List.of() : List.of(Component.m_237115_("cultivation.skills.requirement.qi_fist")));
                },
                state -> Component.m_237115_(
                        state.active() ? "cultivation.skills.action.deactivate" : "cultivation.skills.action.activate"),
                ModNetwork::toggleQiFistSkill);
    }

    private static SkillDefinition realmSuppression() {
        return new SkillDefinition(
                "realm_suppression",
                "cultivation.skills.realm_suppression.name",
                "cultivation.skills.realm_suppression.description",
                SkillCategory.CULTIVATION,
                SkillType.SPECIAL,
                icon("realm_suppression.png"),
                false,
                data -> new SkillDefinition.SkillState(
                        data.hasRealmSuppression(),
                        data.hasRealmSuppression(),
                        data.realmSuppressionActive(),
                        false,
                        0,
                        0,
                        0,
                        0,
                        null,
                        null,
                        null,
                        data.hasRealmSuppression()
                                ? List.of()
                                : List.of(Component.m_237115_("cultivation.skills.requirement.realm_suppression"))),
                state -> Component.m_237119_(),
                null);
    }

    private static SkillDefinition swordFlight() {
        return new SkillDefinition(
                "sword_flight",
                "cultivation.skills.sword_flight.name",
                "cultivation.skills.sword_flight.description",
                SkillCategory.MOVEMENT,
                SkillType.SPECIAL,
                icon("sword_flight.png"),
                false,
                data -> {
                    // Unlocking comes only from realm progress. The requirement line (Qi
                    // Condensation, stage 5) is attached whether or not it is met, and the skill
                    // has no action.
                    boolean unlocked = reachesSwordFlightRequirement(data);
                    return new SkillDefinition.SkillState(
                            unlocked,
                            unlocked,
                            unlocked && data.swordFlightActive(),
                            false,
                            0,
                            0,
                            0,
                            0,
                            null,
                            null,
                            null,
                            List.of(Component.m_237110_(
                                    "cultivation.skills.requirement.sword_flight",
                                    Component.m_237115_(CultivationRealm.QI_CONDENSATION.getTranslationKey()),
                                    5)));
                },
                state -> Component.m_237119_(),
                null);
    }

    private static SkillDefinition trueFlight() {
        return new SkillDefinition(
                "true_flight",
                "cultivation.skills.true_flight.name",
                "cultivation.skills.true_flight.description",
                SkillCategory.MOVEMENT,
                SkillType.SPECIAL,
                icon("true_flight.png"),
                false,
                data -> {
                    // Compares realm command ids, so any realm whose id is at least Nascent Soul's
                    // unlocks the skill. Unlocking also makes the toggle available, and active
                    // follows the snapshot's flight flag.
                    boolean unlocked = data.realm().getCommandId() >= CultivationRealm.NASCENT_SOUL.getCommandId();
                    return new SkillDefinition.SkillState(
                            unlocked,
                            unlocked,
                            unlocked && data.flightEnabled(),
                            unlocked,
                            0,
                            0,
                            0,
                            0,
                            null,
                            null,
                            null,
                            List.of(Component.m_237110_(
                                    "cultivation.skills.requirement.true_flight",
                                    Component.m_237115_(CultivationRealm.NASCENT_SOUL.getTranslationKey()))));
                },
                state -> Component.m_237115_(
                        state.active() ? "cultivation.skills.action.deactivate" : "cultivation.skills.action.activate"),
                ModNetwork::toggleFlightSkill);
    }

    /**
     * At Qi Condensation this is false at stage 4 and true at stage 5. Any realm with a higher
     * command id passes at every stage, and a lower realm fails even at a high stage. The
     * expression works because && binds tighter than ||.
     */
    private static boolean reachesSwordFlightRequirement(ClientCultivationCache.CultivationSnapshot data) {
        int realm = data.realm().getCommandId();
        int requiredRealm = CultivationRealm.QI_CONDENSATION.getCommandId();
        return realm > requiredRealm || realm == requiredRealm && data.cultivationStage() >= 5;
    }

    private static ResourceLocation icon(String fileName) {
        return ResourceLocation.fromNamespaceAndPath(ICON_ROOT.m_135827_(), ICON_ROOT.m_135815_() + fileName);
    }
}
