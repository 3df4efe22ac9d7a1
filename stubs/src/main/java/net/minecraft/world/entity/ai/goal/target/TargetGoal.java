package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's TargetGoal (host): keeps the mob's target while it stays alive and within follow range. */
public abstract class TargetGoal extends Goal {
    /** mob */
    protected final Mob f_26135_;

    protected TargetGoal(Mob mob) {
        this.f_26135_ = mob;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_();
        // Sight and teams are not checked here, unlike Minecraft, which also drops unseen targets
        // and same-team ones.
        if (target == null || !target.m_6084_() || target instanceof Player player && (player.m_5833_() || player.m_7500_())) {
            return false;
        }
        double range = followDistance();
        return f_26135_.m_20280_(target) <= range * range;
    }

    @Override
    public void m_8041_() {
        f_26135_.m_6710_(null);
    }

    /** Host-internal getFollowDistance */
    protected double followDistance() {
        return f_26135_.m_21133_(Attributes.f_22277_);
    }
}
