package net.minecraft.world.phys;

/** Stand-in for Minecraft's HitResult (host); only what the mod calls. */
public abstract class HitResult {
    protected final Vec3 f_82445_;

    protected HitResult(Vec3 location) {
        this.f_82445_ = location;
    }

    /** Where the ray hit. */
    public Vec3 m_82450_() {
        return f_82445_;
    }

    /** Kind of hit. */
    public abstract HitResult.Type m_6662_();

    /** What a ray met. */
    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
