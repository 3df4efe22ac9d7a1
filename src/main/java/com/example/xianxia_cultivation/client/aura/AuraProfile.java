/*
 * Bundles the overall aura tuning values (scale, size, speeds, pulse, wisp and particle amounts,
 * layer alphas) as an immutable record with one STANDARD preset.
 */
package com.example.xianxia_cultivation.client.aura;

public record AuraProfile(
        float baseScale,
        float height,
        float width,
        float animationSpeed,
        float rotationSpeed,
        float pulseSpeed,
        float pulseAmount,
        float wispAmount,
        float particleAmount,
        float innerLayerAlpha,
        float outerLayerAlpha
) {
    /**
     * AuraRenderManager.profile() returns this preset unconditionally.
     */
    public static final AuraProfile STANDARD = new AuraProfile(
            1.00f,
            2.38f,
            1.52f,
            0.075f,
            0.58f,
            0.105f,
            0.032f,
            0.65f,
            0.48f,
            0.52f,
            0.30f
    );
}
