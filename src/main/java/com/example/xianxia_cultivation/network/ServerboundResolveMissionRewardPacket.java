/*
 * Carries a mission id and an accept-or-decline flag to the server, which passes both with the
 * sender to CultivationQuestManager.resolveTraitReward on the server thread. The id arrives as the
 * client sent it.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CultivationQuestManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * The player's answer to a mission's trait offer. Whether the mission may be claimed is checked by
 * CultivationQuestManager.resolveTraitReward.
 */
public record ServerboundResolveMissionRewardPacket(int missionId, boolean accept) {

    /**
     * Id first, then the flag; decode reads in the same order, so reordering either side alone
     * would misread both values.
     */
    public static void encode(ServerboundResolveMissionRewardPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.missionId);
        buf.writeBoolean(packet.accept);
    }

    public static ServerboundResolveMissionRewardPacket decode(FriendlyByteBuf buf) {
        return new ServerboundResolveMissionRewardPacket(buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(ServerboundResolveMissionRewardPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // The accept flag goes through unchanged; declining is handled by the same call, not
            // by skipping it.
            CultivationQuestManager.resolveTraitReward(player, packet.missionId, packet.accept);
        });
        context.setPacketHandled(true);
    }
}
