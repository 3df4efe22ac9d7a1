package com.example.xianxia_cultivation.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Karma levels at which aligned cultivators turn on a player. Demonic cultivators attack players at
 * or above the demonic threshold, orthodox ones players at or below the orthodox threshold. The
 * defaults match the ±300 bands in which the menu titles a player orthodox or demonic.
 */
public final class KarmaConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.IntValue DEMONIC_HOSTILE_THRESHOLD;
    public static final ForgeConfigSpec.IntValue ORTHODOX_HOSTILE_THRESHOLD;

    public static final ForgeConfigSpec SPEC;

    static {
        BUILDER.push("hostility");
        // The ranges keep each threshold on its own side of zero, inside the -1000..1000 karma
        // bounds, so a neutral player at 0 never counts as righteous or wicked.
        DEMONIC_HOSTILE_THRESHOLD = BUILDER.defineInRange("demonicHostileAtKarma", 300, 1, 1000);
        ORTHODOX_HOSTILE_THRESHOLD = BUILDER.defineInRange("orthodoxHostileAtKarma", -300, -1000, -1);
        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    private KarmaConfig() {
    }
}
