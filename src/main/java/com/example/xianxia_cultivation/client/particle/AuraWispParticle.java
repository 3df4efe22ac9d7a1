/*
 * Client particle that drifts upward with a slow sideways weave and fades and grows in, then back
 * out, over its life. Spawn requests reach the Provider, which checks ClientConfig and either
 * returns null or builds one particle. The constructor draws fixed per-particle values from
 * f_107223_: size, drift phase and speed, and spin direction and rate. Each m_5989_ call runs the
 * base tick, then sets fade, size, spin and horizontal drift from the ratio of f_107224_ to
 * f_107225_.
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

public final class AuraWispParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float baseSize;
    private final float driftPhase;
    private final float driftSpeed;
    private final float rotationSpeed;

    private AuraWispParticle(ClientLevel level, double x, double y, double z, double motionX, double motionY, double motionZ, SpriteSet sprites) {
        super(level, x, y, z, motionX, motionY, motionZ);
        this.sprites = sprites;
        this.f_107219_ = false;
        this.f_172258_ = 0.965F;
        // f_107225_ is the denominator of the progress ratio in m_5989_; it is 22 plus a draw from
        // f_107223_, so a draw of 7 gives 29.
        this.f_107225_ = 22 + this.f_107223_.m_188503_(15);
        // With a draw of 0.5 the size is 0.075 + 0.0425 = 0.1175. m_5989_ scales this fixed
        // reference each tick instead of compounding f_107663_.
        this.baseSize = 0.075F + this.f_107223_.m_188501_() * 0.085F;
        this.f_107663_ = this.baseSize;
        this.driftPhase = this.f_107223_.m_188501_() * (float)(Math.PI * 2.0D);
        this.driftSpeed = 0.23F + this.f_107223_.m_188501_() * 0.15F;
        // The boolean draw only picks the spin direction; the magnitude is 0.012 plus 0.018 times
        // a second draw.
        this.rotationSpeed = (this.f_107223_.m_188499_() ? 1.0F : -1.0F) * (0.012F + this.f_107223_.m_188501_() * 0.018F);
        this.f_107215_ = motionX;
        // Vertical speed has a floor of 0.022, so a zero or downward motionY still starts the wisp
        // rising.
        this.f_107216_ = Math.max(0.022D, motionY);
        this.f_107217_ = motionZ;
        m_107253_(1.0F, 1.0F, 1.0F);
        m_107271_(0.0F);
        m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // If the base tick left f_107220_ set, fade, size, spin and drift are not updated.
        if (this.f_107220_) {
            return;
        }

        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        // When envelope is 1, m_107271_ gets 0.7 and size reaches 1.44 × baseSize; when it is 0,
        // m_107271_ gets 0 and size is 0.72 × baseSize.
        float envelope = Mth.m_14031_(progress * (float) Math.PI);
        m_107271_(0.7F * envelope);
        this.f_107663_ = this.baseSize * (0.72F + envelope * 0.72F);
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rotationSpeed;

        // The side push uses driftSpeed and the forward push uses 0.83 × driftSpeed, so the X and
        // Z sways drift out of step. Their small amounts build up in the velocity over many ticks.
        double side = Mth.m_14031_((float) this.f_107224_ * this.driftSpeed + this.driftPhase) * 0.0017D;
        double forward = Mth.m_14089_((float) this.f_107224_ * this.driftSpeed * 0.83F + this.driftPhase) * 0.0013D;
        this.f_107215_ += side;
        this.f_107217_ += forward;
        // Vertical speed decays by 1.5% per tick but never drops below 0.018; for example, 0.03
        // becomes 0.02955.
        this.f_107216_ = Math.max(0.018D, this.f_107216_ * 0.985D);

        this.m_108339_(this.sprites);
    }

    @Override
    public int m_6355_(float partialTick) {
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
            // Returning null means no wisp is created for this request, so ClientConfig decides
            // each spawn.
            if (!ClientConfig.shouldSpawnCustomParticle(level.f_46441_)) {
                return null;
            }
            return new AuraWispParticle(level, x, y, z, motionX, motionY, motionZ, this.sprites);
        }
    }
}
