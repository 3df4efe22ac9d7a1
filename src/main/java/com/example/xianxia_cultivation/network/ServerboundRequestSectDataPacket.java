/*
 * Empty request that makes the server call CommonForgeEvents.syncSectData for the sender. With no
 * fields, encode writes nothing and decode builds a fresh record without reading.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CommonForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Asks the server to resend the sender's sect data, for example when the sect screen opens.
 */
public record ServerboundRequestSectDataPacket() {
    public static void encode(ServerboundRequestSectDataPacket packet, FriendlyByteBuf buf) {
    }

    public static ServerboundRequestSectDataPacket decode(FriendlyByteBuf buf) {
        return new ServerboundRequestSectDataPacket();
    }

    /**
     * Each request received leads to one syncSectData call for its sender; nothing here limits how
     * often a client may ask.
     */
    public static void handle(ServerboundRequestSectDataPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                CommonForgeEvents.syncSectData(player);
            }
        });
        context.setPacketHandled(true);
    }
}
