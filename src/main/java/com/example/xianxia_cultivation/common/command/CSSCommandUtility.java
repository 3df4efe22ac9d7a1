/*
 * Builds the "utility" command branch with three subcommands, reset, give_items and reroll, each
 * acting on the player that CSSCommandSupport.player resolves from the command source. Each
 * handler does its work, sends a translatable success message through the source (the true
 * argument marks it for broadcast to admins) and returns 1 as the command result. create() returns
 * the builder without registering it, so a caller can nest it under a parent literal.
 */
package com.example.xianxia_cultivation.common.command;

import com.example.xianxia_cultivation.capability.CultivationData;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.common.CommonForgeEvents;
import com.example.xianxia_cultivation.common.CultivationAttributes;
import com.example.xianxia_cultivation.common.RealmSuppressionHandler;
import com.example.xianxia_cultivation.common.SwordFlightManager;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.registry.ModEffects;
import com.example.xianxia_cultivation.registry.ModItems;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

final class CSSCommandUtility {
    private CSSCommandUtility() {}

    static LiteralArgumentBuilder<CommandSourceStack> create() {
        return Commands.m_82127_("utility")
                .then(Commands.m_82127_("reset").executes(context -> reset(context.getSource())))
                .then(Commands.m_82127_("give_items").executes(context -> giveItems(context.getSource())))
                .then(Commands.m_82127_("reroll").executes(context -> reroll(context.getSource())));
    }

    /**
     * The capability work runs only if the player has the cultivation capability, but the success
     * message is sent in either case; sword flight is disabled first, so it is switched off using
     * the player's state before the data is overwritten.
     */
    private static int reset(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = CSSCommandSupport.player(source);
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(capability -> {
            SwordFlightManager.disable(player, capability, false);
            // Restores defaults in place by copying the serialized form of a freshly constructed
            // CultivationData into the existing capability object rather than replacing it.
            capability.deserializeNBT(new CultivationData().serializeNBT());
            // Both choice flags are set to false after the copy, so they end false whatever the
            // defaults of a new CultivationData contain.
            capability.setHasChosenRace(false);
            capability.setHasChosenQiColor(false);
            // Must follow the deserialize so attribute modifiers are recomputed from the reset
            // data rather than the old values.
            CultivationAttributes.applyEffectiveModifiers(player, capability);
            player.m_21153_(player.m_21233_());
            if (!player.m_7500_() && !player.m_5833_()) {
                player.m_150110_().f_35935_ = false;
                player.m_150110_().f_35936_ = false;
                player.m_6885_();
            }
            player.m_21195_(ModEffects.QI_DEVIATION.get());
            player.m_21195_(ModEffects.DRAGON_EXHAUSTION.get());
            // Drops any realm-suppression entry stored for this player.
            RealmSuppressionHandler.clear(player.m_20148_());
            // Synced last so the player and tracking clients receive the fully reset state in one
            // update.
            ModNetwork.syncToTrackingAndSelf(player);
        });
        source.m_288197_(() -> Component.m_237115_("command.xianxia_cultivation.reset"), true);
        return 1;
    }

    /**
     * Each stack is handed to giveOrDrop on its own, so whatever does not fit is handled per
     * stack; the three herb tiers come as full stacks of 64.
     */
    private static int giveItems(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = CSSCommandSupport.player(source);
        CSSCommandSupport.giveOrDrop(player, new ItemStack(ModItems.QI_UNLOCKING_PILL.get()));
        CSSCommandSupport.giveOrDrop(player, new ItemStack(ModItems.ALCHEMY_CAULDRON.get()));
        CSSCommandSupport.giveOrDrop(player, new ItemStack(ModItems.SPIRIT_HERB_TIER_1.get(), 64));
        CSSCommandSupport.giveOrDrop(player, new ItemStack(ModItems.SPIRIT_HERB_TIER_2.get(), 64));
        CSSCommandSupport.giveOrDrop(player, new ItemStack(ModItems.SPIRIT_HERB_TIER_3.get(), 64));
        source.m_288197_(() -> Component.m_237115_("command.xianxia_cultivation.give_items"), true);
        return 1;
    }

    /**
     * All talent logic lives in CommonForgeEvents.rerollTalent; this handler only resolves the
     * player and reports success.
     */
    private static int reroll(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = CSSCommandSupport.player(source);
        CommonForgeEvents.rerollTalent(player);
        source.m_288197_(() -> Component.m_237115_("command.xianxia_cultivation.reroll"), true);
        return 1;
    }
}
