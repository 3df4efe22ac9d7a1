/*
 * The three skill kinds, each with a translation key that title() turns into a display component.
 * The catalog gives each skill one of them.
 */
package com.example.xianxia_cultivation.client.skills;

import net.minecraft.network.chat.Component;

public enum SkillType {
    ACTIVE("cultivation.skills.type.active"),
    PASSIVE("cultivation.skills.type.passive"),
    SPECIAL("cultivation.skills.type.special");

    private final String translationKey;

    SkillType(String translationKey) {
        this.translationKey = translationKey;
    }

    public Component title() {
        return Component.m_237115_(translationKey);
    }
}
