package com.example.xianxia_cultivation.client.breakthrough;

/**
 * How a breakthrough or ritual reshapes an entity's aura this frame. Renderers multiply the scale
 * and multiplier fields in unconditionally, so an inactive modifier must keep them at 1.
 */
public record BreakthroughAuraModifier(
        boolean active,
        float minimumIntensity,
        float auraScale,
        float groundScale,
        float speedMultiplier,
        float pulseMultiplier,
        float alphaMultiplier,
        float haloScale) {

    /** Neutral modifier: inactive, no intensity floor, every factor 1. */
    public static final BreakthroughAuraModifier NONE = new BreakthroughAuraModifier(false, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F);
}
