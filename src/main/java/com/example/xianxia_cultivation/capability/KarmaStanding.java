package com.example.xianxia_cultivation.capability;

import com.example.xianxia_cultivation.config.KarmaConfig;

import java.util.Locale;

/**
 * The alignment a karma value falls into. Creation starts righteous players on the demonic
 * hostility threshold and wicked players on the orthodox one, so fromKarma uses those same
 * thresholds and gives back the standing that was picked. values() order is the button order.
 */
public enum KarmaStanding {
    RIGHTEOUS,
    NEUTRAL,
    WICKED;

    public String getTranslationKey() {
        return "cultivation.karma.standing." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * Both thresholds are inclusive: karma at or above the demonic threshold is righteous, karma at
     * or below the orthodox threshold is wicked, anything between is neutral.
     */
    public static KarmaStanding fromKarma(int karma) {
        if (karma >= KarmaConfig.DEMONIC_HOSTILE_THRESHOLD.get()) {
            return RIGHTEOUS;
        }
        if (karma <= KarmaConfig.ORTHODOX_HOSTILE_THRESHOLD.get()) {
            return WICKED;
        }
        return NEUTRAL;
    }
}
