package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Minecraft's NearestAttackableTargetGoal (host); only what the mod calls. On about
 * one tick in {@code randomInterval}, targets the nearest living entity of the class within
 * follow range that passes the condition (and, if {@code mustSee}, is in sight).
 */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;
    private final int randomInterval;
    private final boolean mustSee;
    @Nullable
    private final Predicate<LivingEntity> condition;
    @Nullable
    private LivingEntity found;

    /**
     * mustReach is ignored, so no path check is made, unlike Minecraft.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       boolean mustReach, @Nullable Predicate<LivingEntity> condition) {
        super(mob);
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.mustSee = mustSee;
        this.condition = condition;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (randomInterval > 0 && f_26135_.m_217043_().m_188503_(randomInterval) != 0) {
            return false;
        }
        double range = followDistance();
        found = null;
        double best = range * range;
        // The mob's box grows by the follow range on every axis, where Minecraft grows it only 4
        // blocks vertically.
        for (T candidate : f_26135_.m_9236_().m_45976_(targetType, f_26135_.m_20191_().m_82400_(range))) {
            double distance = f_26135_.m_20280_(candidate);
            if (candidate == f_26135_ || distance > best
                    || candidate instanceof Player player && (player.m_5833_() || player.m_7500_())
                    || condition != null && !condition.test(candidate)
                    || mustSee && !f_26135_.m_142582_(candidate)) {
                continue;
            }
            best = distance;
            found = candidate;
        }
        return found != null;
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(found);
    }
}
