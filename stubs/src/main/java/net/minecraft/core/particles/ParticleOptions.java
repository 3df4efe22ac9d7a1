package net.minecraft.core.particles;

/** Stand-in for Minecraft's ParticleOptions (host); the particle kind plus its parameters. */
public interface ParticleOptions {
    /** The particle kind (host-internal). */
    ParticleType<?> getType();
}
