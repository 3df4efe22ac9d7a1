package net.minecraft.world.entity;

/** Stand-in for Minecraft's Pose (host); only what the mod calls. */
public enum Pose {
    STANDING,
    CROUCHING
}
