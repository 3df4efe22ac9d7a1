package net.minecraft.sounds;

/** Stand-in for Minecraft's sound categories (host); only the ones the mod uses. */
public enum SoundSource {
    MASTER,
    WEATHER,
    HOSTILE,
    PLAYERS,
    AMBIENT
}
