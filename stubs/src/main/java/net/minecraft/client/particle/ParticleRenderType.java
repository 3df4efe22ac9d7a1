package net.minecraft.client.particle;

/** Stand-in for the host's ParticleRenderType; only the constants the mod returns. */
public interface ParticleRenderType {
    /** PARTICLE_SHEET_TRANSLUCENT */
    ParticleRenderType f_107431_ = new ParticleRenderType() {
    };
}
