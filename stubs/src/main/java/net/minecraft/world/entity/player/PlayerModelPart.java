package net.minecraft.world.entity.player;

/** Stand-in for Minecraft's PlayerModelPart (host): the skin's outer layer parts. */
public enum PlayerModelPart {
    LEFT_SLEEVE,
    RIGHT_SLEEVE,
    LEFT_PANTS_LEG,
    RIGHT_PANTS_LEG
}
