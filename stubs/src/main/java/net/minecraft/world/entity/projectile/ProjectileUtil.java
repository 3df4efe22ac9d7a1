package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's ProjectileUtil (host); only the ray-against-entities queries the mod calls. */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * getEntityHitResult: the nearest entity (within {@code maxDistanceSqr} of {@code from}) in the
     * search box whose slightly grown box the segment crosses; the shooter itself is skipped.
     */
    @Nullable
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB searchBox,
                                           Predicate<Entity> filter, double maxDistanceSqr) {
        return nearest(shooter.m_9236_(), shooter, from, to, searchBox, filter, 0.0F, maxDistanceSqr);
    }

    /** getEntityHitResult (level form): boxes are grown by {@code inflate}; no distance cap beyond the segment. */
    @Nullable
    public static EntityHitResult m_150175_(Level level, Entity shooter, Vec3 from, Vec3 to, AABB searchBox,
                                            Predicate<Entity> filter, float inflate) {
        return nearest(level, shooter, from, to, searchBox, filter, inflate, Double.MAX_VALUE);
    }

    @Nullable
    private static EntityHitResult nearest(Level level, Entity shooter, Vec3 from, Vec3 to, AABB searchBox,
                                           Predicate<Entity> filter, float inflate, double maxDistanceSqr) {
        EntityHitResult best = null;
        double bestDistance = maxDistanceSqr;
        for (Entity candidate : level.m_6443_(Entity.class, searchBox, filter.and(entity -> entity != shooter))) {
            AABB box = candidate.m_20191_().m_82400_(inflate + 0.3D);
            Optional<Vec3> hit = box.contains(from) ? Optional.of(from) : box.clip(from, to);
            if (hit.isEmpty()) {
                continue;
            }
            double distance = from.m_82557_(hit.get());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new EntityHitResult(candidate, hit.get());
            }
        }
        return best;
    }
}
