/*
 * Draws a spinning qi energy orb at the player's hand when the qi fist is active. visualState
 * reads the active flag and aura color from the cultivation capability, then lets
 * ClientCultivationCache override both when it holds the player. The m_6494_ override moves the
 * pose to the m_5737_ arm via the model's m_6002_, reorients and offsets it, then spins it by age.
 * renderEnergyCore draws a central cross plus a ring of wisp crosses. The core renderer is public
 * and static, so other code can draw the same orb with its own pose, color and time.
 */
package com.example.xianxia_cultivation.client.render.layer;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class QiFistRenderLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "xianxia_cultivation",
            "textures/particle/qi_aura_wisp.png");
    private static final int FULL_BRIGHT = 0x00F000F0;
    /**
     * Each wisp is a cross of three planes, so with the core cross one orb emits (1 + 16) * 3 = 51
     * quads.
     */
    private static final int ORBITING_WISP_COUNT = 16;

    public QiFistRenderLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {
        QiFistVisualState state = visualState(player);
        if (!state.active() || player.m_20145_()) {
            return;
        }

        poseStack.m_85836_();
        HumanoidArm arm = player.m_5737_();
        PlayerModel<AbstractClientPlayer> model = m_117386_();
        model.m_6002_(arm, poseStack);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        // The sideways offset of one sixteenth mirrors between arms, left -0.0625 and right
        // +0.0625, before the forward shift of -0.70.
        poseStack.m_252880_((arm == HumanoidArm.LEFT ? -1.0F : 1.0F) / 16.0F, 0.125F, -0.70F);

        // The orb turns 3.5 degrees per tick of age, so a full turn takes about 103 ticks.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(ageInTicks * 3.5F));
        renderEnergyCore(poseStack, buffers, state.colorRgb(), ageInTicks);
        poseStack.m_85849_();
    }

    /**
     * Without the capability the defaults are inactive and gray 0x9A9A9A. Any cache snapshot
     * replaces both values, so the cache wins when the two sources disagree.
     */
    private static QiFistVisualState visualState(AbstractClientPlayer player) {
        boolean active = player.getCapability(CultivationProvider.CULTIVATION)
                .map(ICultivationData::isQiFistActive)
                .orElse(false);
        int colorRgb = player.getCapability(CultivationProvider.CULTIVATION)
                .map(ICultivationData::getAuraColorRgb)
                .orElse(0x9A9A9A);
        if (ClientCultivationCache.has(player)) {
            ClientCultivationCache.CultivationSnapshot snapshot = ClientCultivationCache.get(player);
            active = snapshot.qiFistActive();
            colorRgb = snapshot.auraColorRgb();
        }
        return new QiFistVisualState(active, colorRgb);
    }

    public static void renderEnergyCore(
            PoseStack poseStack,
            MultiBufferSource buffers,
            int colorRgb,
            float animationTime) {
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_234338_(TEXTURE));
        // Unpacks 0xRRGGBB. For example 0x9A9A9A gives 154 for each channel, and any bits above 24
        // are masked off.
        int red = colorRgb >> 16 & 0xFF;
        int green = colorRgb >> 8 & 0xFF;
        int blue = colorRgb & 0xFF;

        renderCross(poseStack, consumer, 0.075F, red, green, blue, 205);

        for (int i = 0; i < ORBITING_WISP_COUNT; i++) {
            // wisps are spaced evenly around the circle (2*PI / 16 radians apart)
            float angle = animationTime * 0.18F + i * 0.3926991F;
            // The orbit radius wobbles between 0.158 and 0.182, and each wisp's offset of i in the
            // sine keeps them from breathing in unison.
            float radius = 0.17F + Mth.m_14031_(animationTime * 0.13F + i) * 0.012F;
            poseStack.m_85836_();
            poseStack.m_252880_(
                    Mth.m_14089_(angle) * radius,
                    Mth.m_14031_(angle) * radius,
                    Mth.m_14031_(animationTime * 0.11F + i * 1.7F) * 0.018F);
            // The angle is in radians and 57.295776 converts it to degrees. Adding 90 turns each
            // wisp along the tangent of its orbit.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(angle * 57.295776F + 90.0F));
            renderCross(poseStack, consumer, 0.052F, red, green, blue, 185);
            poseStack.m_85849_();
        }
    }

    /**
     * Draws three planes at right angles to each other, fading later planes: a base alpha of 205
     * gives 205, 190 and 170, and 185 gives 185, 170 and 150. Math.max stops low alphas from going
     * negative.
     */
    private static void renderCross(
            PoseStack poseStack,
            VertexConsumer consumer,
            float halfSize,
            int red,
            int green,
            int blue,
            int alpha) {
        poseStack.m_85836_();
        drawPlane(poseStack, consumer, halfSize, red, green, blue, alpha);
        // The rotations stack: the third plane is turned by both the first and second rotations,
        // then shrunk to 86% of the half size.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));
        drawPlane(poseStack, consumer, halfSize, red, green, blue, Math.max(0, alpha - 15));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        drawPlane(poseStack, consumer, halfSize * 0.86F, red, green, blue, Math.max(0, alpha - 35));
        poseStack.m_85849_();
    }

    private static void drawPlane(
            PoseStack poseStack,
            VertexConsumer consumer,
            float size,
            int red,
            int green,
            int blue,
            int alpha) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // The V coordinate runs from 1 at the bottom edge to 0 at the top, so the texture is
        // flipped vertically compared with a bottom-up mapping.
        vertex(consumer, pose, normal, -size, -size, 0.0F, 0.0F, 1.0F, red, green, blue, alpha);
        vertex(consumer, pose, normal, size, -size, 0.0F, 1.0F, 1.0F, red, green, blue, alpha);
        vertex(consumer, pose, normal, size, size, 0.0F, 1.0F, 0.0F, red, green, blue, alpha);
        vertex(consumer, pose, normal, -size, size, 0.0F, 0.0F, 0.0F, red, green, blue, alpha);
    }

    private static void vertex(
            VertexConsumer consumer,
            Matrix4f pose,
            Matrix3f normal,
            float x,
            float y,
            float z,
            float u,
            float v,
            int red,
            int green,
            int blue,
            int alpha) {
        // Every vertex is full-bright with no overlay and a +Z normal, so the orb ignores world
        // lighting.
        consumer.m_252986_(pose, x, y, z)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(normal, 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    private record QiFistVisualState(boolean active, int colorRgb) {
    }
}
