/*
 * Coloured, slowly rising column puff that can be tied to an owning entity. The Provider carries
 * an AuraColor, AuraColor.WHITE when none is given, and builds the particle only if ClientConfig
 * allows. Once bindToAuraOwner stores a non-negative id, each m_5989_ first looks that entity up
 * in f_107208_. It removes the particle if the result is not a LivingEntity or ClientAuraParticles
 * reports it moving. Otherwise the base tick runs, and fade, growth, wave and spin follow from the
 * progress ratio.
 */
package com.example.xianxia_cultivation.client.particle;

import com.example.xianxia_cultivation.capability.AuraColor;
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

public final class QiAuraColumnParticle extends TextureSheetParticle implements EntityBoundAuraParticle {

    private final SpriteSet sprites;
    private final float baseSize;
    private final float wavePhase;
    /**
     * -1 means unbound; m_5989_ runs the owner check only for ids of zero or more.
     */
    private int auraOwnerId = -1;

    private QiAuraColumnParticle(ClientLevel level, double x, double y, double z, double motionX, double motionY, double motionZ, SpriteSet sprites, AuraColor color) {
        super(level, x, y, z, motionX, motionY, motionZ);
        this.sprites = sprites;
        this.f_107219_ = false;
        this.f_172258_ = 0.92F;
        this.f_107225_ = 18 + this.f_107223_.m_188503_(11);
        this.baseSize = 0.72F + this.f_107223_.m_188501_() * 0.28F;
        this.f_107663_ = this.baseSize;
        this.wavePhase = this.f_107223_.m_188501_() * (float)(Math.PI * 2.0D);
        // Horizontal motion is scaled down to 35% of the requested value.
        this.f_107215_ = motionX * 0.35D;
        // For motionY -0.04 this gives 0.018 + 0.014 = 0.032 before the random part; abs stops a
        // downward request from pulling the column down.
        this.f_107216_ = 0.018D + Math.abs(motionY) * 0.35D + this.f_107223_.m_188500_() * 0.012D;
        this.f_107217_ = motionZ * 0.35D;
        int argb = color.getArgb();
        // Each channel is one byte shifted out of the ARGB int and divided by 255, so 0xFF80C0FF
        // gives about 0.502, 0.753 and 1.0. The alpha byte is not used here; m_107271_ is set
        // separately.
        m_107253_((argb >> 16 & 255) / 255.0F, (argb >> 8 & 255) / 255.0F, (argb & 255) / 255.0F);
        m_107271_(0.0F);
        m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        // The owner check runs before the base tick, so a particle being removed does not move one
        // more step.
        if (this.auraOwnerId >= 0 && shouldRemoveForOwner()) {
            m_107274_();
            return;
        }

        super.m_5989_();
        if (this.f_107220_) {
            return;
        }

        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        float envelope = Mth.m_14031_(progress * (float) Math.PI);
        m_107271_(0.46F * envelope);
        // Size grows with progress as well as with the envelope: 0.82 × baseSize at the start,
        // 1.06 × at mid-life if envelope is 1, and 1.10 × at the end.
        this.f_107663_ = this.baseSize * (0.82F + progress * 0.28F + envelope * 0.10F);
        double wave = Mth.m_14031_(this.f_107224_ * 0.24F + this.wavePhase) * 0.0015D;
        // The same wave is added to X and subtracted from Z, so the sway runs along one diagonal.
        this.f_107215_ += wave;
        this.f_107217_ -= wave;
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += 0.0025F;
        this.m_108339_(this.sprites);
    }

    @Override
    public void bindToAuraOwner(int entityId) {
        this.auraOwnerId = entityId;
    }

    private boolean shouldRemoveForOwner() {
        // A null lookup also fails the instanceof test, so a missing owner removes the particle
        // just as a moving one does.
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
        private final AuraColor color;

        /**
         * The one-argument form uses AuraColor.WHITE.
         */
        public Provider(SpriteSet sprites) {
            this(sprites, AuraColor.WHITE);
        }

        public Provider(SpriteSet sprites, AuraColor color) {
            this.sprites = sprites;
            this.color = color;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double motionX, double motionY, double motionZ) {
            if (!ClientConfig.shouldSpawnCustomParticle(level.f_46441_)) {
                return null;
            }
            return new QiAuraColumnParticle(level, x, y, z, motionX, motionY, motionZ, this.sprites, this.color);
        }
    }
}
