package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Stand-in for the host's TextureSheetParticle: a camera-facing quad of size {@link #f_107663_}.
 * Sprites are not loaded, so the sprite calls keep nothing and the UVs span the whole texture.
 * Only what the mod calls.
 */
public abstract class TextureSheetParticle extends Particle {
    /** quadSize */
    protected float f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    /** pickSprite */
    protected void m_108335_(SpriteSet sprites) {
    }

    /** setSpriteFromAge */
    public void m_108339_(SpriteSet sprites) {
    }

    /** getQuadSize */
    public float m_5902_(float partialTick) {
        return f_107663_;
    }

    /** getU0 */
    protected float m_5952_() {
        return 0.0F;
    }

    /** getU1 */
    protected float m_5970_() {
        return 1.0F;
    }

    /** getV0 */
    protected float m_5950_() {
        return 0.0F;
    }

    /** getV1 */
    protected float m_5951_() {
        return 1.0F;
    }

    /** render: emits nothing, as the host draws nothing. */
    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
    }
}
