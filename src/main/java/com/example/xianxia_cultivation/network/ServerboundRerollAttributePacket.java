package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CommonForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client spends one awakening reroll on its talent or trait. */
public record ServerboundRerollAttributePacket(RerollType type) {
    /** Which awakening attribute to reroll; anything but TALENT rerolls the trait. */
    public enum RerollType {
        TALENT,
        TRAIT
    }

    public static void encode(ServerboundRerollAttributePacket packet, FriendlyByteBuf buf) {
        buf.m_130068_(packet.type);
    }

    public static ServerboundRerollAttributePacket decode(FriendlyByteBuf buf) {
        return new ServerboundRerollAttributePacket(buf.m_130066_(RerollType.class));
    }

    /**
     * Reroll count and realm are checked on the server, which also spends the reroll.
     */
    public static void handle(ServerboundRerollAttributePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            CommonForgeEvents.rerollAwakeningAttribute(player, packet.type);
        });
        context.setPacketHandled(true);
    }
}
