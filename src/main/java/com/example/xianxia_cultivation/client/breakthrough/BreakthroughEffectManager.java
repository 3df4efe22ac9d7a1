/*
 * Keeps the client-side breakthrough effects, keyed by entity id, and turns them into sounds,
 * particles, world rendering, a screen tint and flash, fog darkening, muting of ambient sound, and
 * a camera shake. add builds a state from a packet, replacing any earlier state for that entity,
 * plays its opening sounds and may start a shake. tick advances the shake and every state once per
 * client tick, and drops the states that have expired. The overlay, fog, sound and camera hooks
 * only read the shared static map and shake fields, so their output changes only as tick advances
 * them. clear empties everything, and tick calls it whenever no level is loaded.
 */
package com.example.xianxia_cultivation.client.breakthrough;

import com.example.xianxia_cultivation.network.ClientboundAdvancementEffectPacket;
import com.example.xianxia_cultivation.registry.ModSounds;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public final class BreakthroughEffectManager {
    /**
     * Squared 128-block limit, so localVisual can skip far states without taking a square root.
     */
    private static final double MAX_EFFECT_DISTANCE_SQR = 128.0D * 128.0D;
    /**
     * Holds one state per entity id; a second packet for the same entity overwrites the first
     * state rather than running beside it.
     */
    private static final Map<Integer, BreakthroughVisualState> STATES = new HashMap<>();
    /**
     * Only one shake runs at a time; startShake resets all three fields, and tick and clear zero
     * them when the shake ends.
     */
    private static int shakeAge;
    private static int shakeDuration;
    private static float shakeMagnitude;

    private BreakthroughEffectManager() {
    }

    /**
     * Packets that arrive while no level is loaded are dropped, not queued.
     */
    public static void add(ClientboundAdvancementEffectPacket packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }
        BreakthroughVisualState state = new BreakthroughVisualState(packet);
        STATES.put(packet.entityId(), state);
        // A partial tick of 0 is used because this runs on a packet, outside any frame
        // interpolation.
        EffectPosition position = position(state, 0.0F);
        playPhaseSound(level, state, position);
        // Shakes the camera only for success effects that land within 64 blocks of the local
        // player.
        if (minecraft.f_91074_ != null
                && minecraft.f_91074_.m_20275_(position.x(), position.y(), position.z()) <= 64.0D * 64.0D
                && state.isSuccess()) {
            // The shake fades linearly with distance but never reaches zero: at 36 blocks, 36/72 =
            // 0.5 gives a scale of 0.5, so a realm shake has magnitude 0.24. From about 59 blocks
            // the clamp at 0.82 holds the scale at 0.18.
            float distanceScale = 1.0F - Mth.m_14036_((float) Math.sqrt(minecraft.f_91074_.m_20275_(
                    position.x(), position.y(), position.z())) / 72.0F, 0.0F, 0.82F);
            startShake(state.isRealmEffect() ? 14 : 7, (state.isRealmEffect() ? 0.48F : 0.16F) * distanceScale);
        }
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            clear();
            return;
        }
        // The pre-increment ends a shake of duration 7 on the seventh tick after it starts, and
        // then clears all three shake fields.
        if (shakeDuration > 0 && ++shakeAge >= shakeDuration) {
            shakeAge = 0;
            shakeDuration = 0;
            shakeMagnitude = 0.0F;
        }
        // Uses an explicit iterator so that expired states can be removed while the loop is still
        // running.
        Iterator<BreakthroughVisualState> iterator = STATES.values().iterator();
        while (iterator.hasNext()) {
            BreakthroughVisualState state = iterator.next();
            EffectPosition position = position(state, 0.0F);
            BreakthroughParticleController.tick(level, state, position);
            // The check runs before state.tick, so the aftershock plays once, on the tick where
            // age is 18. An effect whose duration is 18 or less is removed before it reaches that
            // age.
            if (state.type() == ClientboundAdvancementEffectPacket.EffectType.REALM_SUCCESS && state.ageTicks() == 18) {
                level.m_7785_(position.x(), position.y(), position.z(), ModSounds.REALM_BREAKTHROUGH_AFTERSHOCK.get(),
                        SoundSource.PLAYERS, 1.20F, 0.82F, false);
            }
            // Ageing happens after the particles spawn, so the particle controller sees age 0 on
            // the first tick.
            state.tick();
            if (state.isExpired()) {
                iterator.remove();
            }
        }
    }

    public static void renderWorld(RenderLevelStageEvent event) {
        BreakthroughWorldRenderer.render(event, STATES.values());
    }

    /**
     * Returns BreakthroughAuraModifier.NONE for entities that have no active effect, so callers
     * need no null check.
     */
    public static BreakthroughAuraModifier auraModifier(LivingEntity entity) {
        BreakthroughVisualState state = STATES.get(entity.m_19879_());
        return state == null ? BreakthroughAuraModifier.NONE : state.auraModifier(0.0F);
    }

    public static int auraColorRgb(LivingEntity entity, int fallback) {
        BreakthroughVisualState state = STATES.get(entity.m_19879_());
        return state == null ? fallback : state.colorRgb();
    }

    /**
     * Draws two full-screen fills, a dark tint and then the effect-coloured flash on top. Each is
     * skipped below 0.002 strength.
     */
    public static void renderOverlay(ForgeGui forgeGui, GuiGraphics graphics, float partialTick, int width, int height) {
        LocalVisual visual = localVisual(partialTick);
        if (visual.atmosphere() > 0.002F) {
            // At atmosphere 0.5 the alpha is round(59) = 59. The cap of 96 keeps the tint partly
            // see-through, even though full strength would give 118.
            int alpha = Mth.m_14045_(Math.round(visual.atmosphere() * 118.0F), 0, 96);
            // The alpha goes into the top byte and is ORed with a fixed RGB. This relies on the
            // colour having no alpha bits of its own.
            graphics.m_280509_(0, 0, width, height, (alpha << 24) | 0x040A16);
        }
        if (visual.flash() > 0.002F) {
            int alpha = Mth.m_14045_(Math.round(visual.flash() * 255.0F), 0, 110);
            graphics.m_280509_(0, 0, width, height, (alpha << 24) | visual.colorRgb());
        }
    }

    /**
     * Darkens the fog by up to 55%, and reduces red and green further than blue. At strength 0.68
     * the multiplier is 1 - 0.374 = 0.626, so red becomes 0.513, green 0.551 and blue 0.626 of
     * their former values.
     */
    public static void applyFog(ViewportEvent.ComputeFogColor event) {
        float strength = localVisual((float) event.getPartialTick()).atmosphere();
        if (strength <= 0.002F) {
            return;
        }
        float multiplier = 1.0F - strength * 0.55F;
        event.setRed(event.getRed() * multiplier * 0.82F);
        event.setGreen(event.getGreen() * multiplier * 0.88F);
        event.setBlue(event.getBlue() * multiplier);
    }

    /**
     * Cancels sounds in the AMBIENT category while the strongest nearby atmosphere is above 0.18.
     * A partial tick of 0 is used because this runs outside rendering.
     */
    public static void suppressAmbientSound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        if (sound != null && sound.m_8070_() == SoundSource.AMBIENT
                && localVisual(0.0F).atmosphere() > 0.18F) {
            event.setSound(null);
        }
    }

    /**
     * The strength falls from shakeMagnitude to 0 along a smoothstep curve. Yaw, pitch and roll
     * use three different frequencies and phase offsets, so the axes do not move in step. The
     * partial tick keeps the motion smooth between ticks.
     */
    public static void applyCameraShake(ViewportEvent.ComputeCameraAngles event) {
        if (shakeDuration <= 0) {
            return;
        }
        float age = shakeAge + (float) event.getPartialTick();
        float progress = Mth.m_14036_(age / shakeDuration, 0.0F, 1.0F);
        float strength = shakeMagnitude * (1.0F - smooth(progress));
        event.setYaw(event.getYaw() + Mth.m_14031_(age * 2.71F) * strength * 0.35F);
        event.setPitch(event.getPitch() + Mth.m_14031_(age * 3.43F + 0.9F) * strength * 0.42F);
        event.setRoll(event.getRoll() + Mth.m_14031_(age * 4.07F + 2.1F) * strength * 0.52F);
    }

    public static boolean hasActiveCameraEffect() {
        return shakeDuration > 0;
    }

    public static void clear() {
        STATES.clear();
        shakeAge = 0;
        shakeDuration = 0;
        shakeMagnitude = 0.0F;
    }

    /**
     * Package-private live view of the map, for other classes in this package to read.
     */
    static Collection<BreakthroughVisualState> states() {
        return STATES.values();
    }

    /**
     * Follows the entity while it is loaded, interpolating each axis between its two stored
     * coordinates by partialTick.
     */
    static EffectPosition position(BreakthroughVisualState state, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ != null) {
            Entity entity = minecraft.f_91073_.m_6815_(state.entityId());
            if (entity != null) {
                return new EffectPosition(
                        Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()),
                        Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()),
                        Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()));
            }
        }
        // Falls back to the origin sent in the packet when there is no level or the entity is not
        // loaded.
        return new EffectPosition(state.originX(), state.originY(), state.originZ());
    }

    /**
     * Failure types hit the empty default and play no sound. Success types layer two sounds, and
     * the thunder sounds use the WEATHER category instead of PLAYERS.
     */
    private static void playPhaseSound(ClientLevel level, BreakthroughVisualState state, EffectPosition position) {
        switch (state.type()) {
            case STAGE_CHARGE -> level.m_7785_(position.x(), position.y(), position.z(),
                    ModSounds.STAGE_BREAKTHROUGH_CHARGE.get(), SoundSource.PLAYERS, 0.90F, 1.0F, false);
            case STAGE_SUCCESS -> {
                level.m_7785_(position.x(), position.y(), position.z(),
                        ModSounds.STAGE_BREAKTHROUGH_BURST.get(), SoundSource.PLAYERS, 1.15F, 0.96F, false);
                level.m_7785_(position.x(), position.y(), position.z(),
                        ModSounds.STAGE_BREAKTHROUGH_RELEASE.get(), SoundSource.PLAYERS, 0.90F, 0.82F, false);
            }
            case REALM_CHARGE -> level.m_7785_(position.x(), position.y(), position.z(),
                    ModSounds.REALM_BREAKTHROUGH_AMBIENT.get(), SoundSource.PLAYERS, 1.10F, 0.78F, false);
            case REALM_TRIBULATION -> level.m_7785_(position.x(), position.y(), position.z(),
                    ModSounds.REALM_BREAKTHROUGH_THUNDER.get(), SoundSource.WEATHER, 1.50F, 0.72F, false);
            case REALM_SUCCESS -> {
                level.m_7785_(position.x(), position.y(), position.z(),
                        ModSounds.REALM_BREAKTHROUGH_THUNDER.get(), SoundSource.WEATHER, 1.80F, 0.68F, false);
                level.m_7785_(position.x(), position.y(), position.z(),
                        ModSounds.REALM_BREAKTHROUGH_BURST.get(), SoundSource.PLAYERS, 1.45F, 0.82F, false);
            }
            default -> {
            }
        }
    }

    /**
     * Merges every state within 128 blocks by taking the maximum atmosphere and the maximum flash.
     * Each is scaled by a linear distance fade, so a state 64 blocks away counts at half strength.
     */
    private static LocalVisual localVisual(float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return LocalVisual.NONE;
        }
        float atmosphere = 0.0F;
        float flash = 0.0F;
        int color = 0xFFFFFF;
        for (BreakthroughVisualState state : STATES.values()) {
            EffectPosition position = position(state, partialTick);
            double distanceSqr = minecraft.f_91074_.m_20275_(position.x(), position.y(), position.z());
            if (distanceSqr > MAX_EFFECT_DISTANCE_SQR) {
                continue;
            }
            float distanceFade = 1.0F - Mth.m_14036_((float) Math.sqrt(distanceSqr) / 128.0F, 0.0F, 1.0F);
            float candidateAtmosphere = state.atmosphereStrength(partialTick) * distanceFade;
            float candidateFlash = state.flashStrength(partialTick) * distanceFade;
            // The colour comes from the last state that raised either maximum. A state that only
            // ties a maximum leaves the colour unchanged.
            if (candidateAtmosphere > atmosphere || candidateFlash > flash) {
                color = state.colorRgb();
            }
            atmosphere = Math.max(atmosphere, candidateAtmosphere);
            flash = Math.max(flash, candidateFlash);
        }
        return new LocalVisual(atmosphere, flash, color);
    }

    /**
     * Replaces any shake that is running. The duration is at least 1, so the division in
     * applyCameraShake never divides by zero.
     */
    private static void startShake(int duration, float magnitude) {
        shakeAge = 0;
        shakeDuration = Math.max(1, duration);
        shakeMagnitude = Math.max(0.0F, magnitude);
    }

    /**
     * Smoothstep, 3x² - 2x³ on the clamped input: 0.25 gives 0.15625 and 0.5 gives 0.5.
     */
    private static float smooth(float value) {
        float clamped = Mth.m_14036_(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    public record EffectPosition(double x, double y, double z) {
        public Vec3 vector() {
            return new Vec3(x, y, z);
        }
    }

    /**
     * NONE, with zero strengths and white, is returned when there is no local player.
     */
    private record LocalVisual(float atmosphere, float flash, int colorRgb) {
        private static final LocalVisual NONE = new LocalVisual(0.0F, 0.0F, 0xFFFFFF);
    }
}
