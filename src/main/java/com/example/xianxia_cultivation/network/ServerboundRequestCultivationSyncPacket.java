package com.example.xianxia_cultivation.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client asks for a fresh snapshot of its own cultivation data. */
public record ServerboundRequestCultivationSyncPacket() {

    public static void encode(ServerboundRequestCultivationSyncPacket packet, FriendlyByteBuf buf) {
    }

    public static ServerboundRequestCultivationSyncPacket decode(FriendlyByteBuf buf) {
        return new ServerboundRequestCultivationSyncPacket();
    }

    /**
     * Always answers with a full snapshot through the non-deduplicated path, because the client drops
     * its snapshots when entities leave and the dedup cache would otherwise suppress the reply.
     */
    public static void handle(ServerboundRequestCultivationSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            ModNetwork.syncPlayerDataTo(player, player);
        });
        context.setPacketHandled(true);
    }
}
