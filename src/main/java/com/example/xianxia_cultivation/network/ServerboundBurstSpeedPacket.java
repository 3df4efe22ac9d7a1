/*
 * Carries one on/off flag from the client, written as a single boolean and read back the same way,
 * and on the server's main thread stores it for the sending player through
 * CommonForgeEvents.setBurstSpeedRequested.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CommonForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client turns its burst-speed request on or off. */
public record ServerboundBurstSpeedPacket(boolean active) {

    public static void encode(ServerboundBurstSpeedPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.active);
    }

    public static ServerboundBurstSpeedPacket decode(FriendlyByteBuf buf) {
        return new ServerboundBurstSpeedPacket(buf.readBoolean());
    }

    /**
     * Records or clears the request; the server only honours it for sprinting cultivators.
     */
    public static void handle(ServerboundBurstSpeedPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A missing sender leaves no player to attach the flag to, so the packet is ignored.
            if (player == null) {
                return;
            }
            CommonForgeEvents.setBurstSpeedRequested(player, packet.active);
        });
        context.setPacketHandled(true);
    }
}
