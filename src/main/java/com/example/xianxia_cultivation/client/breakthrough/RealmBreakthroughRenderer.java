/*
 * Draws the realm vortex high above the effect as three stacked rotating rings, whose size and
 * alpha follow a type-specific intensity. It also draws lightning bolts falling from the vortex
 * toward the ground. The number of bolts depends on type, progress and tick age, and is capped by
 * the distance-based budget. Bolt shapes come from the effect seed mixed with the bolt index and
 * an 8-tick time bucket. They stay fixed within a bucket and jump to a new shape at the next one.
 */
package com.example.xianxia_cultivation.client.breakthrough;

import com.example.xianxia_cultivation.network.ClientboundAdvancementEffectPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

final class RealmBreakthroughRenderer {
    private RealmBreakthroughRenderer() {
    }

    static void render(
            PoseStack poseStack,
            VertexConsumer buffer,
            BreakthroughVisualState effect,
            float partialTick,
            int segments,
            int boltBudget) {
        float progress = effect.progress(partialTick);
        float age = effect.ageTicks() + partialTick;
        float intensity = vortexVisibility(effect, progress);
        if (intensity <= 0.005F) {
            return;
        }

        // The radius grows from 6 at zero intensity to 13 at full intensity.
        float radius = 6.0F + intensity * 7.0F;
        // A dark outer ring at y 20, a middle ring at 23.5 and a light inner ring at 26, each
        // rotating at its own rate and direction.
        BreakthroughWorldRenderer.annulus(
                poseStack, buffer, 20.0F,
                radius * 0.82F, radius, age * 0.012F, segments,
                darken(effect.colorRgb()), BreakthroughWorldRenderer.alpha(68.0F * intensity));
        BreakthroughWorldRenderer.annulus(
                poseStack, buffer, 23.5F,
                radius * 0.54F, radius * 0.71F, -age * 0.019F, segments,
                effect.colorRgb(), BreakthroughWorldRenderer.alpha(78.0F * intensity));
        BreakthroughWorldRenderer.annulus(
                poseStack, buffer, 26.0F,
                radius * 0.20F, radius * 0.38F, age * 0.026F, segments,
                lighten(effect.colorRgb()), BreakthroughWorldRenderer.alpha(62.0F * intensity));

        int bolts = lightningCount(effect, progress, boltBudget);
        for (int i = 0; i < bolts; i++) {
            // On success, the first bolt is the central one that strikes the middle.
            renderLightning(poseStack, buffer, effect, age, i,
                    effect.type() == ClientboundAdvancementEffectPacket.EffectType.REALM_SUCCESS && i == 0);
        }
    }

    private static void renderLightning(
            PoseStack poseStack,
            VertexConsumer buffer,
            BreakthroughVisualState effect,
            float age,
            int index,
            boolean central) {
        // The bolt index and the age bucket are salted into the seed. Because age divided by 8 is
        // truncated, the shape changes every 8 ticks.
        long seed = mix(effect.seed(), index * -7046029254386353131L + (long) (age / 8.0F)
                * 7146057691288625177L);
        double angle = unit(seed) * 6.2831854820251465;
        // The central bolt starts near the axis and ends exactly on it. Other bolts start 5 to 13
        // blocks out and end 2 to 10 blocks out, at independent angles.
        float startRadius = central ? 0.6F : 5.0F + (float) unit(mix(seed, 31L)) * 8.0F;
        float endRadius = central ? 0.0F : 2.0F + (float) unit(mix(seed, 47L)) * 8.0F;
        double endAngle = unit(mix(seed, 71L)) * 6.2831854820251465;

        float startX = Mth.m_14089_((float) angle) * startRadius;
        float startZ = Mth.m_14031_((float) angle) * startRadius;
        float endX = Mth.m_14089_((float) endAngle) * endRadius;
        float endZ = Mth.m_14031_((float) endAngle) * endRadius;
        float width = central ? 0.12F : 0.055F;
        int rgb = central ? lighten(effect.colorRgb()) : effect.colorRgb();
        int alpha = central ? 210 : 132;
        int pieces = central ? 14 : 10;

        float ay = 28.0F;
        float ax = startX;
        float az = startZ;
        // Steps evenly from y 28 down to 0.08, jittering x and z on each piece. Each segment
        // starts where the previous one ended, so the bolt stays connected.
        for (int i = 1; i <= pieces; i++) {
            float progress = i / (float) pieces;
            long pieceSeed = mix(seed, i * 1374496517L);
            float jitterScale = central ? 0.28F : 0.62F;
            float bx = Mth.m_14179_(progress, startX, endX)
                    + ((float) unit(pieceSeed) - 0.5F) * jitterScale;
            float by = Mth.m_14179_(progress, 28.0F, 0.08F);
            float bz = Mth.m_14179_(progress, startZ, endZ)
                    + ((float) unit(mix(pieceSeed, 664762L)) - 0.5F) * jitterScale;

            renderSegment(poseStack, buffer, ax, ay, az, bx, by, bz, width, rgb, alpha);
            ax = bx;
            ay = by;
            az = bz;
        }
    }

