/*
 * Creates particles through Minecraft's particle engine and tints each one from a packed 0xRRGGBB
 * colour. spawnForEntity also binds the result to an owner's id when it is an
 * EntityBoundAuraParticle, so debris can follow its aura source, while spawn leaves particles
 * unbound.
 */
package com.example.xianxia_cultivation.client;

import com.example.xianxia_cultivation.client.particle.EntityBoundAuraParticle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.LivingEntity;

/** Spawns client particles tinted with an RGB colour. */
public final class ClientColoredParticleSpawner {

    private ClientColoredParticleSpawner() {
    }

    public static void spawn(ParticleOptions options, int rgb,
                             double x, double y, double z,
                             double velocityX, double velocityY, double velocityZ) {
        createColoredParticle(options, rgb, x, y, z, velocityX, velocityY, velocityZ);
    }

    public static void spawnForEntity(ParticleOptions options, int rgb, LivingEntity owner,
                                      double x, double y, double z,
                                      double velocityX, double velocityY, double velocityZ) {
        Particle particle = createColoredParticle(options, rgb, x, y, z, velocityX, velocityY, velocityZ);
        // A null particle or any other particle type fails the instanceof test and stays unbound.
        if (particle instanceof EntityBoundAuraParticle boundParticle) {
            boundParticle.bindToAuraOwner(owner.m_19879_());
        }
    }

    private static Particle createColoredParticle(ParticleOptions options, int rgb,
                                                  double x, double y, double z,
                                                  double velocityX, double velocityY, double velocityZ) {
        Particle particle = Minecraft.m_91087_().f_91061_.m_107370_(
                options, x, y, z, velocityX, velocityY, velocityZ);
        // The engine may create no particle, and in that case null is passed back without any tint
        // being applied.
        if (particle == null) return null;

        // The mask drops any alpha byte before the channels are split. For example, 0xFF8040 gives
        // red 1.0, green about 0.502 and blue about 0.251, which are then passed to m_107253_.
        int maskedRgb = rgb & 0xFFFFFF;
        float red = ((maskedRgb >> 16) & 0xFF) / 255.0F;
        float green = ((maskedRgb >> 8) & 0xFF) / 255.0F;
        float blue = (maskedRgb & 0xFF) / 255.0F;
        particle.m_107253_(red, green, blue);
        return particle;
    }
}
