/*
 * Tells the client to open the unknown elder's dialogue for an entity at a given
 * ElderDialogueContext. encode and decode pair field for field, and handle dispatches on the main
 * thread.
 */
package com.example.xianxia_cultivation.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ClientboundOpenElderDialoguePacket(int entityId, ElderDialogueContext dialogueContext) {

    public static void encode(ClientboundOpenElderDialoguePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entityId);
        // The context enum is written with m_130068_ and read back with m_130066_ given
        // ElderDialogueContext.class, so both sides need the same enum constants.
        buffer.m_130068_(packet.dialogueContext);
    }

    public static ClientboundOpenElderDialoguePacket decode(FriendlyByteBuf buffer) {
        return new ClientboundOpenElderDialoguePacket(
                buffer.m_130242_(),
                buffer.m_130066_(ElderDialogueContext.class)
        );
    }

    public static void handle(ClientboundOpenElderDialoguePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketReflection.call(
                "com.example.xianxia_cultivation.client.ClientPacketHandlers",
                "openUnknownElderDialogue",
                new Class[]{int.class, ElderDialogueContext.class},
                packet.entityId,
                packet.dialogueContext
            )
        ));
        context.setPacketHandled(true);
    }
}
