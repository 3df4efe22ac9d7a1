package com.example.xianxia_cultivation.client.aura;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Resolves a stable world-contact height at which the ground aura is rendered,
 * cached per entity and tick.
 */
final class GroundAuraPositionResolver {

    /** Distance searched below the collision feet for local terrain. */
    private static final double SURFACE_SEARCH_DEPTH = 0.380;

    /** Maximum surface height above the collision feet that still counts as the contact surface. */
    private static final double SURFACE_TOLERANCE = 0.055;

    /** Keeps the aura layers above coincident terrain faces without adding a visible lift. */
    private static final double SURFACE_EPSILON = 0.018;

    /** Fixed low anchor used only when no terrain surface can be found nearby. */
    private static final double AIRBORNE_FEET_OFFSET = -0.022;

    /**
     * Weak keys let entities that are no longer referenced drop out without a remove call.
     */
    private static final Map<LivingEntity, CachedAnchor> CACHE = new WeakHashMap<>();

    private GroundAuraPositionResolver() {
    }

    static float modelY(LivingEntity entity, float modelFeetY) {
        double feetY = entity.m_20191_().f_82289_;
        CachedAnchor cached = CACHE.get(entity);
        // The anchor is recomputed on a new tick, or when the feet moved more than 0.001 within
        // the same tick.
        if (cached == null || cached.tick() != entity.f_19797_
                || Math.abs(cached.feetY() - feetY) > 0.001) {
            cached = new CachedAnchor(entity.f_19797_, feetY, resolveWorldY(entity, feetY));
            CACHE.put(entity, cached);
        }
        // Converts the anchor to model space: with feet at 64.0 and an anchor at 64.018, the
        // result is modelFeetY − 0.018.
        return modelFeetY - (float) (cached.worldY() - feetY);
    }

    static void remove(LivingEntity entity) {
        CACHE.remove(entity);
    }

    static void clear() {
        CACHE.clear();
    }

    private static double resolveWorldY(LivingEntity entity, double feetY) {
        // When m_20096_ holds, the feet height itself is taken as the surface.
        if (entity.m_20096_()) {
            return feetY + SURFACE_EPSILON;
        }

        double surfaceY = findNearbySurface(entity, feetY);
        // NaN means no terrain lies within the search window.
        if (!Double.isNaN(surfaceY)) {
            return surfaceY + SURFACE_EPSILON;
        }

        return feetY + AIRBORNE_FEET_OFFSET;
    }

    private static double findNearbySurface(LivingEntity entity, double feetY) {
        AABB bounds = entity.m_20191_();
        // The inset is 20% of the width, capped at 0.08; a 0.6-wide box gives 0.08, so blocks that
        // only touch the edge are ignored.
        double inset = Math.min(0.08, bounds.m_82362_() * 0.20);
        double insetZ = Math.min(0.08, bounds.m_82385_() * 0.20);
        double minX = bounds.f_82288_ + inset;
        double maxX = bounds.f_82291_ - inset;
        double minZ = bounds.f_82290_ + insetZ;
        double maxZ = bounds.f_82293_ - insetZ;
        AABB probe = new AABB(minX, feetY - SURFACE_SEARCH_DEPTH, minZ,
                maxX, feetY + SURFACE_TOLERANCE, maxZ);

        double bestY = Double.NaN;
        for (VoxelShape shape : entity.m_9236_().m_186434_(entity, probe)) {
            for (AABB collision : shape.m_83299_()) {
                // Boxes that merely touch the probe footprint are skipped; only real overlap
                // counts.
                if (collision.f_82291_ <= minX || collision.f_82288_ >= maxX
                        || collision.f_82293_ <= minZ || collision.f_82290_ >= maxZ) {
                    continue;
                }
                // Only tops between feetY − 0.38 and feetY + 0.055 qualify.
                if (collision.f_82292_ > feetY + SURFACE_TOLERANCE
                        || collision.f_82292_ < feetY - SURFACE_SEARCH_DEPTH) {
                    continue;
                }
                // The highest qualifying top wins.
                if (Double.isNaN(bestY) || collision.f_82292_ > bestY) {
                    bestY = collision.f_82292_;
                }
            }
        }
        return bestY;
    }

    private record CachedAnchor(int tick, double feetY, double worldY) {
    }
}
