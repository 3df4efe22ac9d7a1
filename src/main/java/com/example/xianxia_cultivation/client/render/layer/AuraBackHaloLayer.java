/*
 * Draws a flat, camera-independent halo quad behind a living entity's back, then hands the same
 * aura state to AuraRenderer for the rest of the aura. The m_6494_ override first refreshes the
 * per-entity state through AuraRenderManager.update and then bails out when the aura is hidden,
 * when m_20145_ is true, or when the entity is the local player seen in first person. renderHalo
 * turns the state's intensity, full-qi blend, seed, animation time and body scales into a size,
 * position and alpha. It emits one textured, full-bright quad through vertex.
 */
package com.example.xianxia_cultivation.client.render.layer;

import com.example.xianxia_cultivation.client.aura.AuraRenderManager;
import com.example.xianxia_cultivation.client.aura.AuraRenderState;
import com.example.xianxia_cultivation.client.aura.AuraRenderer;
import com.example.xianxia_cultivation.client.aura.AuraVisualModifiers;
import com.example.xianxia_cultivation.client.breakthrough.BreakthroughAuraModifier;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class AuraBackHaloLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private static final ResourceLocation HALO_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "xianxia_cultivation",
            "textures/particle/qi_aura_halo.png");
    /**
     * Built once and shared by every halo draw, so all halos batch into the same buffer.
     */
    private static final RenderType HALO_RENDER_TYPE = RenderType.m_234338_(HALO_TEXTURE);
    /**
     * Passed as the light value of every halo vertex, so the halo ignores the entity's packedLight
     * and looks the same in darkness.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    private static final float HALO_BASE_HALF_SIZE = 1.1F;
    /**
     * Together with the standard body height and the center ratio, this sets the halo center: at a
     * body height scale of 1 it is 1.52 - 1.8 * 0.655 = 0.341 in model space, and both terms scale
     * linearly with body height.
     */
    private static final float MODEL_FEET_Y = 1.52F;
    private static final float STANDARD_BODY_HEIGHT = 1.8F;
    private static final float HALO_CENTER_HEIGHT_RATIO = 0.655F;
    private static final float HALO_BACK_Z = 0.36F;

    public AuraBackHaloLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            T entity,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {
        // The update runs before any visibility check, so the aura state keeps advancing even on
        // frames where nothing is drawn.
        AuraRenderState state = AuraRenderManager.update(entity, ageInTicks);
        if (!state.isVisible() || entity.m_20145_() || isFirstPersonLocalPlayer(entity)) {
            return;
        }

        BreakthroughAuraModifier modifier = AuraVisualModifiers.resolve(entity);
        // The halo is emitted before AuraRenderer.render, so it is queued ahead of the rest of the
        // aura in the buffers.
        renderHalo(poseStack, buffers, state, modifier);
        AuraRenderer.render(poseStack, buffers, entity, state);
    }

    private static void renderHalo(
            PoseStack poseStack,
            MultiBufferSource buffers,
            AuraRenderState state,
            BreakthroughAuraModifier modifier) {
        float intensity = Mth.m_14036_(state.currentIntensity(), 0.0F, 1.0F);
        // A smoothstep of the clamped intensity: 0.25 gives 0.0625 * 2.5 = 0.15625, 0.5 gives 0.5,
        // 1 gives 1.
        float smooth = intensity * intensity * (3.0F - 2.0F * intensity);
        float fullBlend = state.fullQiBlend();
        // The low 10 bits of the seed (0..1023) times roughly 2π/1024 give a phase in [0, 2π), so
        // entities with different seeds pulse out of step.
        float phase = (state.seed() & 0x3FF) * 0.00613592315F;
        // The pulse swings by at most 0.8% of the size, up to 1.8% at full blend, and it is
        // further scaled by m_14116_ of the intensity.
        float pulse = 1.0F
                + Mth.m_14031_(state.animationTime() * 0.085F + phase)
                        * (0.008F + fullBlend * 0.010F)
                        * Mth.m_14116_(intensity);

        // With intensity 1, fullBlend 0, a pulse of 1 and unit scales, this is 1.1. At intensity 0
        // it drops to 0.99, then is multiplied by the breakthrough modifier's haloScale.
        float halfSize = HALO_BASE_HALF_SIZE
                * state.bodyHeightScale()
                * (0.90F + smooth * 0.10F)
                * (1.0F + fullBlend * 0.055F)
                * pulse
                * modifier.haloScale();
        float centerLocalY = MODEL_FEET_Y * state.bodyHeightScale()
                - STANDARD_BODY_HEIGHT * HALO_CENTER_HEIGHT_RATIO * state.bodyHeightScale();
        // The halo sits further back for wider bodies: with width scale 0.7 and height scale 1,
        // max(0.7, 0.82) gives a depth of 0.36 * 0.82 = 0.2952.
        float backDepth = HALO_BACK_Z * Math.max(state.bodyWidthScale(), state.bodyHeightScale() * 0.82F);

        float fadeIn = Math.min(1.0F, Mth.m_14116_(intensity) / 0.72F);
        float brightness = fadeIn * (0.92F + state.qiRatio() * 0.03F + fullBlend * 0.05F);
        // At full fade-in with qiRatio 0 and fullBlend 0, brightness is 0.92, so with a multiplier
        // of 1 alpha is round(234.6) = 235. The clamp keeps larger multipliers inside 0..255.
        int alpha = Mth.m_14045_(Math.round(255.0F * brightness * modifier.alphaMultiplier()), 0, 255);

        poseStack.m_85836_();
        // The translation is applied after m_85836_ and undone by the matching m_85849_, so later
        // layers keep the original transform.
        poseStack.m_252880_(0.0F, centerLocalY, backDepth);
        var pose = poseStack.m_85850_().m_252922_();
        var normal = poseStack.m_85850_().m_252943_();
        VertexConsumer consumer = buffers.m_6299_(HALO_RENDER_TYPE);
        // The corners run (-,-), (+,-), (+,+), (-,+), mapping UV 0..1 across the quad in the plane
        // z = 0 of the translated pose.
        vertex(consumer, pose, normal, -halfSize, -halfSize, 0.0F, 0.0F, 0.0F, state, alpha);
        vertex(consumer, pose, normal, halfSize, -halfSize, 0.0F, 1.0F, 0.0F, state, alpha);
        vertex(consumer, pose, normal, halfSize, halfSize, 0.0F, 1.0F, 1.0F, state, alpha);
        vertex(consumer, pose, normal, -halfSize, halfSize, 0.0F, 0.0F, 1.0F, state, alpha);
        poseStack.m_85849_();
    }

    /**
     * True only when the entity is the client's f_91074_ and the f_91066_ setting's
     * m_92176_().m_90612_() check holds. This keeps the halo out of the viewer's own first-person
     * view.
     */
    private static boolean isFirstPersonLocalPlayer(LivingEntity entity) {
        Minecraft minecraft = Minecraft.m_91087_();
        return entity == minecraft.f_91074_
                && minecraft.f_91066_.m_92176_().m_90612_();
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
            AuraRenderState state,
            int alpha) {
        // Each vertex takes the aura state's RGB with the computed alpha, no overlay, full-bright
        // light and a +Z normal transformed by the current normal matrix.
        consumer.m_252986_(pose, x, y, z)
                .m_6122_(state.red(), state.green(), state.blue(), alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(normal, 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }
}
