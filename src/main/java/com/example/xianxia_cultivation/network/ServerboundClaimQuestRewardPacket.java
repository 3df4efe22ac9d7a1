package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.common.CultivationQuestManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Claims the mission named by the player's pending reward. The packet carries no id, so the
 * server decides which mission is meant; with no pending reward (mission id 0) the claim fails.
 */
public record ServerboundClaimQuestRewardPacket() {

    public static void encode(ServerboundClaimQuestRewardPacket packet, FriendlyByteBuf buf) {
    }

    public static ServerboundClaimQuestRewardPacket decode(FriendlyByteBuf buf) {
        return new ServerboundClaimQuestRewardPacket();
    }

    public static void handle(ServerboundClaimQuestRewardPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data ->
                    CultivationQuestManager.claimReward(player, data.getPendingReward().missionId()));
        });
        context.setPacketHandled(true);
    }
}
