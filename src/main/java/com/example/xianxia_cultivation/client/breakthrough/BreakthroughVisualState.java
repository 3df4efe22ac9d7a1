/*
 * Holds one breakthrough effect's data, copied from a packet, together with its age in ticks. From
 * these it derives time-varying aura multipliers, atmosphere and flash strengths. Most curves
 * follow progress, the age over the duration, and each switches on the effect type. The manager
 * calls tick once per client tick and removes the state once isExpired is true.
 */
package com.example.xianxia_cultivation.client.breakthrough;

import com.example.xianxia_cultivation.network.ClientboundAdvancementEffectPacket;

import net.minecraft.util.Mth;

public final class BreakthroughVisualState {
    private final ClientboundAdvancementEffectPacket.EffectType type;
    private final int entityId;
    private final double originX;
    private final double originY;
    private final double originZ;
    private final int colorRgb;
    private final long seed;
    private final int durationTicks;
    /**
     * The only mutable field; only tick advances it.
     */
    private int ageTicks;

    public BreakthroughVisualState(ClientboundAdvancementEffectPacket packet) {
        this.type = packet.type();
        this.entityId = packet.entityId();
        this.originX = packet.x();
        this.originY = packet.y();
        this.originZ = packet.z();
        // Masking to 24 bits drops any alpha byte, so the manager can OR its own alpha into the
        // overlay colour.
        this.colorRgb = packet.auraColorRgb() & 0xFFFFFF;
        this.seed = packet.eventSeed();
        // A duration of at least 1 keeps progress from dividing by zero, and means every effect
        // lasts at least one tick.
        this.durationTicks = Math.max(1, packet.durationTicks());
    }

    public void tick() {
        ageTicks++;
    }

    public boolean isExpired() {
        return ageTicks >= durationTicks;
    }

    /**
     * At age 10, partial 0.5 and duration 42, this gives 10.5/42 = 0.25. The value is clamped, so
     * it stays at 1 once the age passes the duration.
     */
    public float progress(float partialTick) {
        return Mth.m_14036_((ageTicks + partialTick) / durationTicks, 0.0F, 1.0F);
    }

    /**
     * Charge types ramp each multiplier up with smoothstep progress. Tribulation holds steady
     * values plus a slow oscillation. Success types go through releaseModifier and failure types
     * through failureModifier, with different peaks for stage and realm.
     */
    public BreakthroughAuraModifier auraModifier(float partialTick) {
        float progress = progress(partialTick);
        float smooth = smooth(progress);
        return switch (type) {
            case STAGE_CHARGE -> new BreakthroughAuraModifier(true, 0.72F + smooth * 0.22F,
                    1.0F + smooth * 1.25F, 1.0F + smooth * 1.65F, 1.0F + smooth * 0.18F,
                    1.0F + smooth * 0.85F, 1.0F + smooth * 0.30F, 1.0F + smooth * 0.16F);
            case STAGE_SUCCESS -> releaseModifier(progress, 3.75F, 5.50F, 1.25F, 2.15F, 1.48F, 1.24F, 0.84F);
            case STAGE_FAILURE -> failureModifier(progress, 1.75F, 1.45F);
            case REALM_CHARGE -> new BreakthroughAuraModifier(true, 0.78F + smooth * 0.20F,
                    1.0F + smooth * 2.00F, 1.0F + smooth * 2.60F, 1.0F + smooth * 0.22F,
                    1.0F + smooth * 1.15F, 1.0F + smooth * 0.42F, 1.0F + smooth * 0.22F);
            case REALM_TRIBULATION -> {
                // Maps the oscillation into 0 to 1 so that it only adds to the base aura and
                // ground values.
                float breathe = 0.5F + 0.5F * Mth.m_14031_((ageTicks + partialTick) * 0.045F);
                yield new BreakthroughAuraModifier(true, 0.98F, 3.15F + breathe * 0.28F,
                        4.00F + breathe * 0.55F, 1.27F, 2.35F, 1.58F, 1.30F);
            }
            case REALM_SUCCESS -> releaseModifier(progress, 6.20F, 8.00F, 1.30F, 2.85F, 1.78F, 1.42F, 0.90F);
            case REALM_FAILURE -> failureModifier(progress, 2.20F, 2.00F);
        };
    }

    /**
     * Only realm effects darken the world. For REALM_CHARGE halfway through, smooth(0.5) = 0.5
     * gives 0.31.
     */
    public float atmosphereStrength(float partialTick) {
        float progress = progress(partialTick);
        return switch (type) {
            case REALM_CHARGE -> smooth(progress) * 0.62F;
            // Hovers around 0.68, moving by up to 0.05, for as long as the tribulation lasts.
            case REALM_TRIBULATION -> 0.68F + Mth.m_14031_((ageTicks + partialTick) * 0.035F) * 0.05F;
            case REALM_SUCCESS -> releaseEnvelope(progress, 0.18F, 0.88F) * 0.72F;
            case REALM_FAILURE -> (1.0F - smooth(progress)) * 0.42F;
            default -> 0.0F;
        };
    }

