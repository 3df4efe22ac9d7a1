/*
 * Draws the client-side breakthrough effects into the world once per frame, at a single render
 * stage, and skips any effect more than 128 blocks from the camera. Each effect's position is made
 * relative to the camera and passed to the formation, shockwave, column and realm renderers. All
 * of them write into one shared vertex buffer, which is finished once after the loop. The static
 * geometry and easing helpers here are what those renderers build their rings, strips and fades
 * from, so changing them changes every effect.
 */
package com.example.xianxia_cultivation.client.breakthrough;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collection;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

final class BreakthroughWorldRenderer {
    /**
     * This is compared against a squared distance, so the cutoff is 128 blocks without taking a
     * square root.
     */
    private static final double MAX_DISTANCE_SQR = 128.0D * 128.0D;

    private BreakthroughWorldRenderer() {
    }

    static void render(RenderLevelStageEvent event, Collection<BreakthroughVisualState> effects) {
        // Only the after-particles stage draws anything. Other stages of the same event, and
        // frames with no effects, return before any buffer is requested.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || effects.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Without a level there is nothing to place the effects in.
        if (minecraft.f_91073_ == null) {
            return;
        }

        Camera camera = event.getCamera();
        Vec3 cameraPosition = camera.m_90583_();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        // One buffer serves all effects. Every renderer below appends to it, and it is ended once
        // after the loop with the same render type.
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110502_());
        float partialTick = event.getPartialTick();

        for (BreakthroughVisualState effect : effects) {
            BreakthroughEffectManager.EffectPosition position =
                    BreakthroughEffectManager.position(effect, partialTick);
            // This is a squared distance, matching MAX_DISTANCE_SQR and the squared thresholds in
            // detail.
            double cameraDistance = position.vector().m_82557_(cameraPosition);
            if (cameraDistance > MAX_DISTANCE_SQR) {
                continue;
            }

            Detail detail = detail(cameraDistance);
            poseStack.m_85836_();
            // The offset is the effect position minus the camera position, so the renderers can
            // emit geometry around a local origin at the effect.
            poseStack.m_85837_(
                    position.x() - cameraPosition.f_82479_,
                    position.y() - cameraPosition.f_82480_,
                    position.z() - cameraPosition.f_82481_);
            SpiritualFormationRenderer.render(poseStack, buffer, effect, partialTick, detail.segments);
            QiShockwaveRenderer.render(poseStack, buffer, effect, partialTick, detail.segments);
            // The column and the vortex with its lightning are drawn only for realm effects. The
            // formation and shockwave renderers run for every effect.
            if (effect.isRealmEffect()) {
                QiColumnRenderer.render(poseStack, buffer, effect, partialTick, detail.segments);
                RealmBreakthroughRenderer.render(
                        poseStack, buffer, effect, partialTick, detail.segments, detail.bolts);
            }
            // Paired with the call before the translation, so one effect's offset does not carry
            // into the next.
            poseStack.m_85849_();
        }
        buffers.m_109912_(RenderType.m_110502_());
    }

    /**
     * Picks detail from the squared distance. At 40 blocks the value is 1600, which is above 1024
     * but within 4096, so the result is MEDIUM with 40 segments and 3 bolts.
     */
    private static Detail detail(double cameraDistance) {
        if (cameraDistance <= 32.0D * 32.0D) {
            return Detail.FULL;
        }
        if (cameraDistance <= 64.0D * 64.0D) {
            return Detail.MEDIUM;
        }
        return Detail.LOW;
    }

    static void annulus(
            PoseStack poseStack,
            VertexConsumer buffer,
            float y,
            float innerRadius,
            float outerRadius,
            float rotation,
            int segments,
            int rgb,
            int alpha) {
        // Zero alpha, or an empty or inverted ring, draws nothing. A segment count of zero or less
        // also emits no vertices, because the loop never runs.
        if (alpha <= 0 || outerRadius <= innerRadius) {
            return;
        }
        // Each segment is one quad covering one slice of a full turn. The inner edge uses half
        // alpha, so the ring fades toward its centre.
        for (int i = 0; i < segments; i++) {
            float firstAngle = rotation + (6.2831855F * i / segments);
            float secondAngle = rotation + (6.2831855F * (i + 1) / segments);
            vertex(poseStack, buffer,
                    innerRadius * Mth.m_14089_(firstAngle), y, innerRadius * Mth.m_14031_(firstAngle),
                    rgb, alpha / 2);
            vertex(poseStack, buffer,
                    outerRadius * Mth.m_14089_(firstAngle), y, outerRadius * Mth.m_14031_(firstAngle),
                    rgb, alpha);
            vertex(poseStack, buffer,
                    outerRadius * Mth.m_14089_(secondAngle), y, outerRadius * Mth.m_14031_(secondAngle),
                    rgb, alpha);
            vertex(poseStack, buffer,
                    innerRadius * Mth.m_14089_(secondAngle), y, innerRadius * Mth.m_14031_(secondAngle),
                    rgb, alpha / 2);
        }
    }

    static void quad(
            PoseStack poseStack,
            VertexConsumer buffer,
            float x1,
            float y1,
            float z1,
            float x2,
            float y2,
            float z2,
            float x3,
            float y3,
            float z3,
            float x4,
            float y4,
            float z4,
            int rgb,
            int alpha) {
        vertex(poseStack, buffer, x1, y1, z1, rgb, alpha);
        vertex(poseStack, buffer, x2, y2, z2, rgb, alpha);
        vertex(poseStack, buffer, x3, y3, z3, rgb, alpha);
        vertex(poseStack, buffer, x4, y4, z4, rgb, alpha);
    }

    /**
     * Smoothstep on the input clamped to 0..1. For example, 0.25 gives 0.0625 × 2.5 = 0.15625, 0.5
     * gives 0.5, and anything past 1 gives 1.
     */
    static float smooth(float value) {
        float clamped = Mth.m_14036_(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * Rounds a scaled alpha and clamps it into 0..255; for example, 29 × 0.36 = 10.44 becomes 10.
     */
    static int alpha(float value) {
        return Mth.m_14045_(Math.round(value), 0, 255);
    }

    private static void vertex(
            PoseStack poseStack,
            VertexConsumer buffer,
            float x,
            float y,
            float z,
            int rgb,
            int alpha) {
        // Splits a packed 0xRRGGBB value into channels; for example, 0x3366FF gives 51, 102 and
        // 255. Alpha is clamped again here, so halved or raw values from callers stay in range.
        buffer.m_252986_(poseStack.m_85850_().m_252922_(), x, y, z)
                .m_6122_((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, Mth.m_14045_(alpha, 0, 255))
                .m_5752_();
    }

    /**
     * Holds the ring segment count and the realm lightning bolt budget for each distance band.
     */
    private enum Detail {
        FULL(64, 5),
        MEDIUM(40, 3),
        LOW(24, 1);

        private final int segments;
        private final int bolts;

        Detail(int segments, int bolts) {
            this.segments = segments;
            this.bolts = bolts;
        }
    }
}
