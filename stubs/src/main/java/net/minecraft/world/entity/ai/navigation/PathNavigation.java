package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's PathNavigation (host); only what the mod calls. The host has no
 * terrain to path through, so a path is the straight line, handed to the mob's move control.
 */
public class PathNavigation {
    protected final Mob f_26494_;
    private boolean active;
    private double targetX;
    private double targetY;
    private double targetZ;
    private double speed;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
    }

    /** moveTo a position */
    public boolean m_26519_(double x, double y, double z, double speed) {
        targetX = x;
        targetY = y;
        targetZ = z;
        this.speed = speed;
        active = true;
        return true;
    }

    /** moveTo an entity (its current position) */
    public boolean m_5624_(Entity entity, double speed) {
        return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
    }

    /** stop */
    public void m_26573_() {
        active = false;
        f_26494_.m_21566_().stop();
    }

    /** isDone */
    public boolean m_26571_() {
        return !active;
    }

    /** Host-internal: steers the move control; ends within half a block. */
    public void tick() {
        if (!active) {
            return;
        }
        double dx = targetX - f_26494_.m_20185_();
        double dy = usesHeight() ? targetY - f_26494_.m_20186_() : 0.0D;
        double dz = targetZ - f_26494_.m_20189_();
        if (dx * dx + dy * dy + dz * dz < 0.25D) {
            m_26573_();
            return;
        }
        f_26494_.m_21566_().m_6849_(targetX, targetY, targetZ, speed);
    }

    /** Host-internal: ground paths ignore height. */
    protected boolean usesHeight() {
        return false;
    }
}
