/*
 * Carries one member action with a sect name and a target player's name, and forwards all three
 * with the sender to SectManager.manage on the server thread. This code does no permission check
 * and no name lookup. It only decodes and forwards.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.sect.SectManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * A member-management action on a named player. The target limit matches the screen's 16-character
 * box, the sect limit the 32-character sect names.
 */
public record ServerboundSectManagementPacket(Action action, String sectName, String targetPlayerName) {
    /**
     * handle forwards the constant unchanged, so what each action does is decided entirely by
     * SectManager.manage.
     */
    public enum Action {
        INVITE,
        PROMOTE,
        KICK
    }

    /**
     * Order is action, sect name, target name; decode reads the same order with the same 32 and 16
     * limits, so swapping the two strings on one side would mix them up.
     */
    public static void encode(ServerboundSectManagementPacket packet, FriendlyByteBuf buf) {
        buf.m_130068_(packet.action);
        buf.m_130072_(packet.sectName, 32);
        buf.m_130072_(packet.targetPlayerName, 16);
    }

    public static ServerboundSectManagementPacket decode(FriendlyByteBuf buf) {
        return new ServerboundSectManagementPacket(buf.m_130066_(Action.class), buf.m_130136_(32), buf.m_130136_(16));
    }

    public static void handle(ServerboundSectManagementPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A missing sender means there is no acting player, so nothing is forwarded.
            if (player != null) {
                SectManager.get(player.m_284548_()).manage(player, packet.action, packet.sectName, packet.targetPlayerName);
            }
        });
        context.setPacketHandled(true);
    }
}
