package com.example.xianxia_cultivation.content;

import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

/**
 * The common spiritual sword. Being a SwordItem is what matters: sword flight accepts any sword,
 * and the spiritual swing sound plays only for swords of this mod.
 */
public class CommonSpiritualSwordItem extends SwordItem {
    /**
     * Same bonus damage and attack speed as a vanilla sword of the given tier.
     */
    private static final int ATTACK_DAMAGE_BONUS = 3;
    private static final float ATTACK_SPEED = -2.4F;

    public CommonSpiritualSwordItem(Tier tier, Properties properties) {
        super(tier, ATTACK_DAMAGE_BONUS, ATTACK_SPEED, properties);
    }
}
