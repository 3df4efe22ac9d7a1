/*
 * Carries the aura colour a client picked when confirming its awakening and hands it, with the
 * sender, to CommonForgeEvents.confirmAwakening on the server thread. The colour travels as one
 * whole int, so any value the client sends reaches the handler unchanged.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CommonForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client confirms its awakening with the chosen aura colour. */
public record ServerboundConfirmAwakeningPacket(int auraColorRgb) {

    /**
     * Writes exactly one int, which decode reads back in the same form; the two must change
     * together.
     */
    public static void encode(ServerboundConfirmAwakeningPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.auraColorRgb);
    }

    public static ServerboundConfirmAwakeningPacket decode(FriendlyByteBuf buf) {
        return new ServerboundConfirmAwakeningPacket(buf.readInt());
    }

    /**
     * Stores the chosen aura colour and closes the awakening choice.
     */
    public static void handle(ServerboundConfirmAwakeningPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork runs the lambda on the main server thread; a null sender means no player to
        // apply it to, so the packet is dropped.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            CommonForgeEvents.confirmAwakening(player, packet.auraColorRgb);
        });
        context.setPacketHandled(true);
    }
}
