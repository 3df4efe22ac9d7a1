package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.registry.ModParticles;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-sent aura particle bursts in the fixed palette colours. The level broadcasts them to every
 * client nearby.
 */
public final class AuraEffects {
    private AuraEffects() {
    }

    /**
     * A white burst around the player's body, used when Qi first awakens.
     */
    public static void spawnWhiteAura(ServerLevel level, ServerPlayer player, int count) {
        if (count <= 0) {
            return;
        }
        // Spread follows the body: a little wider than the player and most of its height, centred
        // at mid-body.
        double horizontalSpread = Math.max(0.4D, player.m_20205_() * 0.8D);
        spawnAt(level, AuraColor.WHITE, player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5D, player.m_20189_(),
                count, horizontalSpread, player.m_20206_() * 0.4D, 0.04D);
    }

    /**
     * Sends count particles of the colour's aura type, spread horizontally and vertically around
     * the point and drifting at the given speed.
     */
    public static void spawnAt(ServerLevel level, AuraColor color, double x, double y, double z, int count,
                               double horizontalSpread, double verticalSpread, double speed) {
        if (count <= 0) {
            return;
        }
        level.m_8767_(ModParticles.aura(color), x, y, z, count, horizontalSpread, verticalSpread, horizontalSpread, speed);
    }
}