    private static void renderSegment(
            PoseStack poseStack,
            VertexConsumer buffer,
            float ax,
            float ay,
            float az,
            float bx,
            float by,
            float bz,
            float width,
            int rgb,
            int alpha) {
        // Two crossed quads, one widened along x and one along z, so the strip shows width from
        // either horizontal axis.
        BreakthroughWorldRenderer.quad(
                poseStack, buffer,
                ax - width, ay, az, ax + width, ay, az,
                bx + width, by, bz, bx - width, by, bz,
                rgb, alpha);
        BreakthroughWorldRenderer.quad(
                poseStack, buffer,
                ax, ay, az - width, ax, ay, az + width,
                bx, by, bz + width, bx, by, bz - width,
                rgb, alpha);
    }

    private static int lightningCount(
            BreakthroughVisualState effect,
            float progress,
            int boltBudget) {
        // On success, the full budget is used during the first 11 percent of progress.
        if (effect.type() == ClientboundAdvancementEffectPacket.EffectType.REALM_SUCCESS
                && progress < 0.11F) {
            return boltBudget;
        }
        // During tribulation, bolts flash for 5 of every 48 ticks using half the budget, with at
        // least 1 bolt.
        if (effect.type() == ClientboundAdvancementEffectPacket.EffectType.REALM_TRIBULATION
                && effect.ageTicks() % 48 < 5) {
            return Math.max(1, boltBudget / 2);
        }
        // During charge, after 62 percent progress, bolts flash for 4 of every 36 ticks using a
        // third of the budget. LOW's budget of 1 divides to 0 and is raised to 1.
        if (effect.type() == ClientboundAdvancementEffectPacket.EffectType.REALM_CHARGE
                && progress > 0.62F
                && effect.ageTicks() % 36 < 4) {
            return Math.max(1, boltBudget / 3);
        }
        return 0;
    }

    private static float vortexVisibility(BreakthroughVisualState effect, float progress) {
        return switch (effect.type()) {
            // Charge fades in between progress 0.18 and 0.73.
            case REALM_CHARGE -> BreakthroughWorldRenderer.smooth((progress - 0.18F) / 0.55F);
            case REALM_TRIBULATION -> 0.92F;
            case REALM_SUCCESS -> progress < 0.70F
                    ? 1.0F
                    : 1.0F - BreakthroughWorldRenderer.smooth((progress - 0.70F) / 0.30F);
            case REALM_FAILURE -> (1.0F - BreakthroughWorldRenderer.smooth(progress)) * 0.55F;
            default -> 0.0F;
        };
    }

    private static int lighten(int rgb) {
        // Adds 96 to each channel, capped at 255, a stronger lift than the column's lighten.
        int red = Math.min(255, ((rgb >> 16) & 255) + 96);
        int green = Math.min(255, ((rgb >> 8) & 255) + 96);
        int blue = Math.min(255, (rgb & 255) + 96);
        return red << 16 | green << 8 | blue;
    }

    private static int darken(int rgb) {
        // Scales red and green to 42 percent and blue to 52 percent, giving a slightly bluer dark
        // tone; for example, 200, 200, 200 becomes 84, 84, 104.
        int red = Math.round(((rgb >> 16) & 255) * 0.42F);
        int green = Math.round(((rgb >> 8) & 255) * 0.42F);
        int blue = Math.round((rgb & 255) * 0.52F);
        return red << 16 | green << 8 | blue;
    }

    // Scrambles seed and salt into well-distributed bits for deterministic bolt shapes.
    private static long mix(long seed, long salt) {
        long value = seed ^ salt;
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        return value ^ value >>> 31;
    }

    // Maps the top 53 bits to a double in [0, 1).
    private static double unit(long value) {
        return (value >>> 11) * 0x1.0p-53;
    }
}
