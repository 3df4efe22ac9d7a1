package net.minecraft.world.entity;

/** Stand-in for Minecraft's HumanoidArm (host). */
public enum HumanoidArm {
    LEFT,
    RIGHT
}
