/*
 * Implements the read-only /css get subcommands. Each one resolves the player through
 * CSSCommandSupport and replies with a single translated line built from that player's cultivation
 * data: realm and qi, identity traits, or mastery levels. Nothing is changed or synced.
 */
package com.example.xianxia_cultivation.common.command;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** /css get subtree: reads progression, profile, and ability snapshots. */
final class CSSCommandGet {
    private CSSCommandGet() {
    }

    /**
     * The three leaves take no arguments.
     */
    static LiteralArgumentBuilder<CommandSourceStack> create() {
        return Commands.m_82127_("get")
                .then(Commands.m_82127_("progression").executes(context -> progression(context.getSource())))
                .then(Commands.m_82127_("identity").executes(context -> identity(context.getSource())))
                .then(Commands.m_82127_("mastery").executes(context -> mastery(context.getSource())));
    }

    /**
     * Reports the realm name, stage, current and maximum qi, and comprehension rounded by
     * formatDecimal. The lookup may throw CommandSyntaxException, as the signature declares.
     */
    private static int progression(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = CSSCommandSupport.player(source);
        // The reply is built only when the capability is present. Otherwise the command still
        // returns 1 and prints nothing. Unlike the add commands, which pass true, this passes
        // false.
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> source.m_288197_(() ->
                Component.m_237110_("command.xianxia_cultivation.get.progression",
                        Component.m_237115_(data.getRealm().getTranslationKey()),
                        data.getCultivationStage(),
                        data.getQi(),
                        data.getMaxQi(),
                        CSSCommandSupport.formatDecimal(data.getDaoComprehension())), false));
        return 1;
    }

    /**
     * Each identity field is sent as a translation key, so the client renders it in its own
     * language.
     */
    private static int identity(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = CSSCommandSupport.player(source);
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> source.m_288197_(() ->
                Component.m_237110_("command.xianxia_cultivation.get.identity",
                        Component.m_237115_(data.getRace().getTranslationKey()),
                        Component.m_237115_(data.getConstitution().getTranslationKey()),
                        Component.m_237115_(data.getTalent().getTranslationKey()),
                        Component.m_237115_(data.getTrait().getTranslationKey())), false));
        return 1;
    }

    /**
     * Reports Qi Fist mastery level, partial dragon transformation mastery and constitution
     * mastery level as raw values.
     */
    private static int mastery(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = CSSCommandSupport.player(source);
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> source.m_288197_(() ->
                Component.m_237110_("command.xianxia_cultivation.get.mastery",
                        data.getQiFistMasteryLevel(),
                        data.getPartialDragonTransformationMastery(),
                        data.getConstitutionMasteryLevel()), false));
        return 1;
    }
}
