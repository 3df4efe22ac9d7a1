package com.example.xianxia_cultivation.client.particle;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.client.ClientConfig;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/** Small, short-lived Qi spark in a fixed aura colour; used for the qi fist particle types. */
public final class QiAuraParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float baseSize;
    private final boolean emissive;

    private QiAuraParticle(ClientLevel level, double x, double y, double z, double motionX, double motionY, double motionZ,
                           SpriteSet sprites, AuraColor color, boolean emissive) {
        super(level, x, y, z, motionX, motionY, motionZ);
        this.sprites = sprites;
        this.emissive = emissive;
        this.f_107219_ = false;
        this.f_172258_ = 0.90F;
        this.f_107225_ = 8 + this.f_107223_.m_188503_(7);
        this.baseSize = 0.08F + this.f_107223_.m_188501_() * 0.06F;
        this.f_107663_ = this.baseSize;
        // The constructor's own random jitter is replaced, so sparks move exactly as spawned.
        this.f_107215_ = motionX;
        this.f_107216_ = motionY;
        this.f_107217_ = motionZ;
        int rgb = color.getRgb();
        // Callers may tint again afterwards; this is only the default colour of the type.
        m_107253_((rgb >> 16 & 255) / 255.0F, (rgb >> 8 & 255) / 255.0F, (rgb & 255) / 255.0F);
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
        // Bright at once and fading out, so a burst reads as a flash rather than a glow.
        m_107271_(0.85F * (1.0F - progress * progress));
        this.f_107663_ = this.baseSize * (1.0F - progress * 0.5F);
        this.m_108339_(this.sprites);
    }

    @Override
    public int m_6355_(float partialTick) {
        return this.emissive ? 0xF000F0 : super.m_6355_(partialTick);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;
        private final AuraColor color;
        private final boolean emissive;

        /** emissive draws the particle at full brightness whatever the light level. */
        public Provider(SpriteSet sprites, AuraColor color, boolean emissive) {
            this.sprites = sprites;
            this.color = color;
            this.emissive = emissive;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double motionX, double motionY, double motionZ) {
            if (!ClientConfig.shouldSpawnCustomParticle(level.f_46441_)) {
                return null;
            }
            return new QiAuraParticle(level, x, y, z, motionX, motionY, motionZ, this.sprites, this.color, this.emissive);
        }
    }
}
