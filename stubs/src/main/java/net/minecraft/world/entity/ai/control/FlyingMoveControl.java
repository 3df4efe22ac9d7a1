package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Stand-in for Minecraft's FlyingMoveControl (host): like walking, but also rises or sinks, at flying speed. */
public class FlyingMoveControl extends MoveControl {
    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
    }

    @Override
    public void tick() {
        if (!hasWanted) {
            return;
        }
        double speed = f_24974_.m_21133_(Attributes.f_22280_) * speedModifier;
        step(wantedX - f_24974_.m_20185_(), wantedY - f_24974_.m_20186_(), wantedZ - f_24974_.m_20189_(), speed);
    }
}
