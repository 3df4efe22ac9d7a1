/*
 * Draws the ground formation for a breakthrough effect as flat rotating rings, spokes and small
 * orbiting rings, sized and faded by the effect's type and progress. render splits stage effects,
 * which go to renderStageCircle and get two rings, from realm effects, which get a radius and
 * alpha scale chosen per type and then the full pattern. successEnvelope supplies the same
 * swell-hold-fade curve to both success cases. All geometry goes through
 * BreakthroughWorldRenderer's annulus and quad helpers, and each layer sits at its own small
 * height from 0.018 to 0.055.
 */
package com.example.xianxia_cultivation.client.breakthrough;

import com.example.xianxia_cultivation.network.ClientboundAdvancementEffectPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

final class SpiritualFormationRenderer {
    private SpiritualFormationRenderer() {
    }

    static void render(PoseStack poseStack, VertexConsumer consumer, BreakthroughVisualState state,
            float partialTicks, int segments) {
        float progress = state.progress(partialTicks);
        // Adding partialTicks to the age makes rotation and pulsing advance smoothly between ticks
        // rather than in tick-sized jumps.
        float time = state.ageTicks() + partialTicks;
        if (!state.isRealmEffect()) {
            renderStageCircle(poseStack, consumer, state, progress, time, segments);
            return;
        }

        float radius;
        float alphaScale;
        switch (state.type()) {
            case REALM_CHARGE -> {
                // The radius runs from 1.2 (smooth of 0) to 11.0 (smooth of 1), while the alpha
                // argument reaches 1 already at progress 0.35, so the formation becomes visible
                // well before it reaches full size.
                radius = 1.2F + 9.8F * BreakthroughWorldRenderer.smooth(progress);
                alphaScale = BreakthroughWorldRenderer.smooth(progress / 0.35F);
            }
            case REALM_TRIBULATION -> {
                // The formation holds near radius 11 and adds a time-driven term scaled by 0.45,
                // so it swells slightly while alpha stays fixed at 0.86.
                radius = 11.0F + Mth.m_14031_(time * 0.035F) * 0.45F;
                alphaScale = 0.86F;
            }
            case REALM_SUCCESS -> {
                float envelope = successEnvelope(progress);
                radius = 2.0F + 10.0F * envelope;
                alphaScale = envelope;
            }
            case REALM_FAILURE -> {
                // Failure shrinks the formation from 7.5 toward zero and fades it out on the same
                // eased curve.
                radius = 7.5F * (1.0F - BreakthroughWorldRenderer.smooth(progress));
                alphaScale = 1.0F - BreakthroughWorldRenderer.smooth(progress);
            }
            // Any other realm type draws nothing, so the code below always has radius and
            // alphaScale assigned.
            default -> {
                return;
            }
        }

        int color = state.colorRgb();
        float rotation = time * 0.01F;
        // The three rings sit at about 0.965–1.0, 0.63–0.65 and 0.31–0.34 of the radius, each at a
        // higher y. They alternate turning direction and use different speeds.
        BreakthroughWorldRenderer.annulus(poseStack, consumer, 0.035F, radius * 0.965F, radius, rotation,
                segments, color, BreakthroughWorldRenderer.alpha(92.0F * alphaScale));
        BreakthroughWorldRenderer.annulus(poseStack, consumer, 0.045F, radius * 0.63F, radius * 0.65F, -time * 0.016F,
                segments, color, BreakthroughWorldRenderer.alpha(72.0F * alphaScale));
        BreakthroughWorldRenderer.annulus(poseStack, consumer, 0.055F, radius * 0.31F, radius * 0.34F, time * 0.006F,
                segments, color, BreakthroughWorldRenderer.alpha(96.0F * alphaScale));
        // Finer tessellation gets more spokes: 64 or more segments give 12, 40 to 63 give 8, and
        // anything lower gives 6.
        int sigils = segments >= 64 ? 12 : segments >= 40 ? 8 : 6;
        for (int i = 0; i < sigils; i++) {
            // Spokes are spread evenly over 6.2831855 radians and share the middle ring's
            // -time*0.016 rotation, so they turn with it.
            float angle = -time * 0.016F + i * 6.2831855F / sigils;
            float width = radius * 0.009F;
            float x = Mth.m_14089_(angle);
            float z = Mth.m_14031_(angle);
            // (px, pz) is (x, z) turned a quarter turn and scaled to radius*0.009, so each quad is
            // a thin strip running from 0.35 to 0.95 of the radius.
            float px = -z * width;
            float pz = x * width;
            float inner = radius * 0.35F;
            float outer = radius * 0.95F;
            BreakthroughWorldRenderer.quad(poseStack, consumer,
                    x * inner - px, 0.04F, z * inner - pz,
                    x * outer - px, 0.04F, z * outer - pz,
                    x * outer + px, 0.04F, z * outer + pz,
                    x * inner + px, 0.04F, z * inner + pz,
                    color, BreakthroughWorldRenderer.alpha(44.0F * alphaScale));
        }

        // This gives half the spoke count with a minimum of 4: 12 spokes give 6 circles, while 8
        // or 6 spokes both give 4.
        int orbitalCircles = Math.max(4, sigils / 2);
        for (int i = 0; i < orbitalCircles; i++) {
            float angle = rotation * 1.7F + i * 6.2831855F / orbitalCircles;
            float orbitRadius = radius * 0.79F;
            // Each small circle is offset to 0.79 of the radius between the m_85836_ and m_85849_
            // calls, so every circle starts from the unshifted pose.
            poseStack.m_85836_();
            poseStack.m_252880_(Mth.m_14089_(angle) * orbitRadius, 0.018F, Mth.m_14031_(angle) * orbitRadius);
            // The small circles use half the segments, but never fewer than 16.
            BreakthroughWorldRenderer.annulus(poseStack, consumer, 0.04F, radius * 0.045F, radius * 0.075F,
                    -angle, Math.max(16, segments / 2), color, BreakthroughWorldRenderer.alpha(66.0F * alphaScale));
            poseStack.m_85849_();
        }
    }

