/*
 * Draws a qi aura around a living entity each frame. render merges the entity's render state with
 * the modifier from AuraVisualModifiers and picks a detail level from camera distance. It then
 * derives a pulsing height and width envelope and a drift that opposes the entity's motion, draws
 * a flat ground ring, and draws the CORE, OUTER and FLAMES ribbon layers through
 * renderRibbonLayer. All per-ribbon variation comes from mix and unitFloat applied to the state
 * seed, so the shape repeats from frame to frame and only the time-based terms animate it. Every
 * vertex is placed through the current poseStack pose.
 */
package com.example.xianxia_cultivation.client.aura;

import com.example.xianxia_cultivation.client.ClientConfig;
import com.example.xianxia_cultivation.client.breakthrough.BreakthroughAuraModifier;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Custom double-layer qi aura renderer.
 * <p>
 * The aura is built from textured energy ribbons:
 * 1. Core layer: dense energy hugging the body.
 * 2. Outer shell + flame wisps: slightly larger outward-expanding energy filaments.
 *
 * All layers sample the energy texture, scroll it along the body's vertical axis
 * and fade through the vertex alpha. A flat ground ring is drawn beneath the entity.
 */
public final class AuraRenderer {
    /**
     * Sampled by every ribbon layer; the ground ring does not use it.
     */
    private static final ResourceLocation ENERGY_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "textures/effects/aura_energy.png");
    /**
     * Built once from ENERGY_TEXTURE; all three ribbon layers write into the single consumer
     * requested for this type.
     */
    private static final RenderType ENERGY_RENDER_TYPE = RenderType.m_234338_(ENERGY_TEXTURE);
    /**
     * Passed unchanged to every ribbon vertex, independent of the entity's position or the time.
     */
    private static final int FULL_BRIGHT = 15728880;
    /**
     * Ribbons start at this y when t is 0 and move to smaller y as t rises; the ground ring's
     * height is also derived from it.
     */
    private static final float FEET_Y = 1.51F;
    /**
     * Equals π/180; it converts the body yaw and the profile rotation speed from degrees to
     * radians.
     */
    private static final float DEG_TO_RAD = 0.017453292F;

    private AuraRenderer() {
    }

    /**
     * Called once per entity per frame; it draws nothing when the combined intensity is at most
     * 0.01 or when detailFor finds the entity beyond the farthest range.
     */
    public static void render(PoseStack poseStack, MultiBufferSource bufferSource, LivingEntity entity, AuraRenderState state) {
        BreakthroughAuraModifier visualModifier = AuraVisualModifiers.resolve(entity);
        // The modifier's minimumIntensity acts as a floor, so an active breakthrough or ritual
        // shows the aura even when the state's own intensity is 0; state 0.0 with a minimum of 0.4
        // renders at 0.4.
        float intensity = Math.max(state.currentIntensity(), visualModifier.minimumIntensity());
        if (intensity <= 0.01F) {
            return;
        }

        DetailLevel detail = detailFor(entity);
        if (detail == null) {
            return;
        }

        AuraProfile profile = AuraRenderManager.profile();
        float timeTicks = state.animationTime();
        float qiRatio = state.qiRatio();
        float fullRatio = state.fullQiBlend();
        // A per-entity phase in 0..2π taken only from the seed, so the auras of different entities
        // do not pulse in step.
        float seedPhase = unitFloat(mix(state.seed(), 0x42E8A31D)) * 6.2831855F;

        // ── Dynamic scale (pulse + qi ratio influence) ──
        float pulse = 1.0F + Mth.m_14031_(timeTicks * profile.pulseSpeed() + seedPhase)
                * profile.pulseAmount()
                * visualModifier.pulseMultiplier()
                * (0.78F + qiRatio * 0.22F + fullRatio * 0.18F)
                * Mth.m_14116_(intensity);
        // Applied to width only, starting from a base of 0.58; height uses its own 0.86 base
        // instead.
        float state_scale = 0.58F + Mth.m_14116_(intensity) * 0.42F;

        // ── Envelope parameters shared by all layers ──
        float height = profile.height()
                * profile.baseScale()
                * state.bodyHeightScale()
                * (0.86F + Mth.m_14116_(intensity) * 0.14F)
                * (1.0F + qiRatio * 0.045F)
                * pulse
                * visualModifier.auraScale();
        // Stops tall, thin bodies from getting a narrow aura: bodyWidthScale 0.5 with
        // bodyHeightScale 1.0 gives max(0.5, 0.82) = 0.82.
        float body_width_scale = Math.max(state.bodyWidthScale(), state.bodyHeightScale() * 0.82F);
        float width = profile.width()
                * profile.baseScale()
                * body_width_scale
                * state_scale
                * (1.0F + qiRatio * 0.055F)
                * pulse;
        // The ribbons use auraWidth, but the ground ring receives the unscaled width and applies
        // groundScale instead.
        float auraWidth = width * visualModifier.auraScale();

        // ── Ribbons trail behind the entity's motion ──
        Vec3 motion = entity.m_20184_();
        // Rotates world motion by the body yaw into the entity's own frame, so the drift lines up
        // with the model pose.
        float yawRad = entity.f_20883_ * DEG_TO_RAD;
        float cos = Mth.m_14089_(yawRad);
        float sin = Mth.m_14031_(yawRad);
        float localX = (float) (motion.f_82479_ * cos - motion.f_82481_ * sin);
        float localZ = (float) (motion.f_82479_ * sin + motion.f_82481_ * cos);
        // Drift points against the motion, with bounds of ±0.18: localX 0.1 gives -0.078, while
        // localX 0.5 gives -0.39, which is held at -0.18. The ribbons scale drift by t, so their
        // feet stay put and only their upper part trails.
        float driftX = Mth.m_14036_(-localX * 0.78F, -0.18F, 0.18F);
        float driftZ = Mth.m_14036_(-localZ * 0.78F, -0.18F, 0.18F);

        // Matched by the m_85849_ call after the last layer.
        poseStack.m_85836_();

        // Ground aura first, then the shell layers.
        renderBaseEnergy(
                poseStack,
                bufferSource,
                entity,
                state,
                width,
                timeTicks,
                intensity,
                qiRatio,
                fullRatio,
                detail.baseSegments,
                visualModifier.groundScale(),
                visualModifier.alphaMultiplier()
        );

        // Shell layers: core first, then outer.
        VertexConsumer consumer = bufferSource.m_6299_(ENERGY_RENDER_TYPE);
        // The energy consumer is requested only after the ground ring has been fully written
        // through its own buffer. This one consumer is shared by the layers in the order CORE,
        // OUTER, FLAMES.
        renderRibbonLayer(poseStack, consumer, state, profile, AuraLayer.CORE,
                detail.coreRibbons, detail.ribbonSegments,
                height, auraWidth, profile.innerLayerAlpha(),
                timeTicks, intensity, driftX, driftZ, visualModifier.speedMultiplier(), visualModifier.alphaMultiplier());
        // Receives the same height and auraWidth as CORE; only the layer, its ribbon count and its
        // alpha differ.
        renderRibbonLayer(poseStack, consumer, state, profile, AuraLayer.OUTER,
                detail.outerRibbons, detail.ribbonSegments,
                height, auraWidth, profile.outerLayerAlpha(),
                timeTicks, intensity, driftX, driftZ, visualModifier.speedMultiplier(), visualModifier.alphaMultiplier());
        // Outer wisps: fewer ribbons but higher segment count for upward flame-like details.
        renderRibbonLayer(poseStack, consumer, state, profile, AuraLayer.FLAMES,
                detail.flameRibbons, detail.ribbonSegments + 1,
                height, auraWidth, profile.outerLayerAlpha() * 1.18F,
                timeTicks, intensity, driftX, driftZ, visualModifier.speedMultiplier(), visualModifier.alphaMultiplier());

        poseStack.m_85849_();
    }

    /**
     * Rendering approach: each ribbon is divided into segmentCount+1 samples from feet to forehead;
     * each sample expands along the tangential direction into a band strip of textured quads.
     * Animation factors:
     *   - V scrolls by -animationTime * speed: energy flows along the ribbon.
     *   - Angle, radius and width oscillate with time to simulate a breathing fluid.
     */
    private static void renderRibbonLayer(
            PoseStack poseStack,
            VertexConsumer consumer,
            AuraRenderState state,
            AuraProfile profile,
            AuraLayer layer,
            int ribbonCount,
            int segmentCount,
            float height,
            float width,
            float alphaScale,
            float timeTicks,
            float intensity,
            float driftX,
            float driftZ,
            float speedMultiplier,
            float alphaMultiplier
    ) {
        // Read once per layer; texturedVertex places positions through pose and normals through
        // normal.
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        float qiRatio = state.qiRatio();
        float fullRatio = state.fullQiBlend();
        // A spin shared by every ribbon in the layer, from the profile and layer speeds, raised
        // slightly by qi and converted from degrees to radians.
        float rotationBase = timeTicks * profile.rotationSpeed() * layer.rotationSpeed()
                * (1.0F + qiRatio * 0.03F + fullRatio * 0.08F) * DEG_TO_RAD;
        // ribbonCount comes from DetailLevel and is at least 3, so this never divides by zero; 10
        // core ribbons give about 0.628 rad.
        float ribbonGap = 6.2831855F / ribbonCount;

        for (int ribbon = 0; ribbon < ribbonCount; ribbon++) {
            // Built from the entity seed, the layer salt and the ribbon index, so each ribbon
            // keeps the same jitter every frame.
            int ribbonSeed = mix(state.seed() ^ layer.seedSalt(), ribbon * 0x632BE5AB);
            // Shifts a ribbon by at most ±0.27 of the gap; with a gap of 0.628 rad that is about
            // ±0.17 rad, so neighbouring ribbons never swap order.
            float angleJitter = (unitFloat(ribbonSeed) - 0.5F) * ribbonGap * 0.54F;
            // Each distinct salt draws an unrelated value in 0..1 from the same ribbonSeed.
            float phaseJitter = unitFloat(mix(ribbonSeed, 0x7F4A7C15)) * 6.2831855F;
            float uJitter = unitFloat(mix(ribbonSeed, 0x51ED270B)) * 3.0F;
            float widthJitter = unitFloat(mix(ribbonSeed, 0x02E5BE93));
            float amplitudeJitter = unitFloat(mix(ribbonSeed, 0x68BC21EB));

            float ribbonAngle = ribbon * ribbonGap + rotationBase + angleJitter;
            float layerWidth = width * (1.0F + fullRatio * layer.fullQiWidthBonus());
            // The last factor sets each ribbon's height between 0.87 and 1.12 of the layer height.
            float layerHeight = height * layer.heightScale() * (1.0F + fullRatio * layer.fullQiHeightBonus())
                    * (0.87F + amplitudeJitter * 0.25F);
            // Halved because layer.radius and layer.bulge are given relative to the full width.
            float radius = layerWidth * layer.radius() * 0.5F;
            float bulge = layerWidth * layer.bulge() * 0.5F;
            // Ranges from 0.82 to 1.18 of the layer's base ribbon width.
            float baseRibbonWidth = layerWidth * layer.ribbonWidth() * (0.82F + widthJitter * 0.36F);

            // Drives both the V scroll and the time terms of the pulses below, so a faster-flowing
            // ribbon also ripples faster.
            float uScroll = profile.animationSpeed()
                    * layer.animationSpeed()
                    * (0.82F + amplitudeJitter * 0.36F)
                    * (1.0F + qiRatio * 0.05F + fullRatio * layer.fullQiSpeedBonus())
                    * speedMultiplier;
            float twist = layer.twist();

            // Hold previous segment quad outer vertices for inter-segment triangle chaining.
            float prevLeftX = 0, prevLeftY = 0, prevLeftZ = 0;
            float prevRightX = 0, prevRightY = 0, prevRightZ = 0;
            float prevV = 0;
            int prevAlpha = 0;
            float prevTx = 0, prevTz = 1;

            // segmentCount + 1 samples yield segmentCount quads; the HIGH core layer draws 10
            // ribbons of 8 quads each.
            for (int segment = 0; segment <= segmentCount; segment++) {
                // segmentCount is at least 5 here, so t runs from exactly 0 to exactly 1.
                float t = (float) segment / segmentCount;
                // Body band curve: narrow at the ends, fullest mid-body; crown band peaks around the shoulders.
                float bodyBand = Mth.m_14031_(t * 3.1415927F);
                // The inner expression 1 - |t - 0.68| / 0.25 is 1 at t = 0.68 and falls to 0 at t
                // = 0.43 and t = 0.93; the bounds 0 and 1 cut off everything outside.
                float crownBand = Mth.m_14036_(1.0F - Math.abs(t - 0.68F) / 0.25F, 0.0F, 1.0F);
                float energyPulse = Mth.m_14031_(timeTicks * uScroll * 1.65F + phaseJitter + t * (4.4F + widthJitter * 2.1F));
                float lowPulse = Mth.m_14089_(timeTicks * uScroll * 0.91F + phaseJitter * 0.73F + t * 7.2F);
                // The angle grows with t by the layer twist, so each ribbon spirals around the
                // body; the pulse terms add a small wobble that scales with intensity.
                float angle = ribbonAngle
                        + t * twist
                        + energyPulse * (0.075F + fullRatio * 0.012F) * intensity
                        + lowPulse * 0.026F;
                // Distance from the axis grows by bulge in the mid-body and shoulder bands.
                float currentRadius = radius + bulge * (bodyBand * 0.76F + crownBand * 0.34F)
                        + energyPulse * 0.032F * intensity * (1.0F + fullRatio * 0.3F);
                float cosA = Mth.m_14089_(angle);
                float sinA = Mth.m_14031_(angle);
                float cx = cosA * currentRadius + driftX * t;
                float cz = sinA * currentRadius + driftZ * t;
                // y falls from FEET_Y as t rises and ends layerHeight below it at t = 1.
                float cy = FEET_Y - t * layerHeight + lowPulse * 0.024F * intensity;
                // Narrows along the ribbon, fuller mid-body.
                float bott = Mth.m_14036_((1.0F - t) * 0.78F + bodyBand * 0.39F, 0.025F, 1.0F);
                float flamePulse = 1.0F + energyPulse * 0.075F;
                float localWidth = baseRibbonWidth * bott * flamePulse;

                // (tx, tz) is perpendicular to (cosA, sinA), since -sinA·cosA + cosA·sinA = 0, so
                // the strip spreads sideways around the axis rather than pointing outward.
                float tx = -sinA * localWidth;
                float tz = cosA * localWidth;
                float leftX = cx - tx;
                float leftY = cy;
                float leftZ = cz - tz;
                float rightX = cx + tx;
                float rightY = cy;
                float rightZ = cz + tz;

                // Rises from 0.55 at t = 0 to full by t = 0.12.
                float bottomAlpha = 0.55F + Math.min(1.0F, t / 0.12F) * 0.45F;
                // Stays full up to t = 0.84, then drops to 0 at t = 1, so the top edge of every
                // ribbon is invisible.
                float crownFade = Math.min(1.0F, (1.0F - t) / 0.16F);
                // Repeats the texture 2.15 to 2.9 times along the ribbon, and uJitter offsets each
                // ribbon's start by up to 3.
                float scroll = t * (2.15F + widthJitter * 0.75F) - timeTicks * uScroll + uJitter;
                float shimmer = 0.84F + 0.16F * Mth.m_14031_(timeTicks * uScroll * 2.30F + phaseJitter + t * 5.0F);
                float riseAlpha = Mth.m_14116_(intensity);
                float qiAlpha = 0.92F + qiRatio * 0.08F;
                float fullAlpha = 1.0F + fullRatio * layer.fullQiAlphaBonus();
                // With alphaScale 0.5 and every other factor at 1 the product is 127.5, which
                // rounds to 128. The bounds passed are 0 and 220, so large multipliers never push
                // it past 220.
                int colorAlpha = Mth.m_14045_(Math.round(
                        255.0F * alphaScale * (riseAlpha * qiAlpha * fullAlpha)
                        * alphaMultiplier * bottomAlpha * crownFade * shimmer), 0, 220);

                // Segment 0 only records its edge; each later sample closes one quad in the order
                // previous left, previous right, current right, current left.
                if (segment > 0) {
                    texturedVertex(consumer, pose, normal,
                            prevLeftX, prevLeftY, prevLeftZ, 0.0F, prevV,
                            state, prevAlpha, prevTx, prevTz);
                    texturedVertex(consumer, pose, normal,
                            prevRightX, prevRightY, prevRightZ, 1.0F, prevV,
                            state, prevAlpha, prevTx, prevTz);
                    texturedVertex(consumer, pose, normal,
                            rightX, rightY, rightZ, 1.0F, scroll,
                            state, colorAlpha, cosA, sinA);
                    texturedVertex(consumer, pose, normal,
                            leftX, leftY, leftZ, 0.0F, scroll,
                            state, colorAlpha, cosA, sinA);
                }

                prevLeftX = leftX; prevLeftY = leftY; prevLeftZ = leftZ;
                prevRightX = rightX; prevRightY = rightY; prevRightZ = rightZ;
                prevV = scroll;
                prevAlpha = colorAlpha;
                // (cosA, sinA) is kept as this sample's normal, so the previous edge reuses its
                // own normal in the next quad.
                prevTx = cosA; prevTz = sinA;
            }
        }
    }

    /**
     * Ground energy ring: a flat disc at the feet that anchors the aura to the ground.
     * Drawn with the position/color pipeline of RenderType.m_110502_().
     */
    private static void renderBaseEnergy(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            LivingEntity entity,
            AuraRenderState state,
            float width,
            float timeTicks,
            float intensity,
            float qiRatio,
            float fullRatio,
            int segments,
            float groundScale,
            float alphaMultiplier
    ) {
        // Uses its own buffer, separate from the ribbons; colorVertex gives each vertex only a
        // position and a color.
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110502_());
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        // The height comes from GroundAuraPositionResolver, with FEET_Y as its reference.
        float y = GroundAuraPositionResolver.modelY(entity, FEET_Y);
        float innerRadius = width * 0.18F * groundScale;
        // With groundScale 1, intensity 1 and fullRatio 0, the ring spans 0.18 to 0.55 of the
        // width.
        float outerRadius = width * (0.47F + intensity * 0.08F)
                * (1.0F + fullRatio * 0.10F)
                * groundScale;
        // Already in radians, unlike the ribbon spin: 0.018 rad per tick before the qi factors.
        float rotation = timeTicks * 0.018F * (1.0F + qiRatio * 0.03F + fullRatio * 0.08F);
        // With the m_14116_ term and alphaMultiplier both 1 and fullRatio 1, this gives 54.28,
        // which rounds to 54; the bounds passed are 6 and 60.
        int alpha = Mth.m_14045_(Math.round(46.0F * Mth.m_14116_(intensity)
                * alphaMultiplier
                * (1.0F + fullRatio * 0.18F)), 6, 60);

        // segments is DetailLevel.baseSegments (28, 20 or 14), so it is never 0.
        for (int segment = 0; segment < segments; segment++) {
            float a0 = rotation + segment * 6.2831855F / segments;
            float a1 = rotation + (segment + 1) * 6.2831855F / segments;
            float pulse0 = 1.0F + Mth.m_14031_(a0 * 3.0F + timeTicks * 0.08F) * 0.055F;
            float pulse1 = 1.0F + Mth.m_14031_(a1 * 3.0F + timeTicks * 0.08F) * 0.055F;
            // innerR0 and innerR1 are the rim radii: outerRadius scaled by pulse0 and pulse1,
            // which vary with three times the angle.
            float innerR0 = outerRadius * pulse0;
            float innerR1 = outerRadius * pulse1;
            // Each segment is one quad from innerRadius out to the rim. The inner vertices get
            // half the alpha by integer division (45 becomes 22), so the ring is brighter at its
            // rim.
            colorVertex(consumer, pose, Mth.m_14089_(a0) * innerRadius, y, Mth.m_14031_(a0) * innerRadius, state, alpha / 2);
            colorVertex(consumer, pose, Mth.m_14089_(a0) * innerR0, y, Mth.m_14031_(a0) * innerR0, state, alpha);
            colorVertex(consumer, pose, Mth.m_14089_(a1) * innerR1, y, Mth.m_14031_(a1) * innerR1, state, alpha);
            colorVertex(consumer, pose, Mth.m_14089_(a1) * innerRadius, y, Mth.m_14031_(a1) * innerRadius, state, alpha / 2);
        }
    }

    /**
     * Compares squared distances to skip a square root. Beyond 64 it returns null and nothing is
     * drawn; REDUCED particle mode or beyond 32 gives LOW; beyond 16 gives MEDIUM; otherwise HIGH.
     * REDUCED mode never overrides the 64 cutoff.
     */
    private static DetailLevel detailFor(LivingEntity entity) {
        Minecraft minecraft = Minecraft.m_91087_();
        double distanceSq = entity.m_20238_(minecraft.f_91063_.m_109153_().m_90583_());
        if (distanceSq > 64.0D * 64.0D) {
            return null;
        }
        if (ClientConfig.customParticleMode() == ClientConfig.CustomParticleMode.REDUCED || distanceSq > 32.0D * 32.0D) {
            return DetailLevel.LOW;
        }
        if (distanceSq > 16.0D * 16.0D) {
            return DetailLevel.MEDIUM;
        }
        return DetailLevel.HIGH;
    }

    private static void texturedVertex(
            VertexConsumer consumer,
            Matrix4f pose,
            Matrix3f normal,
            float x,
            float y,
            float z,
            float u,
            float v,
            AuraRenderState state,
            int alpha,
            float nx,
            float nz
    ) {
        // Writes position through pose, the state color with the given alpha, u and v, the overlay
        // value, FULL_BRIGHT and a horizontal normal through normal, then ends the vertex.
        consumer.m_252986_(pose, x, y, z)
                .m_6122_(state.red(), state.green(), state.blue(), alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                // Normal roughly points radially outward.
                .m_252939_(normal, nx, 0.0F, nz)
                .m_5752_();
    }

    private static void colorVertex(VertexConsumer consumer, Matrix4f pose, float x, float y, float z, AuraRenderState state, int alpha) {
        consumer.m_252986_(pose, x, y, z)
                .m_6122_(state.red(), state.green(), state.blue(), alpha)
                .m_5752_();
    }

    /**
     * The same value and salt always give the same result; the xor-shifts and multiplies spread
     * every input bit across the output, so neighbouring inputs such as ribbon indices give
     * unrelated values.
     */
    private static int mix(int value, int salt) {
        int mixed = value ^ salt;
        mixed ^= mixed >>> 16;
        mixed *= 0x7feb352d;
        mixed ^= mixed >>> 15;
        mixed *= 0x846ca68b;
        mixed ^= mixed >>> 16;
        return mixed;
    }

    private static float unitFloat(int value) {
        // Keeps the low 24 bits, which a float holds exactly, so results run from 0.0 for 0 to 1.0
        // for 0x00FFFFFF inclusive.
        int positive = value & 0x00FFFFFF;
        return positive / 16777215.0F;
    }

    /**
     * Values per level, in order: core, outer and flame ribbon counts, ribbon segments (flames get
     * one more) and ground ring segments.
     */
    private enum DetailLevel {
        HIGH(10, 14, 8, 8, 28),
        MEDIUM(8, 10, 5, 7, 20),
        LOW(6, 6, 3, 5, 14);

        private final int coreRibbons;
        private final int outerRibbons;
        private final int flameRibbons;
        private final int ribbonSegments;
        private final int baseSegments;

        DetailLevel(int coreRibbons, int outerRibbons, int flameRibbons, int ribbonSegments, int baseSegments) {
            this.coreRibbons = coreRibbons;
            this.outerRibbons = outerRibbons;
            this.flameRibbons = flameRibbons;
            this.ribbonSegments = ribbonSegments;
            this.baseSegments = baseSegments;
        }
    }
}
