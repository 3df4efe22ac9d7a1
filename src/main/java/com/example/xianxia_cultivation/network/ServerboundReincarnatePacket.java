package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CultivationReincarnationManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client asks to reincarnate after finishing the main quests. */
public record ServerboundReincarnatePacket() {

    public static void encode(ServerboundReincarnatePacket packet, FriendlyByteBuf buf) {
    }

    public static ServerboundReincarnatePacket decode(FriendlyByteBuf buf) {
        return new ServerboundReincarnatePacket();
    }

    /**
     * The server checks that the final main quest is done and reports a refusal itself.
     */
    public static void handle(ServerboundReincarnatePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            CultivationReincarnationManager.reincarnate(player);
        });
        context.setPacketHandled(true);
    }
}
