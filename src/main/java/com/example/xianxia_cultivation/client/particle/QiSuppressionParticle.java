/*
 * Defines a downward-drifting mote and the provider that builds one for each spawn request. The
 * constructor fixes lifetime, size, colour and damped motion, and each tick then reshapes alpha
 * and size from the fraction of life used.
 */
package com.example.xianxia_cultivation.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * Pale pressure mote that sinks over an entity held by realm suppression. The server sends these
 * around the suppressed target; they are not gated by the custom-particle setting because they show
 * a gameplay state, not decoration.
 */
public final class QiSuppressionParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float baseSize;

    private QiSuppressionParticle(ClientLevel level, double x, double y, double z, double motionX, double motionY, double motionZ,
                                  SpriteSet sprites) {
        super(level, x, y, z, motionX, motionY, motionZ);
        this.sprites = sprites;
        this.f_107219_ = false;
        this.f_172258_ = 0.94F;
        // Lifetime is 14 to 21 ticks.
        this.f_107225_ = 14 + this.f_107223_.m_188503_(8);
        // Base size is from 0.10 up to just under 0.18.
        this.baseSize = 0.10F + this.f_107223_.m_188501_() * 0.08F;
        this.f_107663_ = this.baseSize;
        // The superclass's velocity is replaced: horizontal motion from the spawner is halved.
        this.f_107215_ = motionX * 0.5D;
        // Always drifts down: suppression reads as weight pressing on the target.
        this.f_107216_ = -0.012D - Math.abs(motionY) * 0.5D;
        this.f_107217_ = motionZ * 0.5D;
        m_107253_(0.78F, 0.84F, 1.0F);
        // Starts invisible; the tick sets the visible alpha, so there is no full-opacity flash on
        // the first frame.
        m_107271_(0.0F);
        m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (this.f_107220_) {
            return;
        }
        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        // Alpha rises and falls on a sine arc. It is 0 at spawn, peaks at 0.65 at half life
        // (progress 0.5), and returns to 0 at the end.
        m_107271_(0.65F * Mth.m_14031_(progress * (float) Math.PI));
        // Shrinks linearly to 65% of the base size by the end of life.
        this.f_107663_ = this.baseSize * (1.0F - progress * 0.35F);
        this.m_108339_(this.sprites);
    }

    @Override
    public int m_6355_(float partialTick) {
        // Full-brightness light value, so the mote shows in darkness as well as in daylight.
        return 0xF000F0;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double motionX, double motionY, double motionZ) {
            return new QiSuppressionParticle(level, x, y, z, motionX, motionY, motionZ, this.sprites);
        }
    }
}
