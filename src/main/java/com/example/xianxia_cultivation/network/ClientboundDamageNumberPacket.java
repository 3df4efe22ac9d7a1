/*
 * Carries a floating damage number from the server to the client: the amount, world position and
 * critical flag are written in a fixed order, read back in that same order, and handed as one
 * packet on the client's main thread to ClientPacketHandlers.addDamageNumber by reflection.
 */
package com.example.xianxia_cultivation.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Floating damage number at a fixed world position. */
public record ClientboundDamageNumberPacket(float amount, double x, double y, double z, boolean critical) {

    /**
     * Field order here is the wire format, so decode must read the same five values with the same
     * types in the same order, or every later field is misread.
     */
    public static void encode(ClientboundDamageNumberPacket packet, FriendlyByteBuf buffer) {
        buffer.writeFloat(packet.amount);
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
        buffer.writeBoolean(packet.critical);
    }

    public static ClientboundDamageNumberPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundDamageNumberPacket(
                buffer.readFloat(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readBoolean()
        );
    }

    /**
     * The handler takes the whole packet and reads its accessors; it runs only on the client.
     */
    public static void handle(ClientboundDamageNumberPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork moves the call from the network thread onto the main game thread, and on a
        // dedicated server the client-only lambda never runs.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketReflection.call(
                        "com.example.xianxia_cultivation.client.ClientPacketHandlers",
                        "addDamageNumber",
                        new Class[]{ClientboundDamageNumberPacket.class},
                        packet
                )
        ));
        context.setPacketHandled(true);
    }
}
