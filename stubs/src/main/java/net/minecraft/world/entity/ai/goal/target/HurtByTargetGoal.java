package net.minecraft.world.entity.ai.goal.target;

import java.util.Arrays;
import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.AABB;

/**
 * Stand-in for Minecraft's HurtByTargetGoal (host); only what the mod calls. Targets whoever last
 * hurt the mob (unless its class is ignored) and, when alerting is on, sets the same target for
 * idle mobs of the mob's own class nearby, except those whose exact class is listed.
 */
public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private boolean alertSameType;
    private Class<?>[] toIgnoreAlert = new Class<?>[0];
    private int timestamp = -1;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob);
        this.toIgnoreDamage = toIgnoreDamage;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = f_26135_.m_21188_();
        if (attacker == null || f_26135_.m_21213_() == timestamp || !attacker.m_6084_()) {
            return false;
        }
        return Arrays.stream(toIgnoreDamage).noneMatch(type -> type.isInstance(attacker));
    }

    /** setAlertOthers: classes listed here are not alerted. */
    public HurtByTargetGoal m_26044_(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }

    @Override
    public void m_8056_() {
        LivingEntity attacker = f_26135_.m_21188_();
        f_26135_.m_6710_(attacker);
        timestamp = f_26135_.m_21213_();
        if (alertSameType) {
            alertOthers(attacker);
        }
    }

    private void alertOthers(LivingEntity attacker) {
        double range = followDistance();
        AABB area = new AABB(f_26135_.m_20185_(), f_26135_.m_20186_(), f_26135_.m_20189_(),
                f_26135_.m_20185_() + 1.0D, f_26135_.m_20186_() + 1.0D, f_26135_.m_20189_() + 1.0D).m_82400_(range);
        for (Mob other : f_26135_.m_9236_().m_45976_(f_26135_.getClass(), area)) {
            boolean ignored = Arrays.stream(toIgnoreAlert).anyMatch(type -> type == other.getClass());
            if (other != f_26135_ && other.m_5448_() == null && other != attacker && !ignored) {
                other.m_6710_(attacker);
            }
        }
    }
}
