package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

/**
 * Stand-in for the host's ParticleEngine: creates particles through the providers registered for
 * their type (the game's own dust among them), keeps the live ones and ticks them. Only what the
 * mod calls plus host plumbing.
 */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    public ParticleEngine() {
        providers.put(DustParticleOptions.DUST, (ParticleProvider<DustParticleOptions>) (options, level, x, y, z, xd, yd, zd)
                -> new DustParticle(level, x, y, z, xd, yd, zd, options));
    }

    /** Host-internal: binds each registration to a provider (sprites are not loaded, so all share one empty set). */
    public void registerProviders(Map<ParticleType<?>, SpriteParticleRegistration<?>> registrations) {
        SpriteSet sprites = new SpriteSet() {
        };
        registrations.forEach((type, registration) -> providers.put(type, registration.create(sprites)));
    }

    /** Host-internal: the level new particles belong to; switching levels drops the live ones. */
    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    /**
     * createParticle: returns the particle the type's provider made (already live), or null when
     * there is no provider, no level, or the provider declined.
     */
    @SuppressWarnings("unchecked")
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null || level == null) {
            return null;
        }
        Particle particle = provider.m_6966_(options, level, x, y, z, xd, yd, zd);
        if (particle != null) {
            particles.add(particle);
        }
        return particle;
    }

    /** Host-internal: ticks every live particle and drops the removed ones. */
    public void tick() {
        for (Particle particle : List.copyOf(particles)) {
            particle.m_5989_();
        }
        particles.removeIf(particle -> !particle.m_107276_());
    }

    /** Host-internal: the live particles. */
    public List<Particle> particles() {
        return particles;
    }

    /** Turns the sprite set of a particle type into its provider (Forge's registerSpriteSet). */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
