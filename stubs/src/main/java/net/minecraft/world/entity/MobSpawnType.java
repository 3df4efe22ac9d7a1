package net.minecraft.world.entity;

/** Stand-in for Minecraft's MobSpawnType (host); why a mob was spawned. */
public enum MobSpawnType {
    NATURAL,
    SPAWN_EGG,
    COMMAND
}
