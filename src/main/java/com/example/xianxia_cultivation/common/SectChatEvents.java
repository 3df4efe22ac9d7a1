/*
 * Replaces the normal chat line of any player who has both a non-blank sect and a rank other than
 * NONE. It builds a translated line from the sect name in gold, the translated rank in aqua, the
 * display name in white and the original message, all on dark gray. It then cancels the event and
 * sends that line to the server's whole player list. Players without the capability, or without
 * both a sect and a rank, chat normally.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.sect.SectRank;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SectChatEvents {
    private SectChatEvents() {
    }

    @SubscribeEvent
    public static void formatSectChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (data.getCurrentSect().isBlank() || data.getSectRank() == SectRank.NONE) {
                return;
            }

            Component message = Component.m_237110_("chat.xianxia_cultivation.sect",
                Component.m_237113_(data.getCurrentSect()).m_130940_(ChatFormatting.GOLD),
                Component.m_237115_(data.getSectRank().getTranslationKey()).m_130940_(ChatFormatting.AQUA),
                player.m_5446_().m_6881_().m_130940_(ChatFormatting.WHITE),
                event.getMessage())
                .m_130940_(ChatFormatting.DARK_GRAY);

            // Cancelling is what stops the default line, so each message is seen once in sect
            // format.
            event.setCanceled(true);
            player.f_8924_.m_6846_().m_240416_(message, false);
        });
    }
}
