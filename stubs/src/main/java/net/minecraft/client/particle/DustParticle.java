package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;

/**
 * Stand-in for the host's DustParticle: the game's own particle for dust options (the mod sends
 * them from the server), in the options' colour. The particle engine makes it; the mod never names it.
 */
public class DustParticle extends TextureSheetParticle {
    DustParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, DustParticleOptions options) {
        super(level, x, y, z, xd, yd, zd);
        m_107253_(options.getColor().x(), options.getColor().y(), options.getColor().z());
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }
}
