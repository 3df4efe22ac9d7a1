package net.minecraft.world.item;

/** Stand-in for Minecraft's UseAnim (host); only what the mod calls. */
public enum UseAnim {
    NONE,
    EAT
}
