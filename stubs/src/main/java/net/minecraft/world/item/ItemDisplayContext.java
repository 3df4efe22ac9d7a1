package net.minecraft.world.item;

/** Stand-in for Minecraft's ItemDisplayContext (host); only what the mod and renderers pass. */
public enum ItemDisplayContext {
    NONE,
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND
}
