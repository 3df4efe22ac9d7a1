/*
 * Spinning shard that rises and sways sideways, fading and swelling in, then out, over its life.
 * The Provider checks ClientConfig and either returns null or builds one shard. The constructor
 * draws size, spin rate and direction, and a drift phase from f_107223_. Each m_5989_ runs the
 * base tick and, unless f_107220_ ends up set, drives m_107271_ and size from the envelope of the
 * progress ratio. It also advances rotation and nudges velocity along one diagonal.
 */
package com.example.xianxia_cultivation.client.particle;

import com.example.xianxia_cultivation.client.ClientConfig;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

public final class QiAuraShardParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float baseSize;
    private final float rotationSpeed;
    private final float driftPhase;

    private QiAuraShardParticle(ClientLevel level, double x, double y, double z, double motionX, double motionY, double motionZ, SpriteSet sprites) {
        super(level, x, y, z, motionX, motionY, motionZ);
        this.sprites = sprites;
        this.f_107219_ = false;
        this.f_172258_ = 0.96F;
        // Same lifetime spread as the wisp: 22 plus a draw, for example 30.
        this.f_107225_ = 22 + this.f_107223_.m_188503_(15);
        this.baseSize = 0.09F + this.f_107223_.m_188501_() * 0.09F;
        this.f_107663_ = this.baseSize;
        this.rotationSpeed = (this.f_107223_.m_188499_() ? 1.0F : -1.0F) * (0.035F + this.f_107223_.m_188501_() * 0.045F);
        this.driftPhase = this.f_107223_.m_188501_() * (float)(Math.PI * 2.0D);
        this.f_107215_ = motionX;
        // abs turns a downward request into upward speed; motionY -0.02 gives 0.008 + 0.02 = 0.028
        // before the random part.
        this.f_107216_ = 0.008D + Math.abs(motionY) + this.f_107223_.m_188500_() * 0.012D;
        this.f_107217_ = motionZ;
        m_107253_(1.0F, 1.0F, 1.0F);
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
        float envelope = Mth.m_14031_(progress * (float) Math.PI);
        m_107271_(0.78F * envelope);
        // Size ranges from 0.78 × baseSize to 1.20 × when envelope is 1, and m_107271_ likewise
        // peaks at 0.78.
        this.f_107663_ = this.baseSize * (0.78F + envelope * 0.42F);
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rotationSpeed;
        // The drift is added to X and subtracted from Z, so the sway runs along one diagonal. The
        // 0.30 factor sets its rate, and driftPhase puts each shard at a different point in the
        // sway.
        double drift = Mth.m_14031_(this.f_107224_ * 0.30F + this.driftPhase) * 0.0018D;
        this.f_107215_ += drift;
        this.f_107217_ -= drift;
        this.m_108339_(this.sprites);
    }

    @Override
    public int m_6355_(float partialTick) {
        // The light value is a constant, independent of partialTick and of the shard's position.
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
            // Returning null means no shard is created for this request when ClientConfig
            // declines.
            if (!ClientConfig.shouldSpawnCustomParticle(level.f_46441_)) {
                return null;
            }
            return new QiAuraShardParticle(level, x, y, z, motionX, motionY, motionZ, this.sprites);
        }
    }
}
