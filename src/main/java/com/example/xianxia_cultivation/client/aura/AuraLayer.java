/*
 * Holds the tuning numbers for one aura layer as an immutable record, and defines three preset
 * layers, CORE, OUTER and FLAMES, each with its own seedSalt.
 */
package com.example.xianxia_cultivation.client.aura;

public record AuraLayer(
        float radius,
        float bulge,
        float heightScale,
        float ribbonWidth,
        float animationSpeed,
        float rotationSpeed,
        float twist,
        float fullQiWidthBonus,
        float fullQiHeightBonus,
        float fullQiSpeedBonus,
        float fullQiAlphaBonus,
        int seedSalt
) {
    public static final AuraLayer CORE = new AuraLayer(
            0.43f, 0.18f, 0.92f, 0.205f, 0.72f, 0.10f, 0.07f,
            0.10f, 0.06f, 0.04f, 0.08f, 0x13579BDF
    );
    public static final AuraLayer OUTER = new AuraLayer(
            0.52f, 0.28f, 1.00f, 0.235f, 1.00f, 1.00f, 0.18f,
            0.18f, 0.12f, 0.10f, 0.14f, 0x2468ACE1
    );
    /**
     * FLAMES is the only preset with a negative rotationSpeed and the only one whose heightScale
     * is above 1.
     */
    public static final AuraLayer FLAMES = new AuraLayer(
            0.49f, 0.24f, 1.10f, 0.155f, 1.38f, -0.68f, 0.29f,
            0.18f, 0.10f, 0.08f, 0.14f, 0x51A7F10D
    );
}
