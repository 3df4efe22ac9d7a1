/*
 * Sends one pavilion offering id to the server, where SectManager.purchase is called with the
 * sender and that id on the server thread. The id is an unchecked client string; matching it to an
 * offering happens in purchase.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.sect.SectManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Buys one pavilion offering, named by SectPavilion.Offering.getId(), with contribution points.
 */
public record ServerboundPurchaseSectPavilionPacket(String offeringId) {
    public static void encode(ServerboundPurchaseSectPavilionPacket packet, FriendlyByteBuf buf) {
        // The 64 here must equal the 64 in decode so both sides agree on the longest id allowed.
        buf.m_130072_(packet.offeringId, 64);
    }

    public static ServerboundPurchaseSectPavilionPacket decode(FriendlyByteBuf buf) {
        return new ServerboundPurchaseSectPavilionPacket(buf.m_130136_(64));
    }

    public static void handle(ServerboundPurchaseSectPavilionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                SectManager.get(player.m_284548_()).purchase(player, packet.offeringId);
            }
        });
        context.setPacketHandled(true);
    }
}
