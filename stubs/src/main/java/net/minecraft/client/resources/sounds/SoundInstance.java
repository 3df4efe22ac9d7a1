package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Stand-in for the host's SoundInstance; only what the mod calls plus what the host's SoundManager reads. */
public interface SoundInstance {
    /** Host-internal: the sound event played. */
    SoundEvent sound();

    /** getSource */
    SoundSource m_8070_();

    /** How volume falls off with distance. */
    enum Attenuation {
        NONE, LINEAR
    }
}
