/*
 * Tells the server which special form to toggle, and the handler maps the chosen Action to one
 * CultivationFormManager call on the server thread. The packet carries only which form is meant,
 * not whether it should end up on or off.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.CultivationFormManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client toggles one of its special forms. */
public record ServerboundToggleFormPacket(Action action) {
    /** The form to switch on or off. */
    public enum Action {
        /**
         * Routed to CultivationFormManager.togglePartialDragonTransformation.
         */
        PARTIAL_DRAGON_TRANSFORMATION,
        /**
         * Routed to CultivationFormManager.toggleConstitution, whose name differs from this
         * constant's.
         */
        NATURAL_SPIRITUAL_BODY
    }

    public static void encode(ServerboundToggleFormPacket packet, FriendlyByteBuf buf) {
        buf.m_130068_(packet.action);
    }

    public static ServerboundToggleFormPacket decode(FriendlyByteBuf buf) {
        return new ServerboundToggleFormPacket(buf.m_130066_(Action.class));
    }

    /**
     * Race, Qi and awakening requirements are checked by CultivationFormManager.
     */
    public static void handle(ServerboundToggleFormPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // This is a switch statement, not an expression, so a new Action constant without a
            // case compiles but does nothing when received.
            switch (packet.action) {
                case PARTIAL_DRAGON_TRANSFORMATION -> CultivationFormManager.togglePartialDragonTransformation(player);
                case NATURAL_SPIRITUAL_BODY -> CultivationFormManager.toggleConstitution(player);
            }
        });
        context.setPacketHandled(true);
    }
}
