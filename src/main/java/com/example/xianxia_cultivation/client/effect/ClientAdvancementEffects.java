/*
 * Adds a decaying suppression camera shake on top of BreakthroughEffectManager, to which it
 * forwards packets, ticks, clearing and camera updates. startSuppressionShake sets the shared age,
 * duration and magnitude. tick advances the age and zeroes all three once the duration is reached.
 * applyCameraShake offsets yaw, pitch and roll by an oscillation whose strength falls linearly
 * over the shake, then delegates. hasActiveCameraEffect reports whether either source is active.
 */
package com.example.xianxia_cultivation.client.effect;

import com.example.xianxia_cultivation.client.breakthrough.BreakthroughEffectManager;
import com.example.xianxia_cultivation.network.ClientboundAdvancementEffectPacket;

import net.minecraft.util.Mth;
import net.minecraftforge.client.event.ViewportEvent;

public final class ClientAdvancementEffects {
    private static int suppressionShakeAge;
    private static int suppressionShakeDuration;
    private static float suppressionShakeMagnitude;

    private ClientAdvancementEffects() {
    }

    public static void add(ClientboundAdvancementEffectPacket packet) {
        BreakthroughEffectManager.add(packet);
    }

    public static void tick() {
        BreakthroughEffectManager.tick();
        // A zero duration means no shake, and the short-circuit stops the age advancing while
        // idle; with duration 10 the age reaches 10 on the tenth tick and the state resets.
        if (suppressionShakeDuration > 0 && ++suppressionShakeAge >= suppressionShakeDuration) {
            suppressionShakeAge = 0;
            suppressionShakeDuration = 0;
            suppressionShakeMagnitude = 0.0F;
        }
    }

    public static void applyCameraShake(ViewportEvent.ComputeCameraAngles event) {
        if (suppressionShakeDuration > 0) {
            // Adding the partial tick moves the shake between game ticks, so the camera doesn't
            // step once per tick.
            float age = suppressionShakeAge + (float) event.getPartialTick();
            float progress = Mth.m_14036_(age / suppressionShakeDuration, 0.0F, 1.0F);
            // Strength drops to zero as progress reaches 1; magnitude 2 at progress 0.25 gives
            // 1.5.
            float strength = suppressionShakeMagnitude * (1.0F - progress);
            // Each axis uses its own frequency and phase so they don't swing in step; roll gets
            // full strength while yaw and pitch are scaled to 0.35 and 0.45.
            event.setYaw(event.getYaw() + Mth.m_14031_(age * 2.55F) * strength * 0.35F);
            event.setPitch(event.getPitch() + Mth.m_14031_(age * 3.85F + 1.7F) * strength * 0.45F);
            event.setRoll(event.getRoll() + Mth.m_14031_(age * 4.60F + 0.35F) * strength);
        }

        BreakthroughEffectManager.applyCameraShake(event);
    }

    public static boolean hasActiveCameraEffect() {
        return suppressionShakeDuration > 0 || BreakthroughEffectManager.hasActiveCameraEffect();
    }

    public static void clear() {
        BreakthroughEffectManager.clear();
        suppressionShakeAge = 0;
        suppressionShakeDuration = 0;
        suppressionShakeMagnitude = 0.0F;
    }

    public static void startSuppressionShake(int duration, float magnitude) {
        // Starting a shake restarts the age, so it replaces any shake already running.
        suppressionShakeAge = 0;
        // At least one tick, so a zero or negative duration still starts a shake instead of
        // leaving the idle value 0.
        suppressionShakeDuration = Math.max(1, duration);
        suppressionShakeMagnitude = Mth.m_14036_(magnitude, 0.05F, 2.00F);
    }
}
