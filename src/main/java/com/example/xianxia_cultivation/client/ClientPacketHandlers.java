/*
 * Gives the network layer one entry point on the client for each event. Each method forwards a
 * packet or its values to the matching client system, or opens a screen. The suppression shake is
 * the one event that feeds two systems, and the elder dialogue method picks between two screens
 * based on its context.
 */
package com.example.xianxia_cultivation.client;

import com.example.xianxia_cultivation.client.damage.ClientDamageNumbers;
import com.example.xianxia_cultivation.client.effect.ClientAdvancementEffects;
import com.example.xianxia_cultivation.client.hud.ClientDaoGainNotification;
import com.example.xianxia_cultivation.client.ritual.ConstitutionRitualEffectManager;
import com.example.xianxia_cultivation.client.screen.CharacterCreationScreen;
import com.example.xianxia_cultivation.client.screen.NPCDialogueScreen;
import com.example.xianxia_cultivation.client.screen.ScrollQTEScreen;
import com.example.xianxia_cultivation.client.screen.UnknownElderTopicScreen;
import com.example.xianxia_cultivation.network.ClientboundAdvancementEffectPacket;
import com.example.xianxia_cultivation.network.ClientboundConstitutionRitualPacket;
import com.example.xianxia_cultivation.network.ClientboundDamageNumberPacket;
import com.example.xianxia_cultivation.network.CultivationSyncPacket;
import com.example.xianxia_cultivation.network.ElderDialogueContext;
import com.example.xianxia_cultivation.technique.TechniqueChallengeType;

import java.util.UUID;

import net.minecraft.client.Minecraft;

public final class ClientPacketHandlers {
    private ClientPacketHandlers() {
    }

    public static void applyCultivationSync(CultivationSyncPacket packet) {
        ClientCultivationCache.apply(packet);
    }

    public static void addDamageNumber(ClientboundDamageNumberPacket packet) {
        ClientDamageNumbers.add(packet);
    }

    public static void addAdvancementEffect(ClientboundAdvancementEffectPacket packet) {
        ClientAdvancementEffects.add(packet);
    }

    /**
     * Passes the same duration and magnitude to both ClientAdvancementEffects and
     * ClientSuppressionVisuals, so both effects are timed from one pair of values.
     */
    public static void startSuppressionShake(int durationTicks, float magnitude) {
        ClientAdvancementEffects.startSuppressionShake(durationTicks, magnitude);
        ClientSuppressionVisuals.start(durationTicks, magnitude);
    }

    public static void showDaoGain(double gain) {
        ClientDaoGainNotification.show(gain);
    }

    /**
     * Uses m_91152_ to put a new CharacterCreationScreen in place of whatever screen is open; the
     * other open methods below do the same with their own screens.
     */
    public static void openTalentRollScreen() {
        Minecraft.m_91087_().m_91152_(new CharacterCreationScreen());
    }

    public static void openScrollMiniGame(TechniqueChallengeType challengeType, UUID sessionId, String sequence, int attempts) {
        Minecraft.m_91087_().m_91152_(new ScrollQTEScreen(challengeType, sessionId, sequence, attempts));
    }

    /**
     * TOPIC_MENU opens UnknownElderTopicScreen for the entity; every other context opens
     * NPCDialogueScreen and passes the context through.
     */
    public static void openUnknownElderDialogue(int entityId, ElderDialogueContext context) {
        Minecraft.m_91087_().m_91152_(context == ElderDialogueContext.TOPIC_MENU
                ? new UnknownElderTopicScreen(entityId)
                : new NPCDialogueScreen(entityId, context));
    }

    public static void startConstitutionRitual(ClientboundConstitutionRitualPacket packet) {
        ConstitutionRitualEffectManager.start(packet);
    }
}
