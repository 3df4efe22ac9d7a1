/*
 * Holds one entity's smoothed aura values between frames. AuraRenderManager calls update each
 * frame with target intensity, color, qi ratio and body scales plus the entity age; update clamps
 * the targets, recomputes the display color only when it changes, then eases each value toward its
 * target by an exponential factor based on elapsed ticks. The renderer reads the results through
 * the accessors, and isVisible tells whether anything is worth drawing.
 */
package com.example.xianxia_cultivation.client.aura;

import net.minecraft.util.Mth;

public final class AuraRenderState {
    /**
     * Per-tick rates: fading in (0.25) is faster than fading out (0.18).
     */
    private static final float ACTIVATION_RESPONSE = 0.25f;
    private static final float DEACTIVATION_RESPONSE = 0.18f;
    private static final float QI_RESPONSE = 0.16f;
    private static final float FULL_QI_RESPONSE = 0.14f;
    private static final float BODY_SCALE_RESPONSE = 0.18f;

    private final int seed;
    private float currentIntensity;
    private float targetIntensity;
    private float qiRatio;
    private float targetQiRatio;
    private float fullQiBlend;
    private float bodyHeightScale = 1.0f;
    private float bodyWidthScale = 1.0f;
    private float animationTime;
    /**
     * NaN marks that no update has happened yet.
     */
    private float lastAgeInTicks = Float.NaN;
    private int colorRgb = 0xFFFFFF;
    private int red = 255;
    private int green = 255;
    private int blue = 255;

    AuraRenderState(int seed) {
        this.seed = seed;
    }

    void update(float requestedIntensity, int requestedColorRgb, float requestedQiRatio, float requestedBodyHeightScale, float requestedBodyWidthScale, float ageInTicks) {
        this.targetIntensity = Mth.m_14036_(requestedIntensity, 0.0f, 1.0f);
        this.targetQiRatio = Mth.m_14036_(requestedQiRatio, 0.0f, 1.0f);
        updateColor(requestedColorRgb);

        // First update: snap to the requested values instead of easing in.
        if (!Float.isFinite(lastAgeInTicks)) {
            lastAgeInTicks = ageInTicks;
            qiRatio = targetQiRatio;
            bodyHeightScale = Mth.m_14036_(requestedBodyHeightScale, 0.55f, 2.50f);
            bodyWidthScale = Mth.m_14036_(requestedBodyWidthScale, 0.55f, 2.50f);
            return;
        }

        float deltaTicks = ageInTicks - lastAgeInTicks;
        lastAgeInTicks = ageInTicks;
        // A negative or non-finite delta, such as after the age resets, advances nothing.
        if (!Float.isFinite(deltaTicks) || deltaTicks < 0.0f) {
            deltaTicks = 0.0f;
        }
        // Capping at 2 ticks keeps a long pause from jumping the animation or the easing.
        deltaTicks = Math.min(deltaTicks, 2.0f);

        animationTime += deltaTicks;

        float response = targetIntensity > currentIntensity ? ACTIVATION_RESPONSE : DEACTIVATION_RESPONSE;
        // With response 0.25 and one tick elapsed, smoothing is 1 - e^-0.25, about 0.22, so 22% of
        // the gap closes; two half-tick steps close the same amount as one full tick.
        float smoothing = 1.0f - (float) Math.exp(-response * deltaTicks);
        currentIntensity += (targetIntensity - currentIntensity) * smoothing;

        float qiSmoothing = exponentialSmoothing(QI_RESPONSE, deltaTicks);
        qiRatio += (targetQiRatio - qiRatio) * qiSmoothing;

        // The full-qi glow builds only while the aura is wanted and qi is effectively full (at
        // least 0.9995).
        float fullQiTarget = targetIntensity > 0.0f && targetQiRatio >= 0.9995f ? 1.0f : 0.0f;
        float fullQiSmoothing = exponentialSmoothing(FULL_QI_RESPONSE, deltaTicks);
        fullQiBlend += (fullQiTarget - fullQiBlend) * fullQiSmoothing;

        float bodyScaleSmoothing = exponentialSmoothing(BODY_SCALE_RESPONSE, deltaTicks);
        float targetHeightScale = Mth.m_14036_(requestedBodyHeightScale, 0.55f, 2.50f);
        float targetWidthScale = Mth.m_14036_(requestedBodyWidthScale, 0.55f, 2.50f);
        bodyHeightScale += (targetHeightScale - bodyHeightScale) * bodyScaleSmoothing;
        bodyWidthScale += (targetWidthScale - bodyWidthScale) * bodyScaleSmoothing;

        // Exponential easing never reaches zero, so a faded aura is snapped to 0 to let isVisible
        // turn false.
        if (targetIntensity == 0.0f && currentIntensity < 0.002f) {
            currentIntensity = 0.0f;
        }
    }

    private static float exponentialSmoothing(float response, float deltaTicks) {
        return 1.0f - (float) Math.exp(-response * deltaTicks);
    }

    // Brightens the requested color so its strongest channel is at least 205; near-black becomes dark gray.
    private void updateColor(int requestedColorRgb) {
        int normalized = requestedColorRgb & 0xFFFFFF;
        // The initial 255 channels match what white produces, so skipping an unchanged color keeps
        // the channels consistent.
        if (normalized == colorRgb) {
            return;
        }

        colorRgb = normalized;
        int sourceRed = (normalized >> 16) & 255;
        int sourceGreen = (normalized >> 8) & 255;
        int sourceBlue = normalized & 255;

        int strongest = Math.max(sourceRed, Math.max(sourceGreen, sourceBlue));
        // This branch also keeps the scale division below from dividing by zero on pure black.
        if (strongest <= 4) {
            red = 68;
            green = 68;
            blue = 68;
            return;
        }

        // Example: (100, 40, 0) has strongest 100, round(134) is below 205, so scale 2.05 gives
        // (205, 82, 0).
        int targetStrength = Math.max(205, Math.round(strongest * 1.34f));
        targetStrength = Mth.m_14045_(targetStrength, 0, 255);

        float scale = (float) targetStrength / strongest;
        red = Math.min(255, Math.round(sourceRed * scale));
        green = Math.min(255, Math.round(sourceGreen * scale));
        blue = Math.min(255, Math.round(sourceBlue * scale));
    }

    public boolean isVisible() {
        // Stays true while a fading aura is still above 0.01 or while any aura is requested.
        return currentIntensity > 0.01f || targetIntensity > 0.0f;
    }

    public int seed() {
        return seed;
    }

    public float currentIntensity() {
        return currentIntensity;
    }

    public float targetIntensity() {
        return targetIntensity;
    }

    public float qiRatio() {
        return qiRatio;
    }

    public float fullQiBlend() {
        return fullQiBlend;
    }

    public float bodyHeightScale() {
        return bodyHeightScale;
    }

    public float bodyWidthScale() {
        return bodyWidthScale;
    }

    public float animationTime() {
        return animationTime;
    }

    public int colorRgb() {
        return colorRgb;
    }

    public int red() {
        return red;
    }

    public int green() {
        return green;
    }

    public int blue() {
        return blue;
    }

}
