package net.minecraft.world.effect;

/** Stand-in for Minecraft's MobEffectCategory (host). */
public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
