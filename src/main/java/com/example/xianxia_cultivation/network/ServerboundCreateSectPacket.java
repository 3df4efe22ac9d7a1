/*
 * Carries a sect name and an alignment from the client and passes both, with the sender, to
 * SectManager.create on the server thread. This code checks neither value. create receives the
 * decoded name and alignment as they are.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.sect.SectAlignment;
import com.example.xianxia_cultivation.sect.SectManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Founds a sect with the sender as patriarch. The name limit matches the screen's 32-character box.
 */
public record ServerboundCreateSectPacket(String sectName, SectAlignment alignment) {
    /**
     * Name first, then alignment; decode reads them in this order with the same 32 limit, so
     * changing one side alone would read the alignment from the wrong bytes.
     */
    public static void encode(ServerboundCreateSectPacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.sectName, 32);
        buf.m_130068_(packet.alignment);
    }

    public static ServerboundCreateSectPacket decode(FriendlyByteBuf buf) {
        return new ServerboundCreateSectPacket(buf.m_130136_(32), buf.m_130066_(SectAlignment.class));
    }

    public static void handle(ServerboundCreateSectPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Without a sender there is no player to look up a SectManager for, so the request is
            // ignored.
            if (player != null) {
                SectManager.get(player.m_284548_()).create(player, packet.sectName, packet.alignment);
            }
        });
        context.setPacketHandled(true);
    }
}
