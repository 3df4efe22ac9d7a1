package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Stand-in for Minecraft's MoveControl (host); only what the mod calls. Walks straight toward the
 * wanted position at movement speed times the modifier; the host has no terrain, so height is
 * kept.
 */
public class MoveControl {
    protected final Mob f_24974_;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }

    /** setWantedPosition */
    public void m_6849_(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        hasWanted = true;
    }

    /** Host-internal: clears the pending move. */
    public void stop() {
        hasWanted = false;
    }

    /** Host-internal: one step toward the wanted position. */
    public void tick() {
        if (!hasWanted) {
            return;
        }
        double speed = f_24974_.m_21133_(Attributes.f_22279_) * speedModifier;
        step(wantedX - f_24974_.m_20185_(), 0.0D, wantedZ - f_24974_.m_20189_(), speed);
    }

    /** Moves by at most {@code speed} along the offset and faces the way it goes. */
    protected void step(double dx, double dy, double dz, double speed) {
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance < 1.0E-3D) {
            hasWanted = false;
            return;
        }
        double scale = Math.min(1.0D, speed / distance);
        f_24974_.m_6034_(f_24974_.m_20185_() + dx * scale, f_24974_.m_20186_() + dy * scale, f_24974_.m_20189_() + dz * scale);
        if (dx * dx + dz * dz > 1.0E-6D) {
            f_24974_.m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
        }
        if (scale >= 1.0D) {
            hasWanted = false;
        }
    }
}
