/*
 * Turns an entity's cultivation state into aura inputs and keeps one AuraRenderState per entity
 * that eases toward them. update looks up or creates the state and resolves intensity, color and
 * qi ratio, reading the client cultivation cache for players and the entity itself for a
 * WanderingCultivator. An active breakthrough modifier may then raise those values, and the result
 * is fed into the state together with body-size scales. remove and clear drop entries both here
 * and in GroundAuraPositionResolver.
 */
package com.example.xianxia_cultivation.client.aura;

import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.client.ClientConfig;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.ClientKeyMappings;
import com.example.xianxia_cultivation.client.breakthrough.BreakthroughAuraModifier;
import com.example.xianxia_cultivation.client.breakthrough.BreakthroughEffectManager;
import com.example.xianxia_cultivation.content.WanderingCultivator;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;

@SuppressWarnings("deprecation")
public final class AuraRenderManager {
    private static final float STANDARD_HUMANOID_HEIGHT = 1.80f;
    private static final float STANDARD_HUMANOID_WIDTH = 0.60f;
    /**
     * Weak keys let a state be collected once its entity is no longer referenced elsewhere; remove
     * and clear drop states explicitly.
     */
    private static final Map<LivingEntity, AuraRenderState> STATES = new WeakHashMap<>();

    private AuraRenderManager() {
    }

    public static AuraProfile profile() {
        return AuraProfile.STANDARD;
    }

    /**
     * Call once per frame per rendered entity; the returned state is shared across calls, so its
     * smoothing carries over between frames.
     */
    public static AuraRenderState update(LivingEntity entity, float ageInTicks) {
        AuraRenderState state = STATES.get(entity);
        if (state == null) {
            state = new AuraRenderState(seedFor(entity));
            STATES.put(entity, state);
        }

        ResolvedAuraInput input = resolve(entity);
        BreakthroughAuraModifier modifier = AuraVisualModifiers.resolve(entity);
        // While a breakthrough is active, intensity is raised to at least the modifier's minimum
        // and the qi ratio to at least 0.82, so the aura shows even for a non-meditating player.
        if (modifier.active()) {
            input = new ResolvedAuraInput(
                    Math.max(input.intensity(), modifier.minimumIntensity()),
                    BreakthroughEffectManager.auraColorRgb(entity, input.colorRgb()),
                    Math.max(input.qiRatio(), 0.82f)
            );
        }
        state.update(input.intensity(), input.colorRgb(), input.qiRatio(), bodyHeightScale(entity), bodyWidthScale(entity), ageInTicks);
        return state;
    }

    /**
     * These three accessors resolve afresh on every call and skip the breakthrough modifier, so
     * they can differ from what update feeds the state.
     */
    public static float targetIntensity(LivingEntity entity) {
        return resolve(entity).intensity();
    }

    public static int colorRgb(LivingEntity entity) {
        return resolve(entity).colorRgb();
    }

    public static float qiRatio(LivingEntity entity) {
        return resolve(entity).qiRatio();
    }

    public static void remove(LivingEntity entity) {
        STATES.remove(entity);
        GroundAuraPositionResolver.remove(entity);
    }

    public static void clear() {
        STATES.clear();
        GroundAuraPositionResolver.clear();
    }

    // Folds the entity UUID into a stable per-entity animation seed.
    private static int seedFor(LivingEntity entity) {
        long mixed = entity.m_20148_().getMostSignificantBits() ^ entity.m_20148_().getLeastSignificantBits();
        // XOR of the high and low 32 bits squeezes the 64-bit mix into an int.
        return (int) (mixed ^ (mixed >>> 32));
    }

    private static ResolvedAuraInput resolve(LivingEntity entity) {
        // With custom particles OFF, every entity resolves as inactive, so states fade out.
        if (ClientConfig.customParticleMode() == ClientConfig.CustomParticleMode.OFF) {
            return ResolvedAuraInput.INACTIVE;
        }

        if (entity instanceof AbstractClientPlayer player) {
            ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.get(player);
            if (!data.isCultivator()) {
                return ResolvedAuraInput.INACTIVE;
            }
            // The held gather key counts only when this player is the same object as
            // Minecraft.m_91087_().f_91074_.
            boolean gatheringLocally = player == Minecraft.m_91087_().f_91074_ && ClientKeyMappings.isGatherQiDown();
            boolean meditating = data.displayRealm() != CultivationRealm.MORTAL
                    && (data.isMeditating() || gatheringLocally);
            // Levels stack as floors: meditating 0.58, active constitution at least 0.82, partial
            // dragon transformation forces 1.0; a MORTAL-realm player can still glow through the
            // last two.
            float intensity = meditating ? 0.58f : 0.0f;
            if (data.constitutionActive()) {
                intensity = Math.max(intensity, 0.82f);
            }
            if (data.partialDragonTransformationActive()) {
                intensity = 1.0f;
            }
            // A maxQi of zero or less yields 0 instead of dividing by it; for example qi 50 of 200
            // gives 0.25, and overfull qi clamps to 1.
            float qiRatio = data.maxQi() <= 0
                    ? 0.0f
                    : Math.min(1.0f, Math.max(0.0f, (float) data.qi() / data.maxQi()));
            return new ResolvedAuraInput(intensity, data.auraColorRgb(), qiRatio);
        }

        if (entity instanceof WanderingCultivator cultivator) {
            float intensity = cultivator.isPartialDragonTransformationActive()
                    ? 1.0f
                    : (cultivator.isConstitutionActive() ? 0.82f : 0.0f);
            // Wandering cultivators have no qi data here, so a fixed ratio of 0.65 is used.
            return new ResolvedAuraInput(intensity, cultivator.getAlignmentAuraColor().getRgb(), 0.65f);
        }

        return ResolvedAuraInput.INACTIVE;
    }

    private static float bodyHeightScale(LivingEntity entity) {
        // entity.m_20206_() over 1.80, clamped to [0.55, 2.50]; a value of 0.9 gives 0.5, which is
        // raised to 0.55.
        return Math.max(0.55f, Math.min(2.50f, entity.m_20206_() / STANDARD_HUMANOID_HEIGHT));
    }

    private static float bodyWidthScale(LivingEntity entity) {
        return Math.max(0.55f, Math.min(2.50f, entity.m_20205_() / STANDARD_HUMANOID_WIDTH));
    }

    private record ResolvedAuraInput(float intensity, int colorRgb, float qiRatio) {
        /**
         * Zero intensity with white color and no qi, shared by every disabled case.
         */
        private static final ResolvedAuraInput INACTIVE = new ResolvedAuraInput(0.0f, 0xFFFFFF, 0.0f);
    }
}
