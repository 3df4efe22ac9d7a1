/*
 * Tracks constitution-ritual visual effects per entity id in one static map. start adds or
 * replaces a state from a packet. tick, run once per client tick, drops states whose entity is
 * missing, not a LivingEntity, or past its duration. For the remaining states it spawns wisp,
 * ground-ring and climax-burst particles unless the particle mode is OFF, then advances their age.
 * auraModifier turns a state's age into aura scaling that rises until the climax tick and fades
 * afterwards. mix and unit derive repeatable pseudo-random values from the event seed, so the same
 * seed always gives the same particle layout.
 */
package com.example.xianxia_cultivation.client.ritual;

import com.example.xianxia_cultivation.client.ClientColoredParticleSpawner;
import com.example.xianxia_cultivation.client.ClientConfig;
import com.example.xianxia_cultivation.client.breakthrough.BreakthroughAuraModifier;
import com.example.xianxia_cultivation.network.ClientboundConstitutionRitualPacket;
import com.example.xianxia_cultivation.registry.ModParticles;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Client-side particles and aura scaling for constitution rituals, tracked per entity id and
 * advanced once per client tick until the ritual's duration has elapsed.
 */
public final class ConstitutionRitualEffectManager {
    /**
     * Keyed by entity id, so a second start for the same id replaces the old state and restarts
     * its age at 0.
     */
    private static final Map<Integer, RitualState> STATES = new HashMap<>();

    public static void start(ClientboundConstitutionRitualPacket packet) {
        // The rarity tier is clamped to 0..3 because modifier indexes four-element arrays with it.
        // Duration is at least 40 ticks, so a packet duration of 10 becomes 40.
        STATES.put(packet.entityId(), new RitualState(packet.entityId(),
                packet.auraColorRgb(), Mth.m_14045_(packet.rarityTier(), 0, 3),
                packet.eventSeed(), Math.max(40, packet.durationTicks())));
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // Without a level, every state is dropped.
        if (level == null) {
            clear();
            return;
        }
        Iterator<RitualState> entries = STATES.values().iterator();
        while (entries.hasNext()) {
            RitualState state = entries.next();
            Entity rawEntity = level.m_6815_(state.entityId);
            // With a duration of 40, ages 0 to 39 are processed, and the state is removed on the
            // visit where its age is 40.
            if (!(rawEntity instanceof LivingEntity entity) || state.age >= state.durationTicks) {
                entries.remove();
                continue;
            }
            if (ClientConfig.customParticleMode() != ClientConfig.CustomParticleMode.OFF) {
                spawnParticles(entity, state);
            }
            // Age advances even when particles are off, so the aura timing does not depend on the
            // particle mode.
            ++state.age;
        }
    }

    public static BreakthroughAuraModifier auraModifier(LivingEntity entity) {
        // A null entity, or one with no active state, gets BreakthroughAuraModifier.NONE.
        RitualState state = entity == null ? null : STATES.get(entity.m_19879_());
        return state == null ? BreakthroughAuraModifier.NONE : state.modifier();
    }

    public static void clear() {
        STATES.clear();
    }

    private static void spawnParticles(LivingEntity entity, RitualState state) {
        // REDUCED mode halves particle counts through integer division.
        int reduction = ClientConfig.customParticleMode() == ClientConfig.CustomParticleMode.REDUCED ? 2 : 1;
        int climax = state.climaxTick();
        if (state.age < climax && state.age % 2 == 0) {
            // Wisps spawn on even ages before the climax. At tier 3 the count is 4 in full mode
            // and 2 in reduced mode; tier 0 in reduced mode rounds down to 0 and is raised to 1.
            int count = Math.max(1, (1 + state.rarityTier) / reduction);
            for (int index = 0; index < count; ++index) {
                // The seed, age and index are combined and mixed, so each wisp gets its own
                // repeatable value.
                long value = mix(state.seed + state.age * 0x9e3779b97f4a7c15L + index * 7146057691288625177L);
                double angle = unit(value) * 6.2831854820251465D;
                // The radius ranges from 1.3 up to 1.3 + 0.8 + 0.15 × tier, which is 2.55 at tier
                // 3.
                double radius = 1.3D + unit(mix(value + 11L)) * (0.8D + state.rarityTier * 0.15D);
                double y = entity.m_20186_() + 0.15D + unit(mix(value + 29L))
                        * (entity.m_20206_() + 1.0D);
                double x = entity.m_20185_() + Math.cos(angle) * radius;
                double z = entity.m_20189_() + Math.sin(angle) * radius;
                double target = entity.m_20186_() + entity.m_20206_() * 0.55D;
                // Velocity is 7.5% of the offset toward a point on the entity's axis at 55% of its
                // height, so the wisps drift inward.
                double dx = (entity.m_20185_() - x) * 0.075D;
                double dy = (target - y) * 0.075D;
                double dz = (entity.m_20189_() - z) * 0.075D;
                ClientColoredParticleSpawner.spawn(ModParticles.rgbAuraWisp(), state.colorRgb,
                        x, y, z, dx, dy, dz);
            }
        }
        // The ring period is max(8, 16 − 2 × tier): 16 ticks at tier 0 and 10 at tier 3. It also
        // fires at age 0.
        if (state.age % Math.max(8, 16 - state.rarityTier * 2) == 0) {
            ClientColoredParticleSpawner.spawnForEntity(ModParticles.rgbAuraGroundRing(), state.colorRgb, entity,
                    entity.m_20185_(), entity.m_20186_() + 0.03D, entity.m_20189_(), 0.0D, 0.0D, 0.0D);
        }
        if (state.age == climax) {
            // The burst fires once, at the climax. It holds (18 + 12 × tier) / reduction shards,
            // for example 54 at tier 3, or 27 in reduced mode.
            int burst = (18 + state.rarityTier * 12) / reduction;
            for (int index = 0; index < burst; ++index) {
                // Burst values depend only on the seed and the index, not on age.
                long value = mix(state.seed ^ index * 0xd6e8feb86659fd93L);
                double angle = unit(value) * 6.2831854820251465D;
                double outward = 0.09D + unit(mix(value + 7L)) * (0.08D + state.rarityTier * 0.02D);
                ClientColoredParticleSpawner.spawn(ModParticles.rgbAuraShard(), state.colorRgb,
                        entity.m_20185_(), entity.m_20186_() + 0.3D + unit(mix(value + 19L))
                                * entity.m_20206_(), entity.m_20189_(),
                        Math.cos(angle) * outward, 0.03D + unit(mix(value + 31L)) * 0.08D,
                        Math.sin(angle) * outward);
            }
        }
    }

