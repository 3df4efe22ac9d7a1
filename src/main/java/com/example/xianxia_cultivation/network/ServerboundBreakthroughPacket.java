/*
 * Asks the server to attempt a breakthrough for the sender; the packet carries no fields, so
 * encode writes nothing and decode returns a fresh empty instance.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CommonForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client confirms a stage or realm breakthrough attempt. */
public record ServerboundBreakthroughPacket() {

    public static void encode(ServerboundBreakthroughPacket packet, FriendlyByteBuf buf) {
    }

    public static ServerboundBreakthroughPacket decode(FriendlyByteBuf buf) {
        return new ServerboundBreakthroughPacket();
    }

    /**
     * No payload: every breakthrough gate (Qi, dao, tribulation) is checked on the server.
     */
    public static void handle(ServerboundBreakthroughPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The request is handled on the main server thread rather than the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // getSender can be null, for example when the packet was received on the client; then
            // there is no player and the request is dropped.
            if (player == null) {
                return;
            }
            CommonForgeEvents.requestStageBreakthrough(player);
        });
        context.setPacketHandled(true);
    }
}
