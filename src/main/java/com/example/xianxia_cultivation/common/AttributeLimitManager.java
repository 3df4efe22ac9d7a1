/*
 * Lifts the upper bound of the max-health attribute to MAX_HEALTH_CAP at runtime by writing the
 * RangedAttribute's bound field directly. It then reads the bound back and throws if the new value
 * did not take or if the attribute is not ranged.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.XianxiaCultivation;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

/** Raises Minecraft's fixed MAX_HEALTH attribute cap. */
public final class AttributeLimitManager {
    public static final double MAX_HEALTH_CAP = 99_999_999.0D;

    private AttributeLimitManager() {
    }

    public static void raiseMaxHealthCap() {
        if (Attributes.f_22276_ instanceof RangedAttribute maxHealth) {
            maxHealth.f_22308_ = MAX_HEALTH_CAP;
            // The read-back through m_147362_ turns a silent no-op into an IllegalStateException
            // instead of leaving the lower bound in place.
            if (maxHealth.m_147362_() < MAX_HEALTH_CAP) {
                throw new IllegalStateException("Unable to raise the Minecraft MAX_HEALTH attribute cap");
            }
            XianxiaCultivation.LOGGER.info("Raised MAX_HEALTH attribute cap to {}", MAX_HEALTH_CAP);
        } else {
            throw new IllegalStateException("Minecraft MAX_HEALTH is not a RangedAttribute");
        }
    }
}
