package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Stand-in for Minecraft's coloured dust particle options (host); only what the mod calls. */
public class DustParticleOptions implements ParticleOptions {
    /** The dust particle kind (host-internal; the mod only builds options). */
    public static final SimpleParticleType DUST = new SimpleParticleType(false);

    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        this.scale = scale;
    }

    /** RGB in 0..1 (host-internal). */
    public Vector3f getColor() {
        return color;
    }

    @Override
    public ParticleType<?> getType() {
        return DUST;
    }
}
