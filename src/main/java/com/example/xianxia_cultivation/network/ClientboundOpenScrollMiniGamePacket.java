package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.technique.TechniqueChallengeType;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Opens the scroll mini-game for a challenge started by TechniqueChallengeManager. The session id
 * comes back in the result packet so the server can match it.
 */
public record ClientboundOpenScrollMiniGamePacket(TechniqueChallengeType type, UUID sessionId, String sequence, int attempts) {
    /**
     * Upper bound for the sequence on the wire; challenges are far shorter.
     */
    private static final int MAX_SEQUENCE_LENGTH = 64;

    public static void encode(ClientboundOpenScrollMiniGamePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.type);
        buffer.m_130077_(packet.sessionId);
        buffer.m_130072_(packet.sequence, MAX_SEQUENCE_LENGTH);
        buffer.m_130130_(packet.attempts);
    }

    public static ClientboundOpenScrollMiniGamePacket decode(FriendlyByteBuf buffer) {
        return new ClientboundOpenScrollMiniGamePacket(
                buffer.m_130066_(TechniqueChallengeType.class),
                buffer.m_130259_(),
                buffer.m_130136_(MAX_SEQUENCE_LENGTH),
                buffer.m_130242_()
        );
    }

    /**
     * The handler is looked up by name, so renaming ClientPacketHandlers.openScrollMiniGame or
     * changing its parameters breaks this call without a compile error.
     */
    public static void handle(ClientboundOpenScrollMiniGamePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketReflection.call(
                "com.example.xianxia_cultivation.client.ClientPacketHandlers",
                "openScrollMiniGame",
                new Class[]{TechniqueChallengeType.class, UUID.class, String.class, int.class},
                packet.type, packet.sessionId, packet.sequence, packet.attempts
            )
        ));
        context.setPacketHandled(true);
    }
}
