package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

/** Stand-in for Minecraft's RandomStrollGoal (host): now and then walks to a random nearby spot. */
public class RandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return mob.m_5448_() == null && mob.m_217043_().m_188503_(120) == 0;
    }

    @Override
    public boolean m_8045_() {
        return !mob.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_() {
        // Picks a spot up to 10 blocks off on x and z at the mob's own height, with no terrain
        // search as in Minecraft.
        double x = mob.m_20185_() + (mob.m_217043_().m_188500_() - 0.5D) * 20.0D;
        double z = mob.m_20189_() + (mob.m_217043_().m_188500_() - 0.5D) * 20.0D;
        mob.m_21573_().m_26519_(x, mob.m_20186_(), z, speedModifier);
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
    }
}
