/*
 * Draws expanding flat rings on the ground at the effect origin. Stage and realm successes emit
 * staggered waves, each mapped onto its own slice of effect progress. Realm charge emits three
 * timed pulses, and tribulation repeats a ring based on age. Every ring ends in
 * renderTransientRing, which turns a 0..1 progress into a radius, a width and a fade.
 */
package com.example.xianxia_cultivation.client.breakthrough;

import com.example.xianxia_cultivation.network.ClientboundAdvancementEffectPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

final class QiShockwaveRenderer {
    private QiShockwaveRenderer() {
    }

    static void render(
            PoseStack poseStack,
            VertexConsumer buffer,
            BreakthroughVisualState effect,
            float partialTick,
            int segments) {
        float progress = effect.progress(partialTick);
        // Two overlapping waves, running over the first 48 percent of progress and from 8 to 58
        // percent.
        if (effect.type() == ClientboundAdvancementEffectPacket.EffectType.STAGE_SUCCESS) {
            renderWave(poseStack, buffer, effect.colorRgb(), progress,
                    0.00F, 0.48F, 12.0F, 112.0F, segments);
            renderWave(poseStack, buffer, effect.colorRgb(), progress,
                    0.08F, 0.58F, 15.0F, 66.0F, segments);
            return;
        }
        if (effect.type() == ClientboundAdvancementEffectPacket.EffectType.REALM_SUCCESS) {
            // Three quick waves packed into the first 27 percent of progress, larger and brighter
            // than the stage waves.
            renderWave(poseStack, buffer, effect.colorRgb(), progress,
                    0.00F, 0.18F, 28.0F, 142.0F, segments);
            renderWave(poseStack, buffer, effect.colorRgb(), progress,
                    0.025F, 0.22F, 24.0F, 92.0F, segments);
            renderWave(poseStack, buffer, effect.colorRgb(), progress,
                    0.055F, 0.27F, 20.0F, 58.0F, segments);
            return;
        }
        if (effect.type() == ClientboundAdvancementEffectPacket.EffectType.REALM_CHARGE) {
            renderChargePulses(poseStack, buffer, effect, progress, segments);
            return;
        }
        if (effect.type() == ClientboundAdvancementEffectPacket.EffectType.REALM_TRIBULATION) {
            // This ring repeats regardless of progress, on a 90-tick scale of age.
            float cycle = Mth.m_14187_((effect.ageTicks() + partialTick) / 90.0F);
            renderTransientRing(poseStack, buffer, effect.colorRgb(), cycle, 13.0F, 38.0F, segments);
        }
    }

    private static void renderChargePulses(
            PoseStack poseStack,
            VertexConsumer buffer,
            BreakthroughVisualState effect,
            float progress,
            int segments) {
        // Each pulse lasts 0.18 of progress, covering 0.38–0.56, 0.58–0.76 and 0.76–0.94. Each
        // pulse reaches a larger maximum radius than the one before.
        float[] starts = {0.38F, 0.58F, 0.76F};
        float[] maxima = {5.0F, 8.0F, 12.0F};
        for (int i = 0; i < starts.length; i++) {
            float pulseProgress = Mth.m_14036_((progress - starts[i]) / 0.18F, 0.0F, 1.0F);
            // The open bounds skip pulses that have not started yet or have already finished.
            if (pulseProgress > 0.0F && pulseProgress < 1.0F) {
                renderTransientRing(poseStack, buffer, effect.colorRgb(), pulseProgress,
                        maxima[i], 52.0F, segments);
            }
        }
    }

    private static void renderWave(
            PoseStack poseStack,
            VertexConsumer buffer,
            int rgb,
            float progress,
            float start,
            float end,
            float maxRadius,
            float peakAlpha,
            int segments) {
        // Remaps progress into this wave's own window; the 0.001 floor avoids dividing by zero
        // when start equals end. For example, start 0.08, end 0.58 and progress 0.33 give 0.5.
        float local = Mth.m_14036_((progress - start) / Math.max(0.001F, end - start), 0.0F, 1.0F);
        if (local <= 0.0F || local >= 1.0F) {
            return;
        }
        renderTransientRing(poseStack, buffer, rgb, local, maxRadius, peakAlpha, segments);
    }

    private static void renderTransientRing(
            PoseStack poseStack,
            VertexConsumer buffer,
            int rgb,
            float normalizedProgress,
            float maxRadius,
            float peakAlpha,
            int segments) {
        // Ease-out, so the ring expands fastest early on. At 0.5, eased is 0.75, so a maxRadius of
        // 15 gives a radius of 0.7 + 11.25 = 11.95.
        float eased = 1.0F - (1.0F - normalizedProgress)
                * (1.0F - normalizedProgress);
        float radius = 0.7F + maxRadius * eased;
        // Rings get thicker as they grow; at radius 11.95 the half-width is about 0.535.
        float width = 0.32F + radius * 0.018F;
        // The fade rises over the first eighth of progress and then falls by smoothstep. At 0.5 it
        // is 0.5 × 1, so a peak of 66 gives alpha 33.
        float fade = (1.0F - BreakthroughWorldRenderer.smooth(normalizedProgress))
                * Mth.m_14036_(normalizedProgress * 8.0F, 0.0F, 1.0F);
        BreakthroughWorldRenderer.annulus(
                poseStack, buffer, 0.09F,
                radius - width, radius + width, 0.0F, segments,
                rgb, BreakthroughWorldRenderer.alpha(peakAlpha * fade));
    }
}
