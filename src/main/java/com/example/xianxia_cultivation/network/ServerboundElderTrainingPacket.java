/*
 * Handles the action a player picks inside an elder dialogue, sent back as the
 * ElderDialogueContext the client was showing. It runs the same sender, entity-type and distance
 * checks as the topic packet. Realm-suppression contexts then go to CultivationQuestManager, and
 * constitution contexts go to ConstitutionAwakeningManager along with the elder.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.common.ConstitutionAwakeningManager;
import com.example.xianxia_cultivation.common.CultivationQuestManager;
import com.example.xianxia_cultivation.content.AnciaoDesconhecidoEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundElderTrainingPacket(int elderEntityId, ElderDialogueContext dialogueContext) {

    /**
     * Same value as the bound in ServerboundElderTopicPacket. A wrong entity id or a far-away
     * sender ends the handler with no reply.
     */
    private static final double MAX_INTERACTION_DISTANCE_SQR = 64.0D;

    public static void encode(ServerboundElderTrainingPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.elderEntityId);
        buf.m_130068_(packet.dialogueContext);
    }

    public static ServerboundElderTrainingPacket decode(FriendlyByteBuf buf) {
        return new ServerboundElderTrainingPacket(
                buf.m_130242_(),
                buf.m_130066_(ElderDialogueContext.class)
        );
    }

    public static void handle(ServerboundElderTrainingPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            Entity entity = player.m_9236_().m_6815_(packet.elderEntityId);
            if (!(entity instanceof AnciaoDesconhecidoEntity elder)
                    || player.m_20280_(elder) > MAX_INTERACTION_DISTANCE_SQR) {
                return;
            }

            // Only INTRO and COMPLETE act here, and both are routed to one call that starts or
            // completes the training. On this path the elder is used only for the proximity check.
            if (packet.dialogueContext == ElderDialogueContext.REALM_SUPPRESSION_INTRO
                    || packet.dialogueContext == ElderDialogueContext.REALM_SUPPRESSION_COMPLETE) {
                CultivationQuestManager.startOrCompleteRealmSuppressionTraining(player);
                return;
            }

            // CONSTITUTION_INTRO and CONSTITUTION_RETURN are passed on with the elder. Every other
            // context falls through, and the packet does nothing.
            if (packet.dialogueContext == ElderDialogueContext.CONSTITUTION_INTRO
                    || packet.dialogueContext == ElderDialogueContext.CONSTITUTION_RETURN) {
                ConstitutionAwakeningManager.handleDialogueAction(player, elder, packet.dialogueContext);
            }
        });
        context.setPacketHandled(true);
    }
}
