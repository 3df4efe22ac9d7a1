/*
 * Carries a constitution ritual event from the server to the client: the target entity id, an RGB
 * aura colour, a rarity tier, a long seed and a duration in ticks. encode and decode mirror each
 * other, and handle forwards the whole record to a client handler on the main thread.
 */
package com.example.xianxia_cultivation.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ClientboundConstitutionRitualPacket(int entityId, int auraColorRgb, int rarityTier, long eventSeed, int durationTicks) {

    public static void encode(ClientboundConstitutionRitualPacket packet, FriendlyByteBuf buffer) {
        // Field order here is the wire format, and decode reads the fields back in the same
        // sequence: m_130242_ for each m_130130_ value, and readInt and readLong for the
        // fixed-width ones.
        buffer.m_130130_(packet.entityId);
        buffer.writeInt(packet.auraColorRgb);
        buffer.m_130130_(packet.rarityTier);
        buffer.writeLong(packet.eventSeed);
        buffer.m_130130_(packet.durationTicks);
    }

    public static ClientboundConstitutionRitualPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundConstitutionRitualPacket(
                buffer.m_130242_(),
                buffer.readInt(),
                buffer.m_130242_(),
                buffer.readLong(),
                buffer.m_130242_()
        );
    }

    public static void handle(ClientboundConstitutionRitualPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The queued runnable only runs on the physical client, and it passes the whole packet as
        // the handler's single argument.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketReflection.call(
                "com.example.xianxia_cultivation.client.ClientPacketHandlers",
                "startConstitutionRitual",
                new Class[]{ClientboundConstitutionRitualPacket.class},
                packet
            )
        ));
        context.setPacketHandled(true);
    }
}
