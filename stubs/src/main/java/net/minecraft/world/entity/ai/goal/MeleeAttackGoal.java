package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Minecraft's MeleeAttackGoal (host): chases the target and hits it (doHurtTarget)
 * once it is within reach, at most once every 20 ticks.
 */
public class MeleeAttackGoal extends Goal {
    private static final int ATTACK_INTERVAL = 20;

    protected final PathfinderMob f_25540_;
    private final double speedModifier;
    private int ticksUntilNextAttack;
    private int ticksUntilRepath;

    /**
     * The followingTargetEvenIfNotSeen argument is ignored, and this stub never checks sight.
     */
    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.f_25540_ = mob;
        this.speedModifier = speedModifier;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return attackable(f_25540_.m_5448_());
    }

    @Override
    public boolean m_8045_() {
        return attackable(f_25540_.m_5448_());
    }

    private static boolean attackable(LivingEntity target) {
        return target != null && target.m_6084_() && !(target instanceof Player player && (player.m_5833_() || player.m_7500_()));
    }

    @Override
    public void m_8056_() {
        ticksUntilRepath = 0;
        ticksUntilNextAttack = 0;
    }

    /**
     * This only stops navigation, where Minecraft's stop also clears the aggressive flag and drops
     * a creative or spectator target.
     */
    @Override
    public void m_8041_() {
        f_25540_.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = f_25540_.m_5448_();
        if (target == null) {
            return;
        }
        f_25540_.m_5616_((float) Math.toDegrees(Math.atan2(-(target.m_20185_() - f_25540_.m_20185_()), target.m_20189_() - f_25540_.m_20189_())));
        if (--ticksUntilRepath <= 0) {
            ticksUntilRepath = 4 + f_25540_.m_217043_().m_188503_(7);
            f_25540_.m_21573_().m_5624_(target, speedModifier);
        }
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        double reach = f_25540_.m_20205_() * 2.0F * f_25540_.m_20205_() * 2.0F + target.m_20205_();
        if (ticksUntilNextAttack <= 0 && f_25540_.m_20280_(target) <= reach) {
            ticksUntilNextAttack = ATTACK_INTERVAL;
            f_25540_.m_7327_(target);
        }
    }
}
