package com.example.xianxia_cultivation.capability;

/**
 * Fixed aura palette. Each constant has its own aura and fist particle type in ModParticles, and
 * the RGB values match the legacy colour-name mapping in CultivationData.
 */
public enum AuraColor {
    GRAY(0x9A9A9A),
    WHITE(0xFFFFFF),
    BLUE(0x4AA8FF),
    CYAN(0x38E8FF),
    GREEN(0x4CE66A),
    GOLD(0xFFD447),
    ORANGE(0xFF8A2A),
    RED(0xFF3B3B),
    PURPLE(0xA66CFF),
    BLACK(0x1A1A24);

    private final int rgb;

    AuraColor(int rgb) {
        this.rgb = rgb;
    }

    public int getRgb() {
        return rgb;
    }

    /**
     * The same colour, fully opaque.
     */
    public int getArgb() {
        return 0xFF000000 | rgb;
    }
}
