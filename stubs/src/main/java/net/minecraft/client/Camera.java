package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Stand-in for the host's Camera: position, yaw/pitch and the derived rotation and basis vectors,
 * placed at the entity's eyes by {@link #setup} (pulled back 4 blocks when detached; no block
 * collision). Only what the mod calls plus host plumbing.
 */
public class Camera {
    private static final float DEGREES_TO_RADIANS = (float) (Math.PI / 180.0D);
    private static final double DETACHED_DISTANCE = 4.0D;

    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
    private Vec3 position = Vec3.f_82478_;
    private boolean detached;
    private float xRot;
    private float yRot;

    /** Host-internal (the mixin's "setup"): follows the entity's eyes and view angles for this frame. */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.detached = detached;
        m_90572_(entity.m_5675_(partialTick), entity.m_5686_(partialTick));
        position = entity.m_20299_(partialTick);
        if (detached) {
            if (mirrored) {
                m_90572_(yRot + 180.0F, -xRot);
            }
            m_90568_(-DETACHED_DISTANCE, 0.0D, 0.0D);
        }
    }

    /** move along the camera's own forward, up and left axes. */
    protected void m_90568_(double forward, double upward, double leftward) {
        position = new Vec3(
                position.f_82479_ + forwards.x() * forward + up.x() * upward + left.x() * leftward,
                position.f_82480_ + forwards.y() * forward + up.y() * upward + left.y() * leftward,
                position.f_82481_ + forwards.z() * forward + up.z() * upward + left.z() * leftward);
    }

    /** setRotation(yaw, pitch) in degrees; rebuilds the rotation and basis vectors. */
    protected void m_90572_(float yaw, float pitch) {
        this.yRot = yaw;
        this.xRot = pitch;
        rotation.rotationYXZ(-yaw * DEGREES_TO_RADIANS, pitch * DEGREES_TO_RADIANS, 0.0F);
        forwards.set(0.0F, 0.0F, 1.0F).rotate(rotation);
        up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
        left.set(1.0F, 0.0F, 0.0F).rotate(rotation);
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** isDetached */
    public boolean m_90593_() {
        return detached;
    }

    /** rotation */
    public Quaternionf m_253121_() {
        return rotation;
    }

    /** getLookVector */
    public Vector3f m_253058_() {
        return forwards;
    }

    /** getUpVector */
    public Vector3f m_253028_() {
        return up;
    }

    /** getLeftVector */
    public Vector3f m_252775_() {
        return left;
    }
}
