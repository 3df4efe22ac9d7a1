/*
 * Short-lived ring that lies flat at its spawn point and turns about the vertical axis while it
 * widens and fades. It never moves: the Provider drops the requested motion, and m_5989_ replaces
 * the base tick with its own age count and removal. That tick copies f_107212_–f_107214_ into
 * f_107209_–f_107211_, so both position triples stay equal. Spin is kept as a previous/current
 * pair that m_5744_ blends using partialTicks. m_5744_ then builds a horizontal quad turned by
 * that angle and writes its four vertices to the buffer.
 */
package com.example.xianxia_cultivation.client.particle;

import com.example.xianxia_cultivation.client.ClientConfig;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class QiAuraGroundRingParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float baseSize;
    private final float spinSpeed;
    private float spin;
    private float previousSpin;

    private QiAuraGroundRingParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.f_107219_ = false;
        // Lifetime is 11 plus a draw; the comment on the age check in m_5989_ shows how many
        // animated ticks that gives.
        this.f_107225_ = 11 + this.f_107223_.m_188503_(5);
        this.baseSize = 1.18F + this.f_107223_.m_188501_() * 0.16F;
        this.f_107663_ = baseSize;
        // The start angle is random, and previousSpin is set equal to it, so the first frame
        // blends two equal angles and shows no jump.
        this.spin = this.f_107223_.m_188501_() * (float)(Math.PI * 2.0D);
        this.previousSpin = spin;
        // Direction and rate are drawn separately; the rate is 0.012 plus 0.008 times a draw, so a
        // draw of 0.5 gives 0.016 per tick.
        this.spinSpeed = (this.f_107223_.m_188499_() ? 1.0F : -1.0F) * (0.012F + this.f_107223_.m_188501_() * 0.008F);
        m_107253_(1.0F, 1.0F, 1.0F);
        m_107271_(0.0F);
        m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        // Copying current into previous each tick stops the blend in m_5744_ from sliding between
        // two different points.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        // The old count is compared before the increment. With f_107225_ = 13, calls that see 0
        // through 12 animate, the last reaching progress 13/13 = 1, and the call that sees 13
        // removes the ring.
        if (this.f_107224_++ >= this.f_107225_) {
            m_107274_();
            return;
        }

        this.previousSpin = this.spin;
        this.spin += this.spinSpeed;
        float progress = Mth.m_14036_((float) this.f_107224_ / (float) this.f_107225_, 0.0F, 1.0F);
        float envelope = Mth.m_14031_(progress * (float) Math.PI);
        m_107271_(0.38F * envelope);
        // Size grows linearly with progress alone, so a baseSize of 1.25 goes from 1.025 to 1.45;
        // the fade still follows the envelope.
        this.f_107663_ = this.baseSize * (0.82F + progress * 0.34F);
        this.m_108339_(this.sprites);
    }

    /** Draws the quad flat on the ground, spun around the vertical axis. */
    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 cameraPos = camera.m_90583_();
        // Each coordinate is blended between its stored previous and current value, then taken
        // relative to the camera position.
        float renderX = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - cameraPos.m_7096_());
        float renderY = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - cameraPos.m_7098_());
        float renderZ = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - cameraPos.m_7094_());
        float size = this.m_5902_(partialTicks);
        // The blended spin is used, not spin alone, so rotation stays smooth between ticks.
        float rotation = Mth.m_14179_(partialTicks, this.previousSpin, this.spin);
        float sin = Mth.m_14031_(rotation);
        float cos = Mth.m_14089_(rotation);
        // Corners run (-s,-s), (-s,s), (s,s), (s,-s) on the X/Z plane, and each pairs with the u
        // and v entries at the same index.
        float[] xOffsets = new float[] {-size, -size, size, size};
        float[] zOffsets = new float[] {-size, size, size, -size};
        float[] u = new float[] {this.m_5952_(), this.m_5952_(), this.m_5970_(), this.m_5970_()};
        float[] v = new float[] {this.m_5950_(), this.m_5951_(), this.m_5951_(), this.m_5950_()};
        int light = m_6355_(partialTicks);

        for (int i = 0; i < 4; i++) {
            // This is a 2D rotation of the corner about the centre. All four vertices keep Y at
            // renderY, which keeps the quad horizontal.
            float rotatedX = xOffsets[i] * cos - zOffsets[i] * sin;
            float rotatedZ = xOffsets[i] * sin + zOffsets[i] * cos;
            // Every vertex carries the particle's f_107227_–f_107230_ values and the constant
            // light from m_6355_.
            buffer.m_5483_(renderX + rotatedX, renderY, renderZ + rotatedZ)
                    .m_7421_(u[i], v[i])
                    .m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_)
                    .m_85969_(light)
                    .m_5752_();
        }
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
            // The motion arguments are ignored; the ring is built with the position-only
            // constructor.
            return new QiAuraGroundRingParticle(level, x, y, z, this.sprites);
        }
    }
}
