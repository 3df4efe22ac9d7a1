/*
 * Spinning fleck that drifts flat at its spawn height and can be tied to an owning entity. The
 * Provider checks ClientConfig and either returns null or builds the particle, keeping only the
 * horizontal part of the requested motion. Once bindToAuraOwner stores a non-negative id, each
 * m_5989_ first removes the particle if f_107208_ no longer gives a LivingEntity for that id or
 * ClientAuraParticles reports it moving. Otherwise it runs the base tick and sets fade, size and
 * spin from the progress ratio.
 */
package com.example.xianxia_cultivation.client.particle;

import com.example.xianxia_cultivation.client.ClientAuraParticles;
import com.example.xianxia_cultivation.client.ClientConfig;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public final class QiAuraDebrisParticle extends TextureSheetParticle implements EntityBoundAuraParticle {

    private final SpriteSet sprites;
    private final float baseSize;
    private final float rotationSpeed;
    /**
     * -1 keeps the owner check off until bindToAuraOwner supplies an id of zero or more.
     */
    private int auraOwnerId = -1;

    private QiAuraDebrisParticle(ClientLevel level, double x, double y, double z, double motionX, double motionY, double motionZ, SpriteSet sprites) {
        super(level, x, y, z, motionX, motionY, motionZ);
        this.sprites = sprites;
        this.f_107219_ = false;
        this.f_172258_ = 0.93F;
        this.f_107225_ = 18 + this.f_107223_.m_188503_(11);
        this.baseSize = 0.09F + this.f_107223_.m_188501_() * 0.09F;
        this.f_107663_ = this.baseSize;
        // Spin magnitude is 0.035 plus 0.045 times a draw, and the boolean draw picks the
        // direction. A draw of 0.5 with false gives -0.0575 per tick.
        this.rotationSpeed = (this.f_107223_.m_188499_() ? 1.0F : -1.0F) * (0.035F + this.f_107223_.m_188501_() * 0.045F);
        this.f_107215_ = motionX;
        // The requested motionY is ignored; vertical speed starts at zero.
        this.f_107216_ = 0.0D;
        this.f_107217_ = motionZ;
        m_107253_(1.0F, 1.0F, 1.0F);
        m_107271_(0.0F);
        m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        // This check runs before the base tick, so a particle whose owner has moved or vanished is
        // removed without taking another step.
        if (this.auraOwnerId >= 0 && shouldRemoveForOwner()) {
            m_107274_();
            return;
        }

        super.m_5989_();
        if (this.f_107220_) {
            return;
        }

        // Vertical speed is reset to zero after every base tick, so whatever that tick did to it
        // never carries into the next step and the fleck stays level.
        this.f_107216_ = 0.0D;
        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        float envelope = Mth.m_14031_(progress * (float) Math.PI);
        m_107271_(0.82F * envelope);
        // Size is 0.80 × baseSize at either end of life and 1.18 × when envelope is 1.
        this.f_107663_ = this.baseSize * (0.80F + envelope * 0.38F);
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.rotationSpeed;
        this.m_108339_(this.sprites);
    }

    @Override
    public void bindToAuraOwner(int entityId) {
        this.auraOwnerId = entityId;
    }

    private boolean shouldRemoveForOwner() {
        // A lookup result that is null or not a LivingEntity also removes the particle.
        return !(this.f_107208_.m_6815_(this.auraOwnerId) instanceof LivingEntity owner) || ClientAuraParticles.isEntityMoving(owner);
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
            if (!ClientConfig.shouldSpawnCustomParticle(level.f_46441_)) {
                return null;
            }
            return new QiAuraDebrisParticle(level, x, y, z, motionX, motionY, motionZ, this.sprites);
        }
    }
}
