/*
 * Builds the "set" command branch, which writes a player's realm and stage, race, constitution,
 * talent and trait, and mastery levels. Each executor resolves the player and parses its arguments
 * through CSSCommandSupport, which throws a command error before any state changes. It then edits
 * the player's cultivation capability. Most setters run their edits through
 * mutateAttributesPreservingHealth, which re-applies attribute modifiers, rescales health and
 * syncs to clients. setRealm calls the modifier and sync steps itself, and setTalent hands the
 * whole change to CommonForgeEvents. Every executor returns 1 once parsing succeeds, even when the
 * player has no capability and nothing is written.
 */
package com.example.xianxia_cultivation.common.command;

import com.example.xianxia_cultivation.capability.ConstitutionType;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.PlayerRace;
import com.example.xianxia_cultivation.common.CommonForgeEvents;
import com.example.xianxia_cultivation.common.CultivationAttributes;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class CSSCommandSet {

    private CSSCommandSet() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> create() {
        return Commands.m_82127_("set")
                .then(Commands.m_82127_("realm")
                        .then(Commands.m_82129_("realm_id", IntegerArgumentType.integer(0, 5))
                                .then(Commands.m_82129_("stage_id", IntegerArgumentType.integer(0, 15))
                                        .executes(context -> setRealm(
                                                context.getSource(),
                                                IntegerArgumentType.getInteger(context, "realm_id"),
                                                IntegerArgumentType.getInteger(context, "stage_id"))))))
                .then(Commands.m_82127_("race")
                        .then(Commands.m_82129_("race_name", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(CSSCommandSupport.RACE_NAMES, builder))
                                .executes(context -> setRace(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "race_name")))))
                .then(Commands.m_82127_("constitution")
                        .then(Commands.m_82129_("constitution_name", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(CSSCommandSupport.CONSTITUTION_NAMES, builder))
                                .executes(context -> setConstitution(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "constitution_name")))))
                .then(Commands.m_82127_("talent")
                        .then(Commands.m_82129_("talent", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(CSSCommandSupport.TALENT_NAMES, builder))
                                .then(Commands.m_82129_("trait", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(CultivationTrait.commandNames(), builder))
                                        .executes(context -> setTalent(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "talent"),
                                                StringArgumentType.getString(context, "trait"))))))
                .then(masteryNode());
    }

    /**
     * Mastery levels must be 0 or more, with no upper bound here. The technique and form ids are
     * checked only when the command runs.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> masteryNode() {
        return Commands.m_82127_("mastery")
                .then(Commands.m_82127_("technique")
                        .then(Commands.m_82129_("technique_id", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(CSSCommandSupport.ABILITY_NAMES, builder))
                                .then(Commands.m_82129_("level", IntegerArgumentType.integer(0))
                                        .executes(context -> setTechniqueMastery(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "technique_id"),
                                                IntegerArgumentType.getInteger(context, "level"))))))
                .then(Commands.m_82127_("form")
                        .then(Commands.m_82129_("form_id", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(CSSCommandSupport.FORM_NAMES, builder))
                                .then(Commands.m_82129_("level", IntegerArgumentType.integer(0))
                                        .executes(context -> setFormMastery(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "form_id"),
                                                IntegerArgumentType.getInteger(context, "level"))))))
                .then(Commands.m_82127_("constitution")
                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(0))
                                .executes(context -> setConstitutionMastery(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "level")))));
    }

    /**
     * Realm and stage are both validated before the capability is touched, so an invalid stage for
     * the chosen realm leaves the player unchanged.
     */
    private static int setRealm(CommandSourceStack source, int realmId, int stageId) throws CommandSyntaxException {
        ServerPlayer player = CSSCommandSupport.player(source);
        CultivationRealm realm = CSSCommandSupport.realmFromId(realmId);
        int stage = CSSCommandSupport.validateStage(realm, stageId);
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            data.setRealm(realm);
            data.setCultivationStage(stage);
            // Defense is updated for the new stage, with false passed as the second argument.
            data.updateDefenseOnLevelUp(stage, false);
            // Max qi becomes the qi required for the chosen realm and stage, and the progress
            // requirement is floored at 1. A required qi of 0 therefore gives a progress
            // requirement of 1.
            int maxQi = CSSCommandSupport.requiredQi(realm, stage);
            data.setMaxQi(maxQi);
            data.setRealmProgressRequired(Math.max(1, maxQi));
            // Progress restarts from the player's current qi rather than from zero.
            data.setRealmProgress(data.getQi());
            // Max stamina is reset to 100, and current stamina is raised to 100 if it is lower: 40
            // becomes 100 and 150 stays 150.
            data.setMaxStamina(100);
            data.setStamina(Math.max(data.getStamina(), 100));
            // Any meditation in progress is cancelled, and its tick count is cleared.
            data.setMeditationTicks(0);
            data.setMeditating(false);
            // Unlike the race and constitution setters, this path re-applies modifiers without the
            // health-fraction rescaling in mutateAttributesPreservingHealth.
            CultivationAttributes.applyEffectiveModifiers(player, data);
            ModNetwork.syncToTrackingAndSelf(player);
        });
        // The message reports the realm id as typed and the validated stage.
        source.m_288197_(() -> Component.m_237110_("command.xianxia_cultivation.set_realm", realmId, stage), true);
        return 1;
    }

    private static int setRace(CommandSourceStack source, String raceName) throws CommandSyntaxException {
        ServerPlayer player = CSSCommandSupport.player(source);
        PlayerRace race = CSSCommandSupport.parseRace(raceName);
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data ->
                CSSCommandSupport.mutateAttributesPreservingHealth(player, data, mutable -> {
                    // Both "dragon" and "pure_dragon" parse to PlayerRace.DRAGON. The chosen-race
                    // flag is set so the player counts as having picked a race.
                    mutable.setRace(race);
                    mutable.setHasChosenRace(true);
                }));
        source.m_288197_(() -> Component.m_237110_("command.xianxia_cultivation.set_race", Component.m_237115_(race.getTranslationKey())), true);
        return 1;
    }

    private static int setConstitution(CommandSourceStack source, String constitutionName) throws CommandSyntaxException {
        ServerPlayer player = CSSCommandSupport.player(source);
        ConstitutionType constitution = CSSCommandSupport.parseConstitution(constitutionName);
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data ->
                CSSCommandSupport.mutateAttributesPreservingHealth(player, data, mutable -> {
                    // The constitution is marked as assigned but inactive, so a player switched
                    // from an active constitution ends up with it off.
                    mutable.setConstitution(constitution);
                    mutable.setHasAssignedConstitution(true);
                    mutable.setConstitutionActive(false);
                }));
        source.m_288197_(() -> Component.m_237110_("command.xianxia_cultivation.set_constitution", Component.m_237115_(constitution.getTranslationKey())), true);
        return 1;
    }

    private static int setTalent(CommandSourceStack source, String talentName, String traitName) throws CommandSyntaxException {
        ServerPlayer player = CSSCommandSupport.player(source);
        // The talent may be given as a tier number or as a name; parseTalent tries the number
        // first.
        CultivationTalent talent = CSSCommandSupport.parseTalent(talentName);
        CultivationTrait trait = CSSCommandSupport.parseTrait(traitName);
        // The capability update is done entirely in CommonForgeEvents.setTalentAndTrait, and no
        // capability is read here.
        CommonForgeEvents.setTalentAndTrait(player, talent, trait);
        source.m_288197_(() -> Component.m_237110_(
                "command.xianxia_cultivation.set_talent",
                Component.m_237115_(talent.getTranslationKey()),
                Component.m_237115_(trait.getTranslationKey())), true);
        return 1;
    }

    private static int setTechniqueMastery(CommandSourceStack source, String techniqueId, int level) throws CommandSyntaxException {
        // The ability id is checked before the player is resolved, so an unknown id fails even
        // from a non-player source.
        CSSCommandSupport.validateAbility(techniqueId);
        ServerPlayer player = CSSCommandSupport.player(source);
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // "qi_fist" is the only accepted technique, so the Qi Fist fields are written
            // directly. The technique is granted if the player lacked it, and its points restart
            // at 0.
            data.setHasQiFist(true);
            data.setQiFistMasteryLevel(level);
            data.setQiFistMasteryPoints(0);
            ModNetwork.syncToTrackingAndSelf(player);
            // The message is sent inside the lambda, so a player without the capability gets no
            // message, yet the command still returns 1.
            source.m_288197_(() -> Component.m_237110_("command.xianxia_cultivation.set_mastery.technique", techniqueId, data.getQiFistMasteryLevel()), true);
        });
        return 1;
    }

    private static int setFormMastery(CommandSourceStack source, String formId, int level) throws CommandSyntaxException {
        CSSCommandSupport.validateForm(formId);
        ServerPlayer player = CSSCommandSupport.player(source);
        // The form mastery is changed through the health-preserving helper, so modifiers that
        // depend on it are re-applied and health keeps its fraction.
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> CSSCommandSupport.mutateAttributesPreservingHealth(player, data, mutable -> {
            mutable.setPartialDragonTransformationMastery(level);
            mutable.setPartialDragonTransformationMasteryPoints(0);
        }));
        // A second capability lookup reads back the stored level for the message, so the message
        // shows what the data holds after the change.
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data ->
                source.m_288197_(() -> Component.m_237110_("command.xianxia_cultivation.set_mastery.form", formId, data.getPartialDragonTransformationMastery()), true));
        return 1;
    }

    private static int setConstitutionMastery(CommandSourceStack source, int level) throws CommandSyntaxException {
        ServerPlayer player = CSSCommandSupport.player(source);
        // Setting the level resets the accumulated points to 0, so progress toward the next level
        // starts fresh.
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> CSSCommandSupport.mutateAttributesPreservingHealth(player, data, mutable -> {
            mutable.setConstitutionMasteryLevel(level);
            mutable.setConstitutionMasteryPoints(0);
        }));
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data ->
                source.m_288197_(() -> Component.m_237110_("command.xianxia_cultivation.set_mastery.constitution", data.getConstitutionMasteryLevel()), true));
        return 1;
    }
}
