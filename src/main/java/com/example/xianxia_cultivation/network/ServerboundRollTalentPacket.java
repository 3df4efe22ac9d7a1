package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CommonForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client asks for the first talent and trait roll. */
public record ServerboundRollTalentPacket() {

    public static void encode(ServerboundRollTalentPacket packet, FriendlyByteBuf buf) {
    }

    public static ServerboundRollTalentPacket decode(FriendlyByteBuf buf) {
        return new ServerboundRollTalentPacket();
    }

    /**
     * The server allows the roll only once, in Qi Condensation, before a talent exists.
     */
    public static void handle(ServerboundRollTalentPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            CommonForgeEvents.rollTalentIfAllowed(player);
        });
        context.setPacketHandled(true);
    }
}
