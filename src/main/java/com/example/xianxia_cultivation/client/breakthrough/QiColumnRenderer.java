/*
 * Draws a tapering column of light above realm effects as three nested, counter-rotating shells. A
 * visibility value is chosen from the effect type and progress, and it scales each shell's alpha.
 * Success columns are wider and taller than the others. Non-realm types get zero visibility and
 * return early.
 */
package com.example.xianxia_cultivation.client.breakthrough;

import com.example.xianxia_cultivation.network.ClientboundAdvancementEffectPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

final class QiColumnRenderer {
    private QiColumnRenderer() {
    }

    static void render(
            PoseStack poseStack,
            VertexConsumer buffer,
            BreakthroughVisualState effect,
            float partialTick,
            int detailSegments) {
        float progress = effect.progress(partialTick);
        float age = effect.ageTicks() + partialTick;
        // Charge fades in between progress 0.42 and 0.90. At progress 0.66 the input is 0.5,
        // smoothstep gives 0.5, and visibility is 0.36. Failure fades out from 0.38 over the whole
        // effect.
        float visibility = switch (effect.type()) {
            case REALM_CHARGE -> BreakthroughWorldRenderer.smooth((progress - 0.42F) / 0.48F) * 0.72F;
            case REALM_TRIBULATION -> 0.78F;
            case REALM_SUCCESS -> successEnvelope(progress);
            case REALM_FAILURE -> (1.0F - BreakthroughWorldRenderer.smooth(progress)) * 0.38F;
            default -> 0.0F;
        };
        if (visibility <= 0.005F) {
            return;
        }

        // Makes the radius pulse by up to 7.5 percent either way, driven by age.
        float pulse = 1.0F + Mth.m_14031_(age * 0.065F) * 0.075F;
        float radius = (effect.type() == ClientboundAdvancementEffectPacket.EffectType.REALM_SUCCESS
                ? 2.25F
                : 1.55F) * pulse;
        float height = effect.type() == ClientboundAdvancementEffectPacket.EffectType.REALM_SUCCESS
                ? 31.0F
                : 26.0F;
        // Uses half the distance-based segment count, with a floor of 12: FULL's 64 gives 32 and
        // LOW's 24 gives 12.
        int segments = Math.max(12, detailSegments / 2);
        // Draws outer, middle and inner shells. Each is narrower, slightly taller and more opaque
        // than the last, and each rotates at its own rate or direction. The innermost shell uses
        // the lightened colour.
        renderShell(poseStack, buffer, effect.colorRgb(), radius, height,
                age * 0.012F, segments, BreakthroughWorldRenderer.alpha(29.0F * visibility));
        renderShell(poseStack, buffer, effect.colorRgb(), radius * 0.62F, height * 1.04F,
                -age * 0.019F, segments, BreakthroughWorldRenderer.alpha(44.0F * visibility));
        renderShell(poseStack, buffer, lighten(effect.colorRgb()), radius * 0.34F,
                height * 1.08F, age * 0.027F, segments, BreakthroughWorldRenderer.alpha(53.0F * visibility));
    }

    private static void renderShell(
            PoseStack poseStack,
            VertexConsumer buffer,
            int rgb,
            float baseRadius,
            float height,
            float rotation,
            int segments,
            int alpha) {
        for (int i = 0; i < segments; i++) {
            float firstAngle = rotation + 6.2831855F * i / segments;
            float secondAngle = rotation + 6.2831855F * (i + 1) / segments;
            // The radius wobbles by up to 10 percent in three lobes around the circle, and the
            // lobes drift as the rotation advances.
            float firstRadius = baseRadius
                    * (1.0F + Mth.m_14031_(firstAngle * 3.0F + rotation * 5.0F) * 0.10F);
            float secondRadius = baseRadius
                    * (1.0F + Mth.m_14031_(secondAngle * 3.0F + rotation * 5.0F) * 0.10F);
            float x1 = firstRadius * Mth.m_14089_(firstAngle);
            float z1 = firstRadius * Mth.m_14031_(firstAngle);
            float x2 = secondRadius * Mth.m_14089_(secondAngle);
            float z2 = secondRadius * Mth.m_14031_(secondAngle);
            // Each quad runs from the ring at y 0.12 up to a ring at 48 percent of that radius at
            // the top, so the shell narrows as it rises.
            BreakthroughWorldRenderer.quad(
                    poseStack, buffer,
                    x1, 0.12F, z1,
                    x2, 0.12F, z2,
                    x2 * 0.48F, height, z2 * 0.48F,
                    x1 * 0.48F, height, z1 * 0.48F,
                    rgb, alpha);
        }
    }

    /**
     * Starts at 0.74 rather than 0 and reaches 1 by progress 0.08. It holds at 1 until 0.70, then
     * eases down to 0 at 1.0.
     */
    private static float successEnvelope(float progress) {
        if (progress < 0.08F) {
            return 0.74F + BreakthroughWorldRenderer.smooth(progress / 0.08F) * 0.26F;
        }
        if (progress < 0.70F) {
            return 1.0F;
        }
        return 1.0F - BreakthroughWorldRenderer.smooth((progress - 0.70F) / 0.30F);
    }

    private static int lighten(int rgb) {
        // Adds 72 to each channel and caps it at 255; for example, 200 becomes 255 and 100 becomes
        // 172.
        int red = Math.min(255, ((rgb >> 16) & 255) + 72);
        int green = Math.min(255, ((rgb >> 8) & 255) + 72);
        int blue = Math.min(255, (rgb & 255) + 72);
        return red << 16 | green << 8 | blue;
    }
}
