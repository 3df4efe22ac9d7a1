/*
 * Sends a Qi amount to the server, where SectManager.donate is called with the sender and that
 * amount on the server thread. The packet does no range check of its own, so zero or negative
 * amounts reach donate exactly as the client sent them.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.sect.SectManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Moves amount of the sender's Qi into their sect's vault, if they hold that much.
 */
public record ServerboundDonateSectQiPacket(int amount) {
    /**
     * encode and decode use a matching pair of calls for the amount, so replacing one requires
     * replacing the other.
     */
    public static void encode(ServerboundDonateSectQiPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.amount);
    }

    public static ServerboundDonateSectQiPacket decode(FriendlyByteBuf buf) {
        return new ServerboundDonateSectQiPacket(buf.m_130242_());
    }

    public static void handle(ServerboundDonateSectQiPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                SectManager.get(player.m_284548_()).donate(player, packet.amount);
            }
        });
        context.setPacketHandled(true);
    }
}
