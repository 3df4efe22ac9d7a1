/*
 * Spawns particles each tick for one breakthrough state, following the client's custom particle
 * mode: OFF spawns nothing and REDUCED halves both how often particles spawn and how many. Charge
 * effects send wisps from a ring straight towards a point just above the centre. Success effects
 * throw shards outward during their first 28 ticks. Every position and velocity comes from hashing
 * the state's seed, its age and the particle index, so a given seed always gives the same pattern
 * around a given centre.
 */
package com.example.xianxia_cultivation.client.breakthrough;

import com.example.xianxia_cultivation.client.ClientColoredParticleSpawner;
import com.example.xianxia_cultivation.client.ClientConfig;
import com.example.xianxia_cultivation.registry.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;

final class BreakthroughParticleController {
    private BreakthroughParticleController() {
    }

    static void tick(ClientLevel level, BreakthroughVisualState state, BreakthroughEffectManager.EffectPosition center) {
        if (ClientConfig.customParticleMode() == ClientConfig.CustomParticleMode.OFF) {
            return;
        }
        // With REDUCED, a realm charge spawns 5/2 = 2 wisps every 4 ticks instead of 5 every 2
        // ticks, and a realm success spawns 4 shards every 2 ticks instead of 8 every tick.
        int divisor = ClientConfig.customParticleMode() == ClientConfig.CustomParticleMode.REDUCED ? 2 : 1;
        if (state.isCharge() && state.ageTicks() % (2 * divisor) == 0) {
            int count = state.isRealmEffect() ? 5 : 2;
            // max(1, …) keeps at least one particle per burst, even when integer division would
            // round the count down to 0.
            spawnConverging(level, state, center, Math.max(1, count / divisor));
        }
        if (state.isSuccess() && state.ageTicks() < 28 && state.ageTicks() % divisor == 0) {
            int count = state.isRealmEffect() ? 8 : 4;
            spawnRelease(level, state, center, Math.max(1, count / divisor));
        }
    }

    private static void spawnConverging(ClientLevel level, BreakthroughVisualState state,
                                        BreakthroughEffectManager.EffectPosition center, int count) {
        double radiusBase = state.isRealmEffect() ? 9.0D : 3.5D;
        double radiusRange = state.isRealmEffect() ? 16.0D : 5.0D;
        for (int index = 0; index < count; index++) {
            // Each particle gets its own hash from the age and index. Further values are drawn by
            // mixing that hash with fixed salts, so they differ from one another.
            long hash = mix(state.seed(), state.ageTicks() * 31L + index * 40503L);
            double angle = unit(hash) * 6.2831854820251465D;
            // The ring radius runs from 3.5 to 8.5 blocks for stage effects and from 9 to 25
            // blocks for realm effects.
            double radius = radiusBase + unit(mix(hash, 20973L)) * radiusRange;
            double height = 0.15D + unit(mix(hash, 42781L)) * (state.isRealmEffect() ? 8.0D : 3.0D);
            double x = center.x() + Math.cos(angle) * radius;
            double y = center.y() + height;
            double z = center.z() + Math.sin(angle) * radius;
            double targetY = center.y() + 1.05D;
            double dx = center.x() - x;
            double dy = targetY - y;
            double dz = center.z() - z;
            // The 0.001 floor avoids dividing by zero if a spawn point falls exactly on the
            // target.
            double length = Math.max(0.001D, Math.sqrt(dx * dx + dy * dy + dz * dz));
            double speed = state.isRealmEffect() ? 0.18D : 0.12D;
            // The velocity is the unit direction to the target times a fixed speed, so every wisp
            // moves at the same speed whatever its distance.
            ClientColoredParticleSpawner.spawn(ModParticles.rgbAuraWisp(), state.colorRgb(),
                    x, y, z, (dx / length) * speed, (dy / length) * speed, (dz / length) * speed);
        }
    }

    private static void spawnRelease(ClientLevel level, BreakthroughVisualState state,
                                     BreakthroughEffectManager.EffectPosition center, int count) {
        for (int index = 0; index < count; index++) {
            // XORing the seed with a constant gives release particles a different hash stream from
            // the converging ones for the same event.
            long hash = mix(state.seed() ^ 0xD1B54A32D192ED03L, state.ageTicks() * 43L + index * 25387L);
            double angle = unit(hash) * 6.2831854820251465D;
            double height = 0.12D + unit(mix(hash, 28253L)) * 2.6D;
            // The base speed is scaled by a random factor between 0.7 and 1.3.
            double horizontalSpeed = (state.isRealmEffect() ? 0.18D : 0.11D) * (0.7D + unit(mix(hash, 46377L)) * 0.6D);
            ClientColoredParticleSpawner.spawn(ModParticles.rgbAuraShard(), state.colorRgb(),
                    center.x() + Math.cos(angle) * 0.45D,
                    center.y() + height,
                    center.z() + Math.sin(angle) * 0.45D,
                    Math.cos(angle) * horizontalSpeed,
                    0.015D + unit(mix(hash, 37345L)) * 0.055D,
                    Math.sin(angle) * horizontalSpeed);
        }
    }

    /**
     * Combines the seed and value with XOR, then spreads the bits with alternating shift-XOR and
     * multiply steps. Nearby inputs therefore give unrelated 64-bit outputs.
     */
    private static long mix(long seed, long value) {
        long mixed = seed ^ value;
        mixed ^= mixed >>> 30;
        mixed *= 0xBF58476D1CE4E5B9L;
        mixed ^= mixed >>> 27;
        mixed *= 0x94D049BB133111EBL;
        return mixed ^ (mixed >>> 31);
    }

    /**
     * Keeps the top 53 bits and scales them by 2^-53, giving a double in [0, 1).
     */
    private static double unit(long value) {
        return (value >>> 11) * 0x1.0p-53D;
    }
}
