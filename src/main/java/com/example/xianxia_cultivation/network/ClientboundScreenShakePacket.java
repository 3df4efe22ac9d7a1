/*
 * Starts a screen shake on the client: duration and magnitude are encoded, decoded in the same
 * order, and passed by reflection to ClientPacketHandlers.startSuppressionShake on the main
 * thread.
 */
package com.example.xianxia_cultivation.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Starts the suppression screen shake and visuals on the client. */
public record ClientboundScreenShakePacket(int durationTicks, float magnitude) {

    public static void encode(ClientboundScreenShakePacket packet, FriendlyByteBuf buffer) {
        // The duration goes as a variable-length int, matching the read in decode, and the
        // magnitude follows as a four-byte float.
        buffer.m_130130_(packet.durationTicks);
        buffer.writeFloat(packet.magnitude);
    }

    public static ClientboundScreenShakePacket decode(FriendlyByteBuf buffer) {
        return new ClientboundScreenShakePacket(buffer.m_130242_(), buffer.readFloat());
    }

    /**
     * The handler's parameters must stay exactly int and float, since it is looked up by type.
     */
    public static void handle(ClientboundScreenShakePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The record's int and float are boxed into the varargs array, and the reflective
        // invocation unboxes them into the handler's primitive parameters.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketReflection.call(
                        "com.example.xianxia_cultivation.client.ClientPacketHandlers",
                        "startSuppressionShake",
                        new Class[]{int.class, float.class},
                        packet.durationTicks,
                        packet.magnitude
                )
        ));
        context.setPacketHandled(true);
    }
}
