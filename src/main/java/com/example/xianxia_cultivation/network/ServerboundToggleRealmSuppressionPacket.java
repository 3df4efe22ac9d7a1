/*
 * Flips the player's realm suppression on or off. The packet has no payload, so encode writes
 * nothing and decode builds an empty record. handle, on the server thread, requires the player to
 * be a cultivator who has realm suppression. It then toggles the flag, tells the player the new
 * state, and syncs the updated data to the player and those tracking them.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.capability.CultivationProvider;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundToggleRealmSuppressionPacket() {

    public static void encode(ServerboundToggleRealmSuppressionPacket packet, FriendlyByteBuf buf) {
    }

    public static ServerboundToggleRealmSuppressionPacket decode(FriendlyByteBuf buf) {
        return new ServerboundToggleRealmSuppressionPacket();
    }

    public static void handle(ServerboundToggleRealmSuppressionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
                // Players failing either condition, or lacking the capability, get no message and
                // no change.
                if (!data.isCultivator() || !data.hasRealmSuppression()) {
                    return;
                }
                data.toggleRealmSuppressionActive();
                // The message is chosen after toggling, so it reports the new state; a toggle that
                // turns suppression on shows the activated text.
                player.m_213846_(Component.m_237115_(data.isRealmSuppressionActive()
                        ? "message.xianxia_cultivation.realm_suppression_activated"
                        : "message.xianxia_cultivation.realm_suppression_deactivated"));
                // Sync comes after the toggle so clients receive the flag already flipped.
                ModNetwork.syncToTrackingAndSelf(player);
            });
        });
        context.setPacketHandled(true);
    }
}
