/*
 * Helpers shared by the command classes: translated error types, name lists for tab completion,
 * parsers that turn typed words into cultivation enums, and small player utilities. The parsers
 * normalize input through normalizeId and throw a CommandSyntaxException for unknown names, so
 * callers can validate before touching any state. mutateAttributesPreservingHealth is the common
 * path for changes that affect attributes. It applies the change, re-applies modifiers, keeps the
 * health fraction and syncs the player to clients.
 */
package com.example.xianxia_cultivation.common.command;

import com.example.xianxia_cultivation.capability.ConstitutionType;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.capability.PlayerRace;
import com.example.xianxia_cultivation.common.CultivationAttributes;
import com.example.xianxia_cultivation.common.CultivationQiMath;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

final class CSSCommandSupport {
    /**
     * Each error's message is the translation key "command.xianxia_cultivation." followed by the
     * given name.
     */
    static final SimpleCommandExceptionType INVALID_TALENT = error("invalid_talent");
    static final SimpleCommandExceptionType INVALID_TRAIT = error("invalid_trait");
    static final SimpleCommandExceptionType INVALID_REALM = error("invalid_realm");
    static final SimpleCommandExceptionType INVALID_STAGE = error("invalid_stage");
    static final SimpleCommandExceptionType INVALID_ABILITY = error("invalid_ability");
    static final SimpleCommandExceptionType INVALID_RACE = error("invalid_race");
    static final SimpleCommandExceptionType INVALID_CONSTITUTION = error("invalid_constitution");
    static final SimpleCommandExceptionType INVALID_FORM = error("invalid_form");

    /**
     * These arrays only feed suggestions; the parsers below also accept aliases such as
     * "natural_spiritual_body", which is never suggested.
     */
    static final String[] RACE_NAMES = {"human", "dragon", "pure_dragon"};
    static final String[] CONSTITUTION_NAMES = {"common_spiritual_body", "strong_spiritual_body", "superior_spiritual_body", "divine_spiritual_body"};
    static final String[] ABILITY_NAMES = {"qi_fist"};
    static final String[] FORM_NAMES = {"pure_dragon"};
    static final String[] MISSION_CATEGORIES = {"main", "secondary"};
    /**
     * Talent suggestions are the enum constant names in lower case, so they always match the name
     * branch of parseTalent.
     */
    static final String[] TALENT_NAMES = Arrays.stream(CultivationTalent.values())
            .map(value -> value.name().toLowerCase(Locale.ROOT))
            .toArray(String[]::new);

    private CSSCommandSupport() {
    }

    static ServerPlayer player(CommandSourceStack source) throws CommandSyntaxException {
        return source.m_81375_();
    }

