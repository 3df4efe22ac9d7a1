/*
 * Signals the client to open the awakening screen; the packet has no fields, so encoding writes
 * nothing and decoding just builds a new empty instance.
 */
package com.example.xianxia_cultivation.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Tells the client to open the awakening (character creation) screen. */
public record ClientboundOpenTalentRollScreenPacket() {

    public static void encode(ClientboundOpenTalentRollScreenPacket packet, FriendlyByteBuf buffer) {
    }

    public static ClientboundOpenTalentRollScreenPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundOpenTalentRollScreenPacket();
    }

    /**
     * No payload: the screen reads the player's synced data itself.
     */
    public static void handle(ClientboundOpenTalentRollScreenPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The empty parameter-type array and the absent arguments mean the handler is found as a
        // no-argument static method, so adding a parameter to it would make the lookup fail and
        // only log an error.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketReflection.call(
                        "com.example.xianxia_cultivation.client.ClientPacketHandlers",
                        "openTalentRollScreen",
                        new Class[]{}
                )
        ));
        context.setPacketHandled(true);
    }
}
