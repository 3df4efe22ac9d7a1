/*
 * Lets the client act on a mission by id: accept it, start its manual objective, claim its reward,
 * or remove a completed secondary mission. handle runs on the server thread and maps each Action
 * to one CultivationQuestManager call, passing the sending player and the mission id as received.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CultivationQuestManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * missionId arrives straight from the client; this packet itself checks nothing about it before
 * handing it on.
 */
public record ServerboundMissionActionPacket(int missionId, Action action) {
    public enum Action {
        ACCEPT,
        START,
        CLAIM,
        REMOVE
    }

    public static void encode(ServerboundMissionActionPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.missionId);
        buf.m_130068_(packet.action);
    }

    public static ServerboundMissionActionPacket decode(FriendlyByteBuf buf) {
        return new ServerboundMissionActionPacket(buf.m_130242_(), buf.m_130066_(Action.class));
    }

    public static void handle(ServerboundMissionActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            // The switch covers all four actions, so every decoded action reaches exactly one
            // manager call. A null sender was already dropped above.
            switch (packet.action) {
                case ACCEPT -> CultivationQuestManager.acceptMission(player, packet.missionId);
                case START -> CultivationQuestManager.startManualObjective(player, packet.missionId);
                case CLAIM -> CultivationQuestManager.claimReward(player, packet.missionId);
                case REMOVE -> CultivationQuestManager.removeCompletedSecondaryMission(player, packet.missionId);
            }
        });
        context.setPacketHandled(true);
    }
}
