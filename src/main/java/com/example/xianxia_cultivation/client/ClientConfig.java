package com.example.xianxia_cultivation.client;

import net.minecraft.util.RandomSource;

/**
 * Client display settings changed from the menu's settings tab. They live for the session only.
 */
public final class ClientConfig {
    /**
     * Whether the HUD lists the skill keybinds; the settings button flips it directly.
     */
    public static boolean showKeybindHUD = true;
    private static CustomParticleMode customParticleMode = CustomParticleMode.FULL;

    private ClientConfig() {
    }

    public static CustomParticleMode customParticleMode() {
        return customParticleMode;
    }

    /**
     * FULL, then OFF, then REDUCED, then back to FULL.
     */
    public static void cycleCustomParticleMode() {
        CustomParticleMode[] values = CustomParticleMode.values();
        customParticleMode = values[(customParticleMode.ordinal() + 1) % values.length];
    }

    /**
     * Gate for each custom particle: none when OFF, about half when REDUCED, all when FULL.
     */
    public static boolean shouldSpawnCustomParticle(RandomSource random) {
        return switch (customParticleMode) {
            case OFF -> false;
            case REDUCED -> random.m_188499_();
            case FULL -> true;
        };
    }

    public enum CustomParticleMode {
        OFF("cultivation.menu.settings.custom_particles_off"),
        REDUCED("cultivation.menu.settings.custom_particles_reduced"),
        FULL("cultivation.menu.settings.custom_particles_full");

        private final String translationKey;

        CustomParticleMode(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }
    }
}
