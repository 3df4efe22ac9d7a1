/*
 * Sends a single dao gain amount to the client, which passes it by reflection to
 * ClientPacketHandlers.showDaoGain on the main thread.
 */
package com.example.xianxia_cultivation.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Tells the client how much dao comprehension it just gained. */
public record ClientboundDaoGainPacket(double amount) {

    /**
     * The amount travels as a full eight-byte double, so the client sees exactly the value the
     * server sent.
     */
    public static void encode(ClientboundDaoGainPacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.amount);
    }

    public static ClientboundDaoGainPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundDaoGainPacket(buffer.readDouble());
    }

    /**
     * Shows the gain notification; the dao value itself arrives with the cultivation sync.
     */
    public static void handle(ClientboundDaoGainPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The handler is looked up with the primitive double.class, so it must declare a primitive
        // double parameter; a boxed Double would make the lookup fail and only log an error.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketReflection.call(
                        "com.example.xianxia_cultivation.client.ClientPacketHandlers",
                        "showDaoGain",
                        new Class[]{double.class},
                        packet.amount
                )
        ));
        context.setPacketHandled(true);
    }
}
