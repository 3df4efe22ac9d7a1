package net.minecraft.core;

/**
 * Stand-in for Minecraft's Registry (host); the mod only names it as the type parameter of
 * registry keys, so it carries no members.
 */
public interface Registry<T> {
}
