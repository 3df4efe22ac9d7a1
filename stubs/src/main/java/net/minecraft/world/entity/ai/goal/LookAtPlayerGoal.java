/*
 * Sets only the head yaw, at once and with no pitch, where Minecraft's goal goes through the look
 * control.
 */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Stand-in for Minecraft's LookAtPlayerGoal (host): now and then faces the nearest entity of a kind in range. */
public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> lookAtType;
    private final float range;
    private LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float range) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.range = range;
        m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (mob.m_217043_().m_188501_() >= 0.02F) {
            return false;
        }
        lookAt = null;
        double best = range * range;
        for (LivingEntity candidate : mob.m_9236_().m_45976_(lookAtType, mob.m_20191_().m_82400_(range))) {
            double distance = candidate.m_20280_(mob);
            if (candidate != mob && distance < best) {
                best = distance;
                lookAt = candidate;
            }
        }
        return lookAt != null;
    }

    @Override
    public boolean m_8045_() {
        return lookAt.m_6084_() && lookTime > 0 && mob.m_20280_(lookAt) <= range * range;
    }

    @Override
    public void m_8056_() {
        lookTime = 40 + mob.m_217043_().m_188503_(40);
    }

    @Override
    public void m_8037_() {
        lookTime--;
        mob.m_5616_((float) Math.toDegrees(Math.atan2(-(lookAt.m_20185_() - mob.m_20185_()), lookAt.m_20189_() - mob.m_20189_())));
    }
}