    /**
     * Trailing zeros are dropped and scientific notation is avoided, so 2.50 prints "2.5" and
     * 100.0 prints "100" instead of "1E+2".
     */
    static String formatDecimal(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        // The stack goes through the player's drop call only when the inventory call returns
        // false.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    // Applies the mutation and re-applies attribute modifiers while keeping the player's health fraction.
    static void mutateAttributesPreservingHealth(ServerPlayer player, ICultivationData data, Consumer<ICultivationData> mutation) {
        // The old maximum is floored at 1 to avoid division by zero. The ratio is clamped to 0–1,
        // so health above the maximum counts as full.
        float oldMaximum = Math.max(1.0F, player.m_21233_());
        float healthRatio = Math.max(0.0F, Math.min(1.0F, player.m_21223_() / oldMaximum));
        mutation.accept(data);
        CultivationAttributes.applyEffectiveModifiers(player, data);
        // For example, 10 health of a 20 maximum gives 0.5, and a new maximum of 40 sets health to
        // 20. Health is never set below 1.
        player.m_21153_(Math.max(1.0F, player.m_21233_() * healthRatio));
        ModNetwork.syncToTrackingAndSelf(player);
    }

    static int requiredQi(CultivationRealm realm, int stage) {
        return CultivationQiMath.getRequiredQi(realm, stage);
    }

    static CultivationRealm realmFromId(int realmId) throws CommandSyntaxException {
        CultivationRealm realm = CultivationRealm.byCommandId(realmId);
        // The realm is accepted only if its command id matches the one requested; any other realm
        // returned means the id is unknown.
        if (realm.getCommandId() != realmId) {
            throw INVALID_REALM.create();
        }
        return realm;
    }

    static int validateStage(CultivationRealm realm, int stageId) throws CommandSyntaxException {
        // Only MORTAL allows stage 0, and every other realm starts at 1, so stage 0 for a
        // non-mortal realm throws INVALID_STAGE.
        int minimum = realm == CultivationRealm.MORTAL ? 0 : 1;
        if (stageId < minimum || stageId > realm.getMaxStage()) {
            throw INVALID_STAGE.create();
        }
        return stageId;
    }

    static CultivationTalent parseTalent(String talentName) throws CommandSyntaxException {
        try {
            // Any integer text, including "-1", is treated as a tier. "3" selects the first talent
            // whose tier is 3, and a number with no matching tier throws INVALID_TALENT.
            int tier = Integer.parseInt(talentName);
            return Arrays.stream(CultivationTalent.values())
                    .filter(talent -> talent.getTier() == tier)
                    .findFirst()
                    .orElseThrow(INVALID_TALENT::create);
        } catch (NumberFormatException ignored) {
            // Non-numeric input is compared with the lowercased constant names after
            // normalization.
            String normalized = normalizeId(talentName);
            return Arrays.stream(CultivationTalent.values())
                    .filter(talent -> talent.name().toLowerCase(Locale.ROOT).equals(normalized))
                    .findFirst()
                    .orElseThrow(INVALID_TALENT::create);
        }
    }

    static CultivationTrait parseTrait(String traitName) throws CommandSyntaxException {
        // The raw text is passed through without normalizeId, so whitespace and hyphens are
        // handled, if at all, by CultivationTrait.byCommandName.
        CultivationTrait trait = CultivationTrait.byCommandName(traitName);
        if (trait == null) {
            throw INVALID_TRAIT.create();
        }
        return trait;
    }

    static PlayerRace parseRace(String raceName) throws CommandSyntaxException {
        return switch (normalizeId(raceName)) {
            case "human" -> PlayerRace.HUMAN;
            // "pure_dragon" is an alias; both words give the same race.
            case "dragon", "pure_dragon" -> PlayerRace.DRAGON;
            default -> throw INVALID_RACE.create();
        };
    }

    static ConstitutionType parseConstitution(String constitutionName) throws CommandSyntaxException {
        return switch (normalizeId(constitutionName)) {
            case "common_spiritual_body", "natural_spiritual_body" -> ConstitutionType.NATURAL_SPIRITUAL_BODY;
            case "strong_spiritual_body" -> ConstitutionType.STRONG_SPIRITUAL_BODY;
            case "superior_spiritual_body" -> ConstitutionType.SUPERIOR_SPIRITUAL_BODY;
            case "divine_spiritual_body" -> ConstitutionType.DIVINE_SPIRITUAL_BODY;
            default -> throw INVALID_CONSTITUTION.create();
        };
    }

    static void validateAbility(String abilityName) throws CommandSyntaxException {
        if (!"qi_fist".equals(normalizeId(abilityName))) {
            throw INVALID_ABILITY.create();
        }
    }

    static void validateForm(String formName) throws CommandSyntaxException {
        if (!"pure_dragon".equals(normalizeId(formName))) {
            throw INVALID_FORM.create();
        }
    }

    private static String normalizeId(String value) {
        // Null becomes an empty string, which matches no case, and "  Pure-Dragon " normalizes to
        // "pure_dragon".
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT).replace('-', '_');
    }

    private static SimpleCommandExceptionType error(String name) {
        return new SimpleCommandExceptionType(Component.m_237115_("command.xianxia_cultivation." + name));
    }
}
