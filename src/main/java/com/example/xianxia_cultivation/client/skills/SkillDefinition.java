/*
 * Pairs a skill's fixed data with its behaviour. resolve() applies the stored resolver to a client
 * cultivation snapshot and returns a SkillState. hasAction and actionLabel then read that state,
 * and performAction runs the stored action, which may be null.
 */
package com.example.xianxia_cultivation.client.skills;

import com.example.xianxia_cultivation.client.ClientCultivationCache;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record SkillDefinition(
        String id,
        String nameKey,
        String descriptionKey,
        SkillCategory category,
        SkillType type,
        ResourceLocation icon,
        boolean equippable,
        Function<ClientCultivationCache.CultivationSnapshot, SkillState> stateResolver,
        Function<SkillState, Component> actionLabel,
        Runnable action) {

    public SkillState resolve(ClientCultivationCache.CultivationSnapshot data) {
        return stateResolver.apply(data);
    }

    public Component title() {
        return Component.m_237115_(nameKey);
    }

    public Component description() {
        return Component.m_237115_(descriptionKey);
    }

    /**
     * Needs both a non-null action and the state's actionAvailable flag. A skill with no action
     * never reports one, even if its state says an action is available.
     */
    public boolean hasAction(SkillState state) {
        return action != null && state.actionAvailable();
    }

    public Component actionLabel(SkillState state) {
        return actionLabel.apply(state);
    }

    /**
     * Reads no state. With a null action it does nothing.
     */
    public void performAction() {
        if (action != null) {
            action.run();
        }
    }

    public record SkillState(
            boolean learned,
            boolean unlocked,
            boolean active,
            boolean actionAvailable,
            int masteryLevel,
            int masteryPoints,
            int masteryRequired,
            int masteryMax,
            Double qiCost,
            Double cooldownSeconds,
            Double damageMultiplier,
            List<Component> requirements) {

        /**
         * A null requirements list becomes an empty list, and any other list is copied. Later
         * changes to the caller's list therefore do not reach the state.
         */
        public SkillState {
            requirements = requirements == null ? List.of() : List.copyOf(requirements);
        }

        /**
         * Progress across all levels: completed levels (level minus one) plus the fraction of
         * points toward the next level, divided by the cap. Example: cap 10, level 3, 50 of 200
         * points gives (2 + 0.25) / 10 = 0.225, which masteryPercent rounds to 23. A cap of zero
         * or less gives 0, reaching the cap gives 1, and a zero requirement adds no fraction.
         */
        public double masteryProgress() {
            if (masteryMax <= 0) {
                return 0.0;
            }
            if (masteryLevel >= masteryMax) {
                return 1.0;
            }
            double withinLevel = masteryRequired <= 0
                    ? 0.0
                    : masteryPoints / (double) masteryRequired;
            return Math.max(0.0, Math.min(1.0, (Math.max(0, masteryLevel - 1) + withinLevel) / masteryMax));
        }

        public int masteryPercent() {
            return (int) Math.round(masteryProgress() * 100.0);
        }

        /**
         * The checks run in priority order, so an active skill reports active even though it is
         * also learned. A skill that is unlocked but not learned reports available.
         */
        public Component statusKey() {
            if (active) {
                return Component.m_237115_("cultivation.skills.state.active");
            }
            if (learned) {
                return Component.m_237115_("cultivation.skills.state.learned");
            }
            if (unlocked) {
                return Component.m_237115_("cultivation.skills.state.available");
            }
            return Component.m_237115_("cultivation.skills.state.locked");
        }

        /**
         * ARGB colours in the same priority as statusKey, except that learned and unlocked share
         * one colour.
         */
        public int statusColor() {
            if (active) {
                return 0xFF70AD84;
            }
            if (learned || unlocked) {
                return 0xFFD6B45D;
            }
            return 0xFF77828A;
        }
    }
}
