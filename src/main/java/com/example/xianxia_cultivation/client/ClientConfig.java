package com.example.xianxia_cultivation.client;

import java.util.Arrays;

import net.minecraft.util.RandomSource;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client display settings changed from the menu's settings tab. The particle mode is kept in the
 * client config file, so an edit there shows on the settings button; the key guide flag is a
 * session field the button flips directly.
 */
public final class ClientConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    private static final ForgeConfigSpec.ConfigValue<String> CUSTOM_PARTICLE_MODE = BUILDER
            .comment("Custom cultivation particles drawn: OFF, REDUCED or FULL")
            .define("customParticleMode", CustomParticleMode.FULL.name(),
                    value -> Arrays.stream(CustomParticleMode.values()).anyMatch(mode -> mode.name().equals(value)));
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * Whether the HUD lists the skill keybinds; the settings button flips it directly.
     */
    public static boolean showKeybindHUD = true;

    private ClientConfig() {
    }

    public static CustomParticleMode customParticleMode() {
        return CustomParticleMode.valueOf(CUSTOM_PARTICLE_MODE.get());
    }

    /**
     * FULL, then OFF, then REDUCED, then back to FULL.
     */
    public static void cycleCustomParticleMode() {
        CustomParticleMode[] values = CustomParticleMode.values();
        CUSTOM_PARTICLE_MODE.set(values[(customParticleMode().ordinal() + 1) % values.length].name());
    }

    /**
     * Gate for each custom particle: none when OFF, about half when REDUCED, all when FULL.
     */
    public static boolean shouldSpawnCustomParticle(RandomSource random) {
        return switch (customParticleMode()) {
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
