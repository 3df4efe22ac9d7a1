package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.RealmSuppressionHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client holds the realm-suppression key this tick. */
public record ServerboundSuppressionActionPacket() {

    public static void encode(ServerboundSuppressionActionPacket packet, FriendlyByteBuf buf) {
    }

    public static ServerboundSuppressionActionPacket decode(FriendlyByteBuf buf) {
        return new ServerboundSuppressionActionPacket();
    }

    /**
     * Sent every tick while the suppression key is held; the server keeps the input alive briefly.
     */
    public static void handle(ServerboundSuppressionActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            RealmSuppressionHandler.handleSuppressionInput(player);
        });
        context.setPacketHandled(true);
    }
}
