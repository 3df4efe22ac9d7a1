package net.minecraft.world.entity;

/** Stand-in for Minecraft's MobCategory (host); only what the mod and host use. */
public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
