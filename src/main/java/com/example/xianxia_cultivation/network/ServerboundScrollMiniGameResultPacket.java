/*
 * Reports how a scroll mini-game ended, as the challenge type, session UUID, outcome and typed
 * sequence, and hands the whole record with the sender to TechniqueChallengeManager.resolve on the
 * server thread. The four fields are written and read in one fixed order, so encode and decode
 * must always change together.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.technique.TechniqueChallengeManager;
import com.example.xianxia_cultivation.technique.TechniqueChallengeType;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Result of a scroll mini-game. SUCCESS carries the whole sequence; FAILED and ABANDONED carry "".
 * The server trusts none of it until TechniqueChallengeManager matches it to its open session.
 */
public record ServerboundScrollMiniGameResultPacket(TechniqueChallengeType type, UUID sessionId, Outcome outcome, String enteredSequence) {
    /**
     * Used by both encode and decode, so one constant keeps the two length limits equal.
     */
    private static final int MAX_SEQUENCE_LENGTH = 64;

    /**
     * Sent with the same buffer call as the challenge type; the outcome is not checked against the
     * sequence here.
     */
    public enum Outcome {
        SUCCESS,
        FAILED,
        ABANDONED
    }

    public static void encode(ServerboundScrollMiniGameResultPacket packet, FriendlyByteBuf buf) {
        buf.m_130068_(packet.type);
        buf.m_130077_(packet.sessionId);
        buf.m_130068_(packet.outcome);
        buf.m_130072_(packet.enteredSequence, MAX_SEQUENCE_LENGTH);
    }

    public static ServerboundScrollMiniGameResultPacket decode(FriendlyByteBuf buf) {
        return new ServerboundScrollMiniGameResultPacket(
                buf.m_130066_(TechniqueChallengeType.class),
                buf.m_130259_(),
                buf.m_130066_(Outcome.class),
                buf.m_130136_(MAX_SEQUENCE_LENGTH)
        );
    }

    public static void handle(ServerboundScrollMiniGameResultPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // The whole packet is passed rather than single fields, so the manager sees type,
            // session id, outcome and sequence together.
            TechniqueChallengeManager.resolve(player, packet);
        });
        context.setPacketHandled(true);
    }
}
