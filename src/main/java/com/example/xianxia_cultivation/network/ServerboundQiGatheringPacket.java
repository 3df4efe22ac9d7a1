package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CommonForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client asks to start or stop continuous Qi gathering. */
public record ServerboundQiGatheringPacket(boolean gathering) {

    public static void encode(ServerboundQiGatheringPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.gathering);
    }

    public static ServerboundQiGatheringPacket decode(FriendlyByteBuf buf) {
        return new ServerboundQiGatheringPacket(buf.readBoolean());
    }

    /**
     * Sent again while the gather key is held; the server keeps the timer, so repeats are harmless.
     */
    public static void handle(ServerboundQiGatheringPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            CommonForgeEvents.setQiGathering(player, packet.gathering);
        });
        context.setPacketHandled(true);
    }
}