    private static void renderStageCircle(PoseStack poseStack, VertexConsumer consumer, BreakthroughVisualState state,
            float progress, float time, int segments) {
        float radius;
        float intensity;
        // The stage charge grows from radius 0.75 to 2.65 and from intensity 0.35 to 0.9 as the
        // eased progress rises.
        if (state.type() == ClientboundAdvancementEffectPacket.EffectType.STAGE_CHARGE) {
            float eased = BreakthroughWorldRenderer.smooth(progress);
            radius = 0.75F + eased * 1.9F;
            intensity = 0.35F + eased * 0.55F;
        } else if (state.type() == ClientboundAdvancementEffectPacket.EffectType.STAGE_SUCCESS) {
            float envelope = successEnvelope(progress);
            radius = 0.75F + envelope * 3.45F;
            intensity = envelope;
        } else {
            float envelope = 1.0F - BreakthroughWorldRenderer.smooth(progress);
            radius = 1.8F * envelope;
            intensity = envelope * 0.55F;
        }

        BreakthroughWorldRenderer.annulus(poseStack, consumer, 0.035F, radius * 0.82F, radius, time * 0.018F,
                segments, state.colorRgb(), BreakthroughWorldRenderer.alpha(94.0F * intensity));
        BreakthroughWorldRenderer.annulus(poseStack, consumer, 0.045F, radius * 0.43F, radius * 0.48F, -time * 0.012F,
                segments, state.colorRgb(), BreakthroughWorldRenderer.alpha(56.0F * intensity));
    }

    /**
     * The curve eases up from 0.72 during the first 12% of progress, holds at 1 until 72%, and
     * then eases down over the last 28%. For example, at progress 0.86 the fade argument is
     * (0.86-0.72)/0.28 = 0.5.
     */
    private static float successEnvelope(float progress) {
        if (progress < 0.12F) {
            return 0.72F + BreakthroughWorldRenderer.smooth(progress / 0.12F) * 0.28F;
        }
        if (progress < 0.72F) {
            return 1.0F;
        }
        return 1.0F - BreakthroughWorldRenderer.smooth((progress - 0.72F) / 0.28F);
    }
}
