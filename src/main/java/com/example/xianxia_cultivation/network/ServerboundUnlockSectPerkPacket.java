/*
 * Asks the server to unlock one sect perk by passing the sender and the chosen Perk to
 * SectManager.unlockPerk on the server thread. The packet holds only the perk.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.sect.SectManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * The patriarch buys a sect perk with vault Qi.
 */
public record ServerboundUnlockSectPerkPacket(Perk perk) {
    /**
     * handle forwards the constant unchanged; the cost and rank checks for each perk are left to
     * unlockPerk.
     */
    public enum Perk {
        QI_REGEN,
        DEFENSE
    }

    public static void encode(ServerboundUnlockSectPerkPacket packet, FriendlyByteBuf buf) {
        buf.m_130068_(packet.perk);
    }

    public static ServerboundUnlockSectPerkPacket decode(FriendlyByteBuf buf) {
        return new ServerboundUnlockSectPerkPacket(buf.m_130066_(Perk.class));
    }

    public static void handle(ServerboundUnlockSectPerkPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                // The perk is forwarded without any check, even when the sender is in no sect.
                SectManager.get(player.m_284548_()).unlockPerk(player, packet.perk);
            }
        });
        context.setPacketHandled(true);
    }
}
