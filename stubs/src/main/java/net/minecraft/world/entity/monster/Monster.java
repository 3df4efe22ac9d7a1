package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Monster (host); only what the mod calls. */
public abstract class Monster extends PathfinderMob implements Enemy {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /** createMonsterAttributes: health, movement, armour, follow range and attack damage at their defaults. */
    public static AttributeSupplier.Builder m_33035_() {
        // Minecraft's builder also registers knockback resistance and attack knockback, which this
        // one leaves out.
        return new AttributeSupplier.Builder()
                .m_22268_(Attributes.f_22276_, Attributes.f_22276_.m_22082_())
                .m_22268_(Attributes.f_22279_, Attributes.f_22279_.m_22082_())
                .m_22268_(Attributes.f_22284_, Attributes.f_22284_.m_22082_())
                .m_22268_(Attributes.f_22285_, Attributes.f_22285_.m_22082_())
                .m_22268_(Attributes.f_22277_, 16.0D)
                .m_22268_(Attributes.f_22281_, Attributes.f_22281_.m_22082_());
    }
}
