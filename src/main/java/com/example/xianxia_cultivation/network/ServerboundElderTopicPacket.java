/*
 * Handles a player asking the unknown elder about one of two topics. The handler first checks that
 * the sender is present, that the id names an AnciaoDesconhecidoEntity, and that the elder is
 * within the distance bound. It then reads the player's cultivation capability, checks a minimum
 * power rank for the topic, and picks which elder dialogue to open through
 * ModNetwork.openUnknownElderDialogue. Realm suppression picks its stage from the status of
 * mission 112; constitution leaves both quest setup and stage choice to
 * ConstitutionAwakeningManager.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.common.ConstitutionAwakeningManager;
import com.example.xianxia_cultivation.common.CultivationQuestManager;
import com.example.xianxia_cultivation.content.AnciaoDesconhecidoEntity;
import com.example.xianxia_cultivation.mission.MissionStatus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundElderTopicPacket(int elderEntityId, Topic topic) {
    /**
     * Compared with m_20280_ against the elder; a sender past this bound gets no reply at all, not
     * even a chat message.
     */
    private static final double MAX_INTERACTION_DISTANCE_SQR = 64.0D;

    public enum Topic {
        REALM_SUPPRESSION,
        CONSTITUTION
    }

    public static void encode(ServerboundElderTopicPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.elderEntityId);
        buf.m_130068_(packet.topic);
    }

    public static ServerboundElderTopicPacket decode(FriendlyByteBuf buf) {
        return new ServerboundElderTopicPacket(buf.m_130242_(), buf.m_130066_(Topic.class));
    }

    public static void handle(ServerboundElderTopicPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // The id comes from the client, so the lookup may find nothing or a different entity
            // type; both cases end the handler silently.
            Entity entity = player.m_9236_().m_6815_(packet.elderEntityId);
            if (!(entity instanceof AnciaoDesconhecidoEntity elder) || player.m_20280_(elder) > MAX_INTERACTION_DISTANCE_SQR) {
                return;
            }
            // If the player has no cultivation capability, ifPresent skips the body and no
            // dialogue opens.
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
                ElderDialogueContext dialogue;
                if (packet.topic == Topic.REALM_SUPPRESSION) {
                    // powerRank turns realm and stage into one comparable number. Anyone below Qi
                    // Condensation stage 5 gets the chat notice instead of a dialogue.
                    if (CultivationRealm.powerRank(data.getRealm(), data.getCultivationStage())
                            < CultivationRealm.powerRank(
                            CultivationRealm.QI_CONDENSATION, 5)) {
                        player.m_213846_(Component.m_237115_("message.xianxia_cultivation.realm_suppression_level_required"));
                        return;
                    }
                    // Priority order: owning the technique or a COMPLETED mission 112 gives
                    // LEARNED. Otherwise READY_TO_CLAIM gives COMPLETE, ACTIVE gives PROGRESS, and
                    // any other status gives INTRO.
                    MissionStatus status = CultivationQuestManager.status(data, 112);
                    dialogue = data.hasRealmSuppression() || status == MissionStatus.COMPLETED
                            ? ElderDialogueContext.REALM_SUPPRESSION_LEARNED
                            : status == MissionStatus.READY_TO_CLAIM
                                    ? ElderDialogueContext.REALM_SUPPRESSION_COMPLETE
                                    : status == MissionStatus.ACTIVE
                                            ? ElderDialogueContext.REALM_SUPPRESSION_PROGRESS
                                            : ElderDialogueContext.REALM_SUPPRESSION_INTRO;
                    ModNetwork.openUnknownElderDialogue(player, elder.m_19879_(), dialogue);
                    return;
                }
                // Any topic other than REALM_SUPPRESSION reaches this point, which with two enum
                // values means CONSTITUTION. It needs at least Foundation Establishment stage 1.
                if (CultivationRealm.powerRank(data.getRealm(), data.getCultivationStage())
                        < CultivationRealm.powerRank(
                        CultivationRealm.FOUNDATION_ESTABLISHMENT, 1)) {
                    player.m_213846_(Component.m_237115_("message.xianxia_cultivation.constitution_foundation_required"));
                    return;
                }
                // The quest is ensured before the dialogue is chosen, so dialogueContext reads the
                // player's state after that setup. A null context opens nothing.
                ConstitutionAwakeningManager.ensureQuestForFoundation(player, data);
                dialogue = ConstitutionAwakeningManager.dialogueContext(player);
                if (dialogue != null) {
                    ModNetwork.openUnknownElderDialogue(player, elder.m_19879_(), dialogue);
                }
            });
        });
        context.setPacketHandled(true);
    }
}