    /**
     * Uses the raw age instead of progress, so the flash length does not depend on duration: a
     * realm success starts at 0.42 and reaches 0 at age 12, and a stage success starts at 0.25 and
     * reaches 0 at age 7.
     */
    public float flashStrength(float partialTick) {
        float age = ageTicks + partialTick;
        return switch (type) {
            case REALM_SUCCESS -> Math.max(0.0F, 1.0F - age / 12.0F) * 0.42F;
            case STAGE_SUCCESS -> Math.max(0.0F, 1.0F - age / 7.0F) * 0.25F;
            default -> 0.0F;
        };
    }

    public boolean isRealmEffect() {
        return type == ClientboundAdvancementEffectPacket.EffectType.REALM_CHARGE
                || type == ClientboundAdvancementEffectPacket.EffectType.REALM_TRIBULATION
                || type == ClientboundAdvancementEffectPacket.EffectType.REALM_SUCCESS
                || type == ClientboundAdvancementEffectPacket.EffectType.REALM_FAILURE;
    }

    /**
     * Tribulation counts as a charge here, so it also gets the converging particles.
     */
    public boolean isCharge() {
        return type == ClientboundAdvancementEffectPacket.EffectType.STAGE_CHARGE
                || type == ClientboundAdvancementEffectPacket.EffectType.REALM_CHARGE
                || type == ClientboundAdvancementEffectPacket.EffectType.REALM_TRIBULATION;
    }

    public boolean isSuccess() {
        return type == ClientboundAdvancementEffectPacket.EffectType.STAGE_SUCCESS
                || type == ClientboundAdvancementEffectPacket.EffectType.REALM_SUCCESS;
    }

    public ClientboundAdvancementEffectPacket.EffectType type() { return type; }
    public int entityId() { return entityId; }
    public double originX() { return originX; }
    public double originY() { return originY; }
    public double originZ() { return originZ; }
    public int colorRgb() { return colorRgb; }
    public long seed() { return seed; }
    public int ageTicks() { return ageTicks; }

    /**
     * Each multiplier moves from 1 towards its peak in proportion to the envelope. With envelope 1
     * the aura value equals auraPeak, and the first value rises from 0.18 to 1.
     */
    private static BreakthroughAuraModifier releaseModifier(float progress, float auraPeak, float groundPeak,
                                                            float speed, float pulse, float alpha,
                                                            float halo, float fadeStart) {
        float envelope = releaseEnvelope(progress, 0.10F, fadeStart);
        return new BreakthroughAuraModifier(true, 0.18F + envelope * 0.82F,
                1.0F + (auraPeak - 1.0F) * envelope,
                1.0F + (groundPeak - 1.0F) * envelope,
                1.0F + (speed - 1.0F) * envelope,
                1.0F + (pulse - 1.0F) * envelope,
                1.0F + (alpha - 1.0F) * envelope,
                1.0F + (halo - 1.0F) * envelope);
    }

    /**
     * The envelope drops from 1 to 0 along smoothstep. The aura excursion is also scaled by an
     * instability factor between 0.56 and 1.0 that changes with progress.
     */
    private static BreakthroughAuraModifier failureModifier(float progress, float auraPeak, float pulsePeak) {
        float envelope = 1.0F - smooth(progress);
        float instability = 0.78F + 0.22F * Mth.m_14031_(progress * 3.1415927F * 7.0F);
        return new BreakthroughAuraModifier(true, 0.72F * envelope,
                1.0F + (auraPeak - 1.0F) * envelope * instability,
                1.0F + 0.70F * envelope,
                1.08F,
                1.0F + (pulsePeak - 1.0F) * envelope,
                1.0F + 0.18F * envelope,
                1.0F + 0.08F * envelope);
    }

    /**
     * Starts at 0.72 and rises to 1 by attackEnd, holds at 1 until fadeStart, then falls to 0 by
     * progress 1. With fadeStart 0.84, progress 0.92 gives smooth(0.5) = 0.5. fadeStart must stay
     * below 1, or the last step divides by zero.
     */
    private static float releaseEnvelope(float progress, float attackEnd, float fadeStart) {
        if (progress < attackEnd) {
            return 0.72F + 0.28F * smooth(progress / attackEnd);
        }
        if (progress <= fadeStart) {
            return 1.0F;
        }
        return 1.0F - smooth((progress - fadeStart) / (1.0F - fadeStart));
    }

    private static float smooth(float value) {
        float clamped = Mth.m_14036_(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }
}
