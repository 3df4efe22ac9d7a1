package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Stand-in for the host's SoundInstance; only what the mod calls plus what the host's SoundManager reads. */
public interface SoundInstance {
    /** Host-internal: the sound event played. */
    SoundEvent sound();

    /** getSource */
    SoundSource m_8070_();

    /** Host-internal: the volume the sound would start at. */
    float volume();

    /** canStartSilent: whether the sound may start at zero volume rather than being skipped. */
    default boolean m_7767_() {
        return false;
    }

    /** How volume falls off with distance. */
    enum Attenuation {
        NONE, LINEAR
    }
}
