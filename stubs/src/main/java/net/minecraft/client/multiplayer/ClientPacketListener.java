package net.minecraft.client.multiplayer;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;

/** Stand-in for the host's ClientPacketListener: exists while the client is connected (packets go through the host's channel). */
public class ClientPacketListener {
    /** Seeded, as the host's other randomness, so a world plays out the same each time. */
    private final Random random = new Random(0L);

    /**
     * Host-internal handleParticleEvent: a count of 0 makes one particle moving along the offsets
     * times the speed; otherwise each of {@code count} particles is scattered by the offsets and
     * given a random motion of the speed, both gaussian.
     */
    public void handleParticles(ParticleOptions particle, double x, double y, double z, int count,
                                double dx, double dy, double dz, double speed) {
        var engine = Minecraft.m_91087_().f_91061_;
        if (count == 0) {
            engine.m_107370_(particle, x, y, z, speed * dx, speed * dy, speed * dz);
            return;
        }
        for (int i = 0; i < count; i++) {
            engine.m_107370_(particle, x + random.nextGaussian() * dx, y + random.nextGaussian() * dy, z + random.nextGaussian() * dz,
                    random.nextGaussian() * speed, random.nextGaussian() * speed, random.nextGaussian() * speed);
        }
    }
}
