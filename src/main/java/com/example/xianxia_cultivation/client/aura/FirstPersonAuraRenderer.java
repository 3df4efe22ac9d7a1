/*
 * Draws the cultivation aura in first person as camera-facing textured quads placed around the
 * view, once per frame in the after-particles render stage. render checks the stage, the player,
 * any open screen and the camera mode, then gets an AuraRenderState and a breakthrough modifier
 * and derives shared animation factors from them. It walks four fixed element tables and passes
 * each element to renderElement, which computes a world centre, a size and an alpha.
 * renderBillboard then turns the quad to the camera and emits four vertices through vertex. Every
 * quad goes into one buffer for RENDER_TYPE, which render flushes once at the end.
 */
package com.example.xianxia_cultivation.client.aura;

import com.example.xianxia_cultivation.client.breakthrough.BreakthroughAuraModifier;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Screen-anchored peripheral aura presentation in first person.
 * Billboards face the camera so the textures stay front-facing.
 */
public final class FirstPersonAuraRenderer {

    private static final ResourceLocation ENERGY_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "textures/effects/aura_energy.png");
    /**
     * Built once from the texture; every quad and the final flush use this same instance.
     */
    private static final RenderType RENDER_TYPE = RenderType.m_234338_(ENERGY_TEXTURE);
    /**
     * Packed lightmap value at maximum block and sky light, so the aura ignores world lighting.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    /**
     * Upper bound on the computed alpha, out of 255.
     */
    private static final int MAX_ALPHA = 238;

    /**
     * Field order is lateral, vertical, forward, halfWidth, halfHeight, phase, scrollSpeed,
     * alphaStrength. These side elements are drawn twice, mirrored.
     */
    private static final PeripheralElement[] SIDE_ELEMENTS = new PeripheralElement[] {
            new PeripheralElement(0.46f, -0.20f, 0.76f, 0.155f, 0.380f, 0.37f, 0.021f, 0.82f),
            new PeripheralElement(0.62f, 0.05f, 0.88f, 0.145f, 0.450f, 2.19f, 0.017f, 0.72f),
            new PeripheralElement(0.76f, -0.29f, 0.99f, 0.170f, 0.320f, 4.43f, 0.026f, 0.58f)
    };
    /**
     * Both lateral signs are already stored here, so this table is drawn once with side 1 and a
     * fixed visibility of 0.92.
     */
    private static final PeripheralElement[] LOWER_ELEMENTS = new PeripheralElement[] {
            new PeripheralElement(-0.34f, -0.53f, 0.72f, 0.190f, 0.230f, 1.11f, 0.019f, 0.70f),
            new PeripheralElement(0.34f, -0.53f, 0.72f, 0.190f, 0.230f, 3.68f, 0.022f, 0.70f)
    };
    /**
     * Wisps fade in and out on their own slow cycle instead of showing at all times.
     */
    private static final PeripheralElement[] WISP_ELEMENTS = new PeripheralElement[] {
            new PeripheralElement(-0.53f, -0.12f, 0.82f, 0.075f, 0.190f, 0.83f, 0.024f, 0.56f),
            new PeripheralElement(0.57f, 0.02f, 0.86f, 0.080f, 0.210f, 3.27f, 0.021f, 0.56f)
    };
    /**
     * Visibility is scaled by fullQiBlend, so these wisps vanish when the blend is 0.
     */
    private static final PeripheralElement[] FULL_QI_WISP_ELEMENTS = new PeripheralElement[] {
            new PeripheralElement(-0.70f, 0.18f, 0.94f, 0.075f, 0.250f, 2.04f, 0.023f, 0.52f),
            new PeripheralElement(0.69f, -0.18f, 0.91f, 0.080f, 0.230f, 4.91f, 0.020f, 0.52f)
    };

    private FirstPersonAuraRenderer() {
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Skips the frame when there is no player, a screen is open, or the camera is not in first
        // person.
        if (player == null || minecraft.f_91080_ != null || !minecraft.f_91066_.m_92176_().m_90612_()) {
            return;
        }

        float partialTick = event.getPartialTick();
        // The update is passed the tick count plus the partial tick, so the animation time is
        // smooth between ticks.
        AuraRenderState state = AuraRenderManager.update(player, player.f_19797_ + partialTick);
        // An intensity at or below 0.015 would give near-zero alpha, so nothing is drawn.
        if (!state.isVisible() || state.currentIntensity() <= 0.015f) {
            return;
        }

        Camera camera = event.getCamera();
        Vec3 cameraPosition = camera.m_90583_();
        // Normalised so that the element offsets are distances in blocks along each camera axis.
        Vec3 forward = vector(camera.m_253058_()).m_82541_();
        Vec3 left = vector(camera.m_252775_()).m_82541_();
        Vec3 up = vector(camera.m_253028_()).m_82541_();

        float time = state.animationTime();
        BreakthroughAuraModifier modifierValue = AuraVisualModifiers.resolve(player);
        float activation = Mth.m_14036_(state.currentIntensity(), 0.0f, 1.0f);
        float qiRatio = state.qiRatio();
        float fullQiBlend = state.fullQiBlend();
        // Horizontal speed times 5, capped at 1. For example, a speed of 0.1 gives 0.5, and any
        // speed of 0.2 or more gives 1.
        double movementInfluence = Math.min(1.0, player.m_20184_().m_165924_() * 5.0);
        // The low 11 bits give 0..2047, so seedOffset runs from 0 to about 6.28. This shifts one
        // player's animation phase against another's.
        float seedOffset = (state.seed() & 0x7ff) * 0.0030679617f;

        // Size pulse around 1. At activation 1 and fullQiBlend 0 it swings between 0.96 and 1.04;
        // at full blend the swing is ±0.058.
        float breathScale = 1.0f + Mth.m_14031_(time * 0.090f * modifierValue.speedMultiplier() + seedOffset)
                * (0.040f + fullQiBlend * 0.018f) * activation;
        float scrollMultiplier = (1.0f + qiRatio * 0.025f + fullQiBlend * 0.090f)
                * modifierValue.speedMultiplier();

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        VertexConsumer vertexConsumer = bufferSource.m_6299_(RENDER_TYPE);

        // Side 0 flips the lateral offset to mirror each element. renderElement also adds side ×
        // 0.61 to the phase, so the two mirrored copies do not move in step.
        for (int side = 0; side < 2; ++side) {
            float sideSign = side == 0 ? -1.0f : 1.0f;
            for (PeripheralElement element : SIDE_ELEMENTS) {
                renderElement(poseStack, vertexConsumer, camera, cameraPosition, forward, left, up,
                        element, sideSign, time, activation, qiRatio, fullQiBlend, breathScale, scrollMultiplier,
                        movementInfluence, state, 1.0f);
            }
        }

        for (PeripheralElement element : LOWER_ELEMENTS) {
            renderElement(poseStack, vertexConsumer, camera, cameraPosition, forward, left, up,
                    element, 1.0f, time, activation, qiRatio, fullQiBlend, breathScale, scrollMultiplier,
                    movementInfluence, state, 0.92f);
        }

        for (int index = 0; index < WISP_ELEMENTS.length; ++index) {
            PeripheralElement element = WISP_ELEMENTS[index];
            // cycle lies in [0,1). The sine of cycle × π rises from 0 to 1 and back to 0 over one
            // cycle. Each index adds 0.003 to the speed, so the two wisps drift apart.
            float cycle = Mth.m_14187_(time * (0.015f + index * 0.003f)
                    + element.phase() * 0.13f + seedOffset * 0.07f);
            float visibility = Mth.m_14031_(cycle * (float) Math.PI);
            if (visibility <= 0.080f) {
                continue;
            }
            renderElement(poseStack, vertexConsumer, camera, cameraPosition, forward, left, up,
                    element, 1.0f, time, activation, qiRatio, fullQiBlend, breathScale, scrollMultiplier,
                    movementInfluence, state, visibility);
        }

        for (int index = 0; index < FULL_QI_WISP_ELEMENTS.length; ++index) {
            PeripheralElement element = FULL_QI_WISP_ELEMENTS[index];
            float cycle = Mth.m_14187_(time * (0.014f + index * 0.002f)
                    + element.phase() * 0.11f + seedOffset * 0.05f);
            // Wisps are cut off below 0.010 visibility, which is lower than the plain wisps'
            // 0.080, so they can fade out fully while the blend is small.
            float visibility = Mth.m_14031_(cycle * (float) Math.PI) * fullQiBlend;
            if (visibility <= 0.010f) {
                continue;
            }
            renderElement(poseStack, vertexConsumer, camera, cameraPosition, forward, left, up,
                    element, 1.0f, time, activation, qiRatio, fullQiBlend, breathScale, scrollMultiplier,
                    movementInfluence, state, visibility);
        }

        // Draws every buffered quad for RENDER_TYPE in a single batch.
        bufferSource.m_109912_(RENDER_TYPE);
    }

    private static void renderElement(PoseStack poseStack, VertexConsumer vertexConsumer, Camera camera,
            Vec3 cameraPosition, Vec3 forward, Vec3 left, Vec3 up, PeripheralElement element,
            float side, float time, float activation, float qiRatio, float fullQiBlend,
            float breathScale, float scrollMultiplier, double movementInfluence, AuraRenderState state,
            float visibility) {

        float phase = element.phase() + side * 0.61f;
        // The sway amplitude is 0.022 when the player stands still and grows to 0.036 at full
        // movementInfluence.
        float drift = Mth.m_14031_(time * (0.043f + element.scrollSpeed() * 0.28f) + phase)
                * (0.022f + (float) movementInfluence * 0.014f);
        float lift = Mth.m_14089_(time * 0.037f + phase * 0.83f) * 0.024f;
        float depth = Mth.m_14031_(time * 0.028f + phase) * 0.018f;

        // Only the lateral offset is mirrored by side; the vertical and forward offsets are the
        // same for both copies.
        double lateralOffset = element.lateral() * side + drift;
        double verticalOffset = element.vertical() + lift;
        double forwardOffset = element.forward() + depth;

        // The centre is the camera position plus each offset times its normalised camera axis.
        double centerX = cameraPosition.f_82479_ + forward.f_82479_ * forwardOffset
                + left.f_82479_ * lateralOffset + up.f_82479_ * verticalOffset;
        double centerY = cameraPosition.f_82480_ + forward.f_82480_ * forwardOffset
                + left.f_82480_ * lateralOffset + up.f_82480_ * verticalOffset;
        double centerZ = cameraPosition.f_82481_ + forward.f_82481_ * forwardOffset
                + left.f_82481_ * lateralOffset + up.f_82481_ * verticalOffset;

        // Ranges from 0.86 at zero activation to 1.0 at full activation, so the quads shrink only
        // slightly as they fade.
        float presence = 0.86f + activation * 0.14f;
        float halfWidth = element.halfWidth() * (presence * breathScale * (1.0f + fullQiBlend * 0.240f));
        float halfHeight = element.halfHeight() * presence
                * (1.0f + qiRatio * 0.035f + fullQiBlend * 0.220f) * breathScale;

        // Example for the first side element at activation 1 and visibility 1: with qiRatio 0 and
        // blend 0, 255 × 0.82 × 0.88 rounds to 184. With both at 1 the result is 259, which the
        // next line clamps to 238.
        int alpha = Math.round(255.0f * element.alphaStrength()
                * activation * (0.88f + qiRatio * 0.12f) * (1.0f + fullQiBlend * 0.240f) * visibility);
        alpha = Mth.m_14045_(alpha, 0, MAX_ALPHA);

        // The value lies in [0,1). The quad spans v from vOffset to vOffset + 0.8, so the texture
        // scrolls vertically over time.
        float vOffset = Mth.m_14187_(time * element.scrollSpeed() * scrollMultiplier + element.phase() * 0.17f);
        renderBillboard(poseStack, vertexConsumer, camera, cameraPosition, centerX, centerY, centerZ,
                halfWidth, halfHeight, vOffset, state, alpha);
    }

    private static void renderBillboard(PoseStack poseStack, VertexConsumer vertexConsumer, Camera camera,
            Vec3 cameraPosition, double centerX, double centerY, double centerZ, float halfWidth, float halfHeight,
            float vOffset, AuraRenderState state, int alpha) {

        // The push here and the pop below keep this quad's translation and rotation from affecting
        // the next billboard.
        poseStack.m_85836_();
        // The pose stack is positioned relative to the camera, so the translation is the offset
        // from the camera, not absolute world coordinates.
        poseStack.m_85837_(centerX - cameraPosition.f_82479_, centerY - cameraPosition.f_82480_,
                centerZ - cameraPosition.f_82481_);
        // Applying the camera's rotation turns the quad's local plane to face the viewer.
        poseStack.m_252781_(camera.m_253121_());

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // The bottom corners sample v at vOffset + 0.8 and the top corners at vOffset, in the
        // order bottom-left, bottom-right, top-right, top-left.
        vertex(vertexConsumer, matrix, normal, -halfWidth, -halfHeight, 0.0f, 0.0f, vOffset + 0.8f, state, alpha);
        vertex(vertexConsumer, matrix, normal, halfWidth, -halfHeight, 0.0f, 1.0f, vOffset + 0.8f, state, alpha);
        vertex(vertexConsumer, matrix, normal, halfWidth, halfHeight, 0.0f, 1.0f, vOffset, state, alpha);
        vertex(vertexConsumer, matrix, normal, -halfWidth, halfHeight, 0.0f, 0.0f, vOffset, state, alpha);

        poseStack.m_85849_();
    }

    private static void vertex(VertexConsumer vertexConsumer, Matrix4f matrix, Matrix3f normal,
            float x, float y, float z, float u, float v, AuraRenderState state, int alpha) {
        // Colour comes from the state and alpha is per quad. The quad gets no overlay, full
        // brightness, and a +Z normal in its local space, which is the direction the rotated quad
        // faces.
        vertexConsumer.m_252986_(matrix, x, y, z)
                .m_6122_(state.red(), state.green(), state.blue(), alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(normal, 0.0f, 0.0f, 1.0f)
                .m_5752_();
    }

    /**
     * Copies a JOML camera axis into a Vec3 so it can be normalised and used in the
     * double-precision centre maths.
     */
    private static Vec3 vector(Vector3f source) {
        return new Vec3(source.x(), source.y(), source.z());
    }

    /**
     * Offsets are in blocks along the camera axes, and sizes are half extents. The phase offsets
     * the sine waves, scrollSpeed drives the texture scroll and the drift frequency, and
     * alphaStrength scales the opacity.
     */
    private record PeripheralElement(
            float lateral,
            float vertical,
            float forward,
            float halfWidth,
            float halfHeight,
            float phase,
            float scrollSpeed,
            float alphaStrength) {
    }
}
