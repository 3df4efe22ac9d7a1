package com.example.xianxia_cultivation.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Breakthrough visual for one player, shown to them and their trackers. */
public record ClientboundAdvancementEffectPacket(EffectType type, int entityId, double x, double y, double z, int auraColorRgb,
        long eventSeed, int durationTicks) {
    /**
     * Phase of a breakthrough visual. Sent by ordinal, and the client switches over every constant,
     * so the order and the set must stay as they are.
     */
    public enum EffectType {
        STAGE_CHARGE,
        STAGE_SUCCESS,
        STAGE_FAILURE,
        REALM_CHARGE,
        REALM_TRIBULATION,
        REALM_SUCCESS,
        REALM_FAILURE
    }

    public static void encode(ClientboundAdvancementEffectPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.type);
        buffer.m_130130_(packet.entityId);
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
        buffer.writeInt(packet.auraColorRgb);
        buffer.writeLong(packet.eventSeed);
        buffer.m_130130_(packet.durationTicks);
    }

    public static ClientboundAdvancementEffectPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundAdvancementEffectPacket(
                buffer.m_130066_(EffectType.class),
                buffer.m_130242_(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readInt(),
                buffer.readLong(),
                buffer.m_130242_()
        );
    }

    /**
     * The seed lets every client that sees the effect build the same random visuals.
     */
    public static void handle(ClientboundAdvancementEffectPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketReflection.call(
                        "com.example.xianxia_cultivation.client.ClientPacketHandlers",
                        "addAdvancementEffect",
                        new Class[]{ClientboundAdvancementEffectPacket.class},
                        packet
                )
        ));
        context.setPacketHandled(true);
    }
}
