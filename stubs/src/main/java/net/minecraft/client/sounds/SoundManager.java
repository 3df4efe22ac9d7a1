package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Stand-in for the host's SoundManager. Nothing is heard: playing records the sound (after Forge's
 * PlaySoundEvent, which may replace or drop it), unless it starts at zero volume and may not start
 * silent; tickable sounds stay playing and are ticked until they stop themselves. Only what the mod
 * calls plus host plumbing.
 */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<SoundInstance> played = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance result = event.getSound();
        // As in the game, a sound starting at zero volume is skipped unless it may start silent.
        if (result == null || result.volume() == 0.0F && !result.m_7767_()) {
            return;
        }
        played.add(result);
        if (result instanceof AbstractTickableSoundInstance tickable && !tickable.m_7801_()) {
            playing.add(result);
        }
    }

    /** Host-internal: ticks the playing sounds and drops the stopped ones. */
    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            AbstractTickableSoundInstance tickable = (AbstractTickableSoundInstance) sound;
            if (!tickable.m_7801_()) {
                tickable.m_7788_();
            }
        }
        playing.removeIf(sound -> ((AbstractTickableSoundInstance) sound).m_7801_());
    }

    /** Host-internal: sounds still playing (tickable ones that have not stopped). */
    public List<SoundInstance> playing() {
        return playing;
    }

    /** Host-internal: every sound started so far, in order. */
    public List<SoundInstance> played() {
        return played;
    }
}
