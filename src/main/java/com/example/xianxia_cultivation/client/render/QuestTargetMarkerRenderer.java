/*
 * Draws a gold diamond glyph above any living entity that is one of the local player's quest
 * targets. It runs after each living entity renders on the client. renderMarker drops entities
 * that fail the quest test, are farther than 64 blocks, or fail m_142582_; it then positions,
 * rotates and scales the glyph in the event's pose stack. isLocalQuestTarget decides from the
 * mission tags in the local ClientCultivationCache snapshot.
 */
package com.example.xianxia_cultivation.client.render;

import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QuestTargetMarkerRenderer {
    private static final int GOLD = 0xFFFFC84D;
    /**
     * This is 64 blocks squared (4096), compared against m_20280_ so no square root is taken for
     * the cutoff.
     */
    private static final double MAX_DISTANCE_SQR = 64 * 64;
    private static final Component MARKER = Component.m_237113_("\u25C6");

    private QuestTargetMarkerRenderer() {
    }

    @SubscribeEvent
    public static void renderMarker(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity entity = event.getEntity();
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || !isLocalQuestTarget(entity.m_19879_())
                || minecraft.f_91074_.m_20280_(entity) > MAX_DISTANCE_SQR
                || !minecraft.f_91074_.m_142582_(entity)) {
            return;
        }

        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        double distance = Math.sqrt(dispatcher.m_114471_(entity));
        // The factor 1 + distance/90 is passed to Mth.m_14036_ with bounds 1.0 and 1.35. At 18
        // blocks it is 1.2, giving a scale of 0.03.
        float scale = 0.025f * Mth.m_14036_(1.0f + (float) distance / 90.0f, 1.0f, 1.35f);
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        // The finally block pops what was pushed even if drawing throws, because this pose stack
        // belongs to the event and is used by later rendering.
        try {
            poseStack.m_85837_(0.0D, entity.m_20206_() + 0.92D, 0.0D);
            poseStack.m_252781_(dispatcher.m_253208_());
            // Only X and Y are negated, flipping those glyph axes after the camera rotation while
            // keeping depth direction.
            poseStack.m_85841_(-scale, -scale, scale);

            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            Font font = minecraft.f_91062_;
            // Shifting left by half the glyph width centres the marker over the entity.
            float x = -font.m_92852_(MARKER) / 2.0f;
            // The constant packed light 0xF000F0 keeps the marker's brightness independent of the
            // light around the entity.
            font.m_272077_(MARKER, x, 0.0f, GOLD, true, matrix,
                    event.getMultiBufferSource(), Font.DisplayMode.NORMAL, 0, 0xF000F0);
        } finally {
            poseStack.m_85849_();
        }
    }

    static boolean isLocalQuestTarget(int entityId) {
        // Ids of zero or below never match, so mission fields that hold 0 cannot mark an entity.
        if (entityId <= 0) {
            return false;
        }
        ClientCultivationCache.CultivationSnapshot snapshot = ClientCultivationCache.local();
        CompoundTag missionData = snapshot.missionData();

        // Mission_113 uses its own keys: a match needs TrainingTargetEntityId equal to the id and
        // AwakeningPhase equal to STRENGTH_ACTIVE.
        CompoundTag awakening = missionData.m_128469_("Mission_113");
        if (awakening.m_128451_("TrainingTargetEntityId") == entityId
                && "STRENGTH_ACTIVE".equals(awakening.m_128461_("AwakeningPhase"))) {
            return true;
        }

        // These missions share the EncounterEntityId and EncounterState keys; the first one that
        // is ACTIVE for this id wins.
        for (int missionId : new int[] {5, 11, 14, 17, 18}) {
            CompoundTag state = missionData.m_128469_("Mission_" + missionId);
            if (state.m_128451_("EncounterEntityId") == entityId
                    && "ACTIVE".equals(state.m_128461_("EncounterState"))) {
                return true;
            }
        }
        return false;
    }
}
