/*
 * Toggles one of three player skills on request: flight, sword flight or Qi fist. handle runs on
 * the server thread and drops the request unless the sender has the cultivation capability and is
 * a cultivator. It then routes FLIGHT to CommonForgeEvents, SWORD_FLIGHT to SwordFlightManager
 * together with the cultivation data, and QI_FIST to QiFistEvents.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.common.CommonForgeEvents;
import com.example.xianxia_cultivation.common.QiFistEvents;
import com.example.xianxia_cultivation.common.SwordFlightManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundToggleSkillPacket(Skill skill) {

    public enum Skill {
        FLIGHT,
        SWORD_FLIGHT,
        QI_FIST
    }

    public static void encode(ServerboundToggleSkillPacket packet, FriendlyByteBuf buf) {
        buf.m_130068_(packet.skill);
    }

    public static ServerboundToggleSkillPacket decode(FriendlyByteBuf buf) {
        return new ServerboundToggleSkillPacket(buf.m_130066_(Skill.class));
    }

    public static void handle(ServerboundToggleSkillPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            // A player without the capability maps to false through orElse, so they count as a
            // non-cultivator and nothing toggles.
            boolean isCultivator = player.getCapability(CultivationProvider.CULTIVATION)
                    .map(ICultivationData::isCultivator).orElse(false);
            if (!isCultivator) {
                return;
            }

            if (packet.skill == Skill.FLIGHT) {
                CommonForgeEvents.toggleFlightSkill(player);
            } else if (packet.skill == Skill.SWORD_FLIGHT) {
                // Only sword flight needs the data object, so the capability is read again here;
                // the earlier lookup kept just the boolean.
                player.getCapability(CultivationProvider.CULTIVATION)
                        .ifPresent(data -> SwordFlightManager.toggle(player, data));
            } else if (packet.skill == Skill.QI_FIST) {
                QiFistEvents.toggleQiFistSkill(player);
            }
        });
        context.setPacketHandled(true);
    }
}
