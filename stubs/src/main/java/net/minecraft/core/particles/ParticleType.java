package net.minecraft.core.particles;

/** Stand-in for Minecraft's ParticleType (host); a registrable particle kind. */
public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    /** Whether spawning ignores the client's particle setting (host-internal). */
    public boolean overrideLimiter() {
        return overrideLimiter;
    }
}
