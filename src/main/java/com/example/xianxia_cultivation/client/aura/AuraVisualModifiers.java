/*
 * Merges the aura modifiers from the breakthrough and constitution ritual effect managers into the
 * one BreakthroughAuraModifier that AuraRenderer reads. resolve fetches both modifiers for the
 * entity and hands them to combine.
 */
package com.example.xianxia_cultivation.client.aura;

import com.example.xianxia_cultivation.client.breakthrough.BreakthroughAuraModifier;
import com.example.xianxia_cultivation.client.breakthrough.BreakthroughEffectManager;
import com.example.xianxia_cultivation.client.ritual.ConstitutionRitualEffectManager;

import net.minecraft.world.entity.LivingEntity;

/**
 * 光环表现力修饰聚合器。
 * <p>
 * 突破与体质仪式两个来源的表现力修饰各自独立维护，
 * 光环渲染侧只关心最终合成后的 {@link BreakthroughAuraModifier}。
 * </p>
 */
public final class AuraVisualModifiers {
    private AuraVisualModifiers() {
    }

    public static BreakthroughAuraModifier resolve(LivingEntity entity) {
        BreakthroughAuraModifier breakthrough = BreakthroughEffectManager.auraModifier(entity);
        BreakthroughAuraModifier ritual = ConstitutionRitualEffectManager.auraModifier(entity);
        return combine(breakthrough, ritual);
    }

    /**
     * An inactive side is ignored and the other is returned as is, even if it is also inactive.
     * When both are active, each field takes the larger value: auraScale 1.2 and 1.5 give 1.5, and
     * minimumIntensity keeps the higher floor.
     */
    static BreakthroughAuraModifier combine(BreakthroughAuraModifier first, BreakthroughAuraModifier second) {
        if (!first.active()) {
            return second;
        }
        if (!second.active()) {
            return first;
        }
        return new BreakthroughAuraModifier(
                true,
                Math.max(first.minimumIntensity(), second.minimumIntensity()),
                Math.max(first.auraScale(), second.auraScale()),
                Math.max(first.groundScale(), second.groundScale()),
                Math.max(first.speedMultiplier(), second.speedMultiplier()),
                Math.max(first.pulseMultiplier(), second.pulseMultiplier()),
                Math.max(first.alphaMultiplier(), second.alphaMultiplier()),
                Math.max(first.haloScale(), second.haloScale())
        );
    }
}
