package com.example.xianxia_cultivation.content;

import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;

/**
 * Retaliation for cultivators. Typed to WanderingCultivator so only cultivators use it; a
 * same-alignment attacker is still refused by WanderingCultivator.m_6710_.
 */
public class CultivatorHurtByTargetGoal extends HurtByTargetGoal {
    public CultivatorHurtByTargetGoal(WanderingCultivator cultivator) {
        super(cultivator);
    }
}
