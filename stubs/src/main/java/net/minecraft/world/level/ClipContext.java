package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's ClipContext (host): a ray from one point to another for Level.clip. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final ClipContext.Block block;

    public ClipContext(Vec3 from, Vec3 to, ClipContext.Block block, ClipContext.Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    /** Host-internal: ray start. */
    public Vec3 from() {
        return from;
    }

    /** Host-internal: ray end. */
    public Vec3 to() {
        return to;
    }

    /** Host-internal: which blocks stop the ray. */
    public ClipContext.Block block() {
        return block;
    }

    /** Which blocks stop the ray: COLLIDER only collidable ones, OUTLINE every non-air block. */
    public enum Block {
        COLLIDER,
        OUTLINE
    }

    /** Whether fluids stop the ray; the stand-in has no fluids. */
    public enum Fluid {
        NONE
    }
}