    /**
     * Alternating xor-shifts and multiplications spread the input bits, so nearby inputs give
     * unrelated outputs.
     */
    private static long mix(long value) {
        value ^= value >>> 30;
        value *= 0xbf58476d1ce4e5b9L;
        value ^= value >>> 27;
        value *= 0x94d049bb133111ebL;
        return value ^ value >>> 31;
    }

    private static double unit(long value) {
        // Keeps the top 53 bits and scales them by 2^-53, giving a double in [0, 1).
        return (value >>> 11) * 0x1.0p-53D;
    }

    /**
     * Smoothstep on the input clamped to [0, 1]: 0.5 maps to 0.5, and 0.25 maps to 0.15625.
     */
    private static float smooth(float value) {
        float bounded = Mth.m_14036_(value, 0.0F, 1.0F);
        return bounded * bounded * (3.0F - 2.0F * bounded);
    }

    private static final class RitualState {
        private final int entityId;
        private final int colorRgb;
        private final int rarityTier;
        private final long seed;
        private final int durationTicks;
        private int age;

        private RitualState(int entityId, int colorRgb, int rarityTier, long seed, int durationTicks) {
            this.entityId = entityId;
            // Only the low 24 bits are kept as the RGB color.
            this.colorRgb = colorRgb & 0xffffff;
            this.rarityTier = rarityTier;
            this.seed = seed;
            this.durationTicks = durationTicks;
        }

        private int climaxTick() {
            // The climax is 30 ticks before the end, but never before tick 20. A duration of 40
            // gives 20, and 100 gives 70.
            return Math.max(20, durationTicks - 30);
        }

        private BreakthroughAuraModifier modifier() {
            int climax = climaxTick();
            // charge rises from 0 to 1 by the climax, and after falls from 1 to 0 over the
            // remaining ticks. With a duration of 100 and age 85, charge is 1, after is 1 −
            // smooth(15/30) = 0.5, and intensity is 0.5.
            float charge = smooth(age / (float) climax);
            float after = age <= climax ? 1.0F
                    : 1.0F - smooth((age - climax) / (float) Math.max(1, durationTicks - climax));
            float intensity = charge * after;
            float[] fullWingWidth = {1.25F, 1.45F, 1.75F, 2.15F};
            float[] fullWingHeight = {1.15F, 1.35F, 1.65F, 2.00F};
            float[] fullOpacity = {0.62F, 0.72F, 0.84F, 0.96F};
            // Opacity never drops below 35% of the tier's full opacity. Each other factor runs
            // from 1 at zero intensity to its tier value at full intensity. For example, tier 3
            // width at intensity 0.5 is 1 + 1.15 × 0.5 = 1.575.
            return new BreakthroughAuraModifier(true,
                    fullOpacity[rarityTier] * Math.max(0.35F, intensity),
                    1.0F + (fullWingWidth[rarityTier] - 1.0F) * intensity,
                    1.0F + (fullWingHeight[rarityTier] - 1.0F) * intensity,
                    1.0F + 0.08F * intensity,
                    1.0F + (0.25F + rarityTier * 0.12F) * intensity,
                    1.0F + (0.10F + rarityTier * 0.08F) * intensity,
                    1.0F + (0.12F + rarityTier * 0.12F) * intensity);
        }
    }

    private ConstitutionRitualEffectManager() {
    }
}
