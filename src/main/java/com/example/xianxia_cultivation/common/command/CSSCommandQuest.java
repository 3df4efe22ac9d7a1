/*
 * Registers a "quest" command branch with "skip" and "complete" subcommands, each taking a mission
 * category and a 1-based number. The number picks the Nth mission of that category, in the order
 * MissionRegistry.MISSIONS lists them, and CultivationQuestManager then skips or completes it for
 * the player running the command. The command returns 1 only when the manager reports a change; an
 * unknown category, an out-of-range number or an unchanged mission all return 0.
 */
package com.example.xianxia_cultivation.common.command;

import com.example.xianxia_cultivation.common.CultivationQuestManager;
import com.example.xianxia_cultivation.mission.Mission;
import com.example.xianxia_cultivation.mission.MissionRegistry;
import com.example.xianxia_cultivation.mission.MissionType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class CSSCommandQuest {

    private CSSCommandQuest() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> create() {
        return Commands.m_82127_("quest")
                .then(action("skip", false))
                .then(action("complete", true));
    }

    /**
     * Both subcommands share this argument chain, and the complete flag is captured by the
     * executes lambda, so one updateMission serves both.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> action(String name, boolean complete) {
        return Commands.m_82127_(name)
                .then(Commands.m_82129_("category", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(CSSCommandSupport.MISSION_CATEGORIES, builder))
                        .then(Commands.m_82129_("number", IntegerArgumentType.integer(1))
                                .executes(context -> updateMission(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "category"),
                                        IntegerArgumentType.getInteger(context, "number"),
                                        complete))));
    }

    private static int updateMission(CommandSourceStack source, String category, int number, boolean complete) throws CommandSyntaxException {
        // Resolving the player first means a non-player source throws before any mission lookup.
        ServerPlayer player = CSSCommandSupport.player(source);
        Mission mission = resolveMission(source, category, number);
        if (mission == null) {
            return 0;
        }
        boolean changed = complete
                ? CultivationQuestManager.completeMission(player, mission.id())
                : CultivationQuestManager.skipMission(player, mission.id());
        // An unchanged mission returns 0 and sends no message.
        if (!changed) {
            return 0;
        }
        String key = complete ? "command.xianxia_cultivation.complete_mission" : "command.xianxia_cultivation.skip_mission";
        // The message echoes the category as typed, so "MAIN" stays upper case.
        source.m_288197_(() -> Component.m_237110_(key, category, number), true);
        return 1;
    }

    private static Mission resolveMission(CommandSourceStack source, String category, int number) {
        MissionType type = missionType(category);
        if (type == null) {
            source.m_81352_(Component.m_237115_("command.xianxia_cultivation.invalid_mission_category"));
            return null;
        }

        // Filtering keeps registry order, so with three MAIN missions, "main 2" is the second MAIN
        // entry in the list.
        List<Mission> missions = MissionRegistry.MISSIONS.stream()
                .filter(mission -> mission.type() == type)
                .toList();
        if (number > missions.size()) {
            source.m_81352_(Component.m_237110_(
                    "command.xianxia_cultivation.invalid_mission_number",
                    number,
                    missions.size()));
            return null;
        }
        // The number is converted to a 0-based index, so number 1 reads index 0.
        return missions.get(number - 1);
    }

    private static MissionType missionType(String category) {
        // Matching ignores case under Locale.ROOT, and the two accepted words are the ones
        // MISSION_CATEGORIES suggests.
        return switch (category.toLowerCase(Locale.ROOT)) {
            case "main" -> MissionType.MAIN;
            case "secondary" -> MissionType.SECONDARY;
            default -> null;
        };
    }
}
