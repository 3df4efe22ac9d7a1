/*
 * Skill categories, each with a translation key. ALL works as a catch-all filter: includes()
 * matches every skill for ALL, and for any other constant it matches only skills whose category
 * equals that constant.
 */
package com.example.xianxia_cultivation.client.skills;

import net.minecraft.network.chat.Component;

public enum SkillCategory {
    ALL("cultivation.skills.category.all"),
    COMBAT("cultivation.skills.category.combat"),
    MOVEMENT("cultivation.skills.category.movement"),
    CULTIVATION("cultivation.skills.category.cultivation"),
    PASSIVE("cultivation.skills.category.passive");

    private final String translationKey;

    SkillCategory(String translationKey) {
        this.translationKey = translationKey;
    }

    public Component title() {
        return Component.m_237115_(translationKey);
    }

    public boolean includes(SkillDefinition skill) {
        return this == ALL || skill.category() == this;
    }
}
